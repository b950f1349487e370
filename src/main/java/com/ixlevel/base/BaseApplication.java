/*
 * Application subclass holding the process-wide instance and shared session state: product and
 * order lists, the per-user feature configuration and the current user from UserDao. Login name,
 * session key and contacts live in ImManager, and this class only forwards to it. onCreate runs
 * startup only when the process name equals the package name: AppInitializer, the local
 * location-restart receiver and the foreground CoreService. Logout has two steps: logout() queues
 * a logout-log row for upload, and logoutUser clears caches, databases, alarms and in-memory state
 * before calling back.
 */
package com.ixlevel.base;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.ixlevel.alarmClock.Alarms;
import com.ixlevel.chat.db.InviteMessageDao;
import com.ixlevel.chat.db.UserDao;
import com.ixlevel.chat.domain.User;
import com.ixlevel.domain.UploadVo;
import com.ixlevel.im.ImManager;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.login.JHLoginActivity;
import com.ixlevel.receiver.LocationBroadcast;
import com.ixlevel.service.CoreService;
import com.ixlevel.utils.AlarmUtils;
import com.ixlevel.utils.CacheUtils;
import com.ixlevel.utils.CustomerCache;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.DbHelper;
import com.ixlevel.utils.DeviceUtils2;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.work.parser.FeaturesParser;
import com.ixlevel.work.khbf.utils.KhbfConfigUtils;
import com.ixlevel.work.khda.db.FenJiuKhdaDao;
import com.ixlevel.work.sale.domain.OrderItemVo;
import com.ixlevel.work.sale.domain.ProductVo;
import com.ixlevel.work.domain.FeaturesVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BaseApplication extends MultiDexApplication {

    private static final String TAG = BaseApplication.class.getName();
    /**
     * Set in onCreate before the process check, so getInstance also works in secondary processes,
     * where no startup runs.
     */
    private static BaseApplication instance;

    public static Context appContext;
    public final String usernameKey = "username";//配置文件存储登陆用户登陆名的key
    public final String functionsKey = "funcations";//配置文件存储登陆用户功能配置的key
    public static String defaultValue = "";
    /**
     * Opened lazily from the login name; a login name "abc" uses the file "abc_functionConfig".
     * logoutUser nulls it so the next user opens their own file.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    /**
     * 数据集，key：登录名，value：用户信息
     */
    private HashMap<String, User> userCache;
    /**
     * 当前用户
     */
    private User currentUser;
    private List<ProductVo> products;
    private List<OrderItemVo> orderItems;

    private List<FeaturesVo> features;//用户功能配置

    private UserDao userDao;

    /**
     * One receiver instance, registered through LocalBroadcastManager, so only in-process local
     * broadcasts with action location_service_restart reach it.
     */
    private LocationBroadcast locationReceiver = new LocationBroadcast();

    public void registerLocationReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("location_service_restart");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(locationReceiver, intentFilter);
    }

    public void unregisterLocationReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("location_service_restart");
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(locationReceiver);
    }

    public List<OrderItemVo> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<OrderItemVo> orderItems) {
        this.orderItems = orderItems;
    }

    public List<ProductVo> getProducts() {
        return products;
    }

    public void setProducts(List<ProductVo> products) {
        this.products = products;
    }

    // 购物车（下订单时选择的商品）
    public List<ProductVo> getCartProducts() { return products == null ? new ArrayList<ProductVo>() : products; }

    /**
     * Writes the same field as setProducts, so the cart and the product list are one list.
     */
    public void setCartProducts(List<ProductVo> products) { setProducts(products); }

    /**
     * Keyed by login, so caching a second user with the same login replaces the first; the map is
     * created on first use.
     */
    public void cacheUser(User user) {
        if (userCache == null) {
            userCache = new HashMap<String, User>();
        }
        userCache.put(user.getLogin(), user);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public void saveFunctions(String result) {
        // The file name comes from the login name at the first call. Later calls reuse the same
        // file until logoutUser resets it.
        if (preferences == null) {
            preferences = getSharedPreferences(getLoginName() + "_functionConfig", MODE_PRIVATE);
            preferencesEditor = preferences.edit();
        }
        // commit writes synchronously on the calling thread. The in-memory features list is not
        // touched, so getFeatures keeps returning an earlier non-empty list until setFeatures or
        // logout changes it.
        preferencesEditor.putString(functionsKey, result);
        preferencesEditor.commit();
    }

    public void setFeatures(List<FeaturesVo> features) {
        this.features = features;
    }

    /**
     * Returns the in-memory list when it has entries; otherwise it parses the stored string. An
     * empty or missing string gives null. If parsing throws, the exception is printed and whatever
     * features held before, null or an empty list, is returned.
     */
    public List<FeaturesVo> getFeatures() {
        if (features != null && features.size() > 0) {
            return features;
        }
        if (preferences == null) {
            preferences = getSharedPreferences(getLoginName() + "_functionConfig", MODE_PRIVATE);
            preferencesEditor = preferences.edit();
        }
        String result = preferences.getString(functionsKey, "");
        if (TextUtils.isEmpty(result)) {
            features = null;
            return null;
        }
        FeaturesParser parser = new FeaturesParser();
        try {
            features = parser.parse(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return features;
    }

    @Override
    public void onCreate() {
        MultiDex.install(this);
        super.onCreate();
        instance = this;
        appContext = this;
        // Service processes share this Application class; their names differ from the package
        // name, so they skip all startup below.
        String processName = findProcessName(android.os.Process.myPid());
        Log.d(TAG, "process app name : " + processName);

        // 只在主进程中初始化
        if (processName != null && processName.equalsIgnoreCase(getPackageName())) {
            // 同步方式在主线程中执行
            AppInitializer.getInstance().init2(this);
            registerLocationReceiver();
            // Started as a foreground service, so on Android 8 and later CoreService must call
            // startForeground soon after it starts.
            ContextCompat.startForegroundService(this, new Intent(this, CoreService.class));
        } else {
            Log.e(TAG, "enter the service process!");
            return;
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }


    /**
     * A live view of ImManager's contacts; it becomes null after logoutUser calls
     * setUserMap(null).
     */
    public Map<String, User> getUserMap() {
        return ImManager.getInstance().getContactList();
    }

    /**
     * Reads the database on every call, and getCurrentUser delegates here, so each getCurrentUser
     * call queries UserDao for the current login name.
     */
    public User loadCurrentUser() {
        userDao = UserDao.getInstance(getApplicationContext());
        currentUser = userDao.getUser(getLoginName());
        LogUtils.logInfo(BaseApplication.class.getName(), "当前用户信息" + currentUser);
        return currentUser;
    }

    public void setUserMap(Map<String, User> userList) {
        ImManager.getInstance().setContactList(userList);
    }

    public String getLoginName() {
        return ImManager.getInstance().getCurrentUserName();
    }

    public void setLoginName(String loginName) {
        ImManager.getInstance().setCurrentUserName(loginName);
    }

    // 登录名即手机号、账号
    public String getUserName() { return getLoginName(); }

    public String getPhoneNumber() { return getLoginName(); }

    public String getAccount() { return getLoginName(); }

    public User getCurrentUser() { return loadCurrentUser(); }

    public Map<String, User> getContactList() { return getUserMap(); }

    /**
     * Clears only the session key held by ImManager; cached data and alarms are untouched.
     */
    public void clearLoginInfo() { setSessionKey(null); }

    public void clearUserInfo() { clearAppData(); }

    public void goToLogin(Context c, Bundle bundle) { startLoginActivity(c, bundle); }

    /**
     * Queues the logout log first, then clears local data through logoutUser.
     */
    public void logout(EMCallBack callback) {
        logout();
        logoutUser(callback);
    }

    /**
     * 停止应用的定位：取消定位闹钟
     */
    public void stopLocation() {
        AlarmUtils.cancelLocationAlarm(getApplicationContext());
    }

    public void setSessionKey(String sessionkey) {
        ImManager.getInstance().setSessionKey(sessionkey);
    }

    /**
     * 清除本地数据
     */
    public void clearAppData() {
        CacheUtils.clearData(getApplicationContext());
        CacheUtils.clearCache(getApplicationContext());
        // Uses the static appContext set in onCreate, so it needs onCreate to have run.
        AlarmUtils.cancelAlarms(appContext);
    }


    public void logout() {
        LogUtils.logInfo("logout", "发送退出日志");
        uploadLogoutLog(); //上传退出日志
    }

    /**
     * 退出登录
     *
     * @param callback 回调
     */
    public void logoutUser(EMCallBack callback) {
        // 删除相关数据
        KhbfConfigUtils.clear();
        CustomerCache.getInstance().clear();
        // 执行退出操作
        DbHelper.getInstance(this).close();
        InviteMessageDao.getInstance(this).resetInstance();
        FenJiuKhdaDao.getInstance(this).clearInstance();
        clearAppData();
        Alarms.setNextAlert(appContext);
        setUserMap(null);
        currentUser = null;
        features = null;
        // Nulling the preferences makes the next saveFunctions or getFeatures open the file of
        // whoever logs in next.
        preferences = null;
        preferencesEditor = null;
        UserDao.getInstance(this).clear();
        LogUtils.logInfo("BaseApplication", "退出登录...");
        // The callback may be null. Only onSuccess is called, synchronously, since no step here
        // reports failure.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    // 添加退出日志的上传记录
    private void uploadLogoutLog() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sjhm", getInstance().getLoginName());
        params.put("leType", "退出");
        params.put("imei", DeviceUtils2.getImei(getApplicationContext()));
        boolean b = NetworkUtils.isNetworkAvailable(getApplicationContext());
        if (!b) {
            //如果没有网络
            params.put("logoutTime", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        }
        String params_str = new Gson().toJson(params);
        ContentValues values = new ContentValues();
        values.put("_url", getString(R.string.send_login_log));
        values.put("_data", params_str);
        values.put("file_path", "");
        values.put("imagePath", "");
        values.put("_type", 10);
        values.put("_state", -1);
        values.put("info_id", 0);
        getContentResolver().insert(UploadVo.Upload.CONTENT_URI, values);// 添加上传记录
    }


    /**
     * 根据进程ID获取进程名
     *
     * @param pID
     * @return
     */
    private String findProcessName(int pID) {
        // Scans running processes for the pid and returns its name only if the package manager
        // finds an application with that name. The main process "com.x" matches. A process named
        // "com.x:remote" makes getApplicationInfo throw, the catch skips it, and null is returned.
        String processName = null;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    CharSequence c = pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    /**
     * 启动登陆界面
     *
     * @param c
     * @param bundle 传递的值，如果没有传null
     */
    public void startLoginActivity(Context c, Bundle bundle) {
        // NEW_TASK lets a non-activity context such as the Application start the screen, and
        // CLEAR_TOP removes activities above an existing login screen.
        Intent intent = new Intent(c, JHLoginActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(intent);
    }
}

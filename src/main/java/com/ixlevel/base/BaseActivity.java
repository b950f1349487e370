/*
 * Base class for the app's screens. onCreate sets the activity as its own marker and lifecycle
 * host and binds CoreService unless the launching intent says not to. It then runs the subclass
 * hooks initViews, initListeners, loadData and initLogic, in that order. The bound service arrives
 * later through the connection callback. One progress dialog field serves update checks and
 * requestData, and back, exit and destroy close it. requestData turns the server's plain-text
 * reply into DataCallback codes. checkUpdate limits automatic version checks with a static
 * timestamp shared by every subclass.
 */
package com.ixlevel.base;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.AppUtils;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.util.EasyUtils;
import com.ixlevel.chat.domain.User;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.service.CoreService;
import com.ixlevel.utils.AppUpdateManager;
import com.ixlevel.utils.DeviceUtils2;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.NotificationUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.MyDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

/**
 * Activity 基类
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, ActivityMarker, HostActivityListener {
    /**
     * Filled only when the service connection reports the bind, so it is null during
     * initComponents and stays null when binding is skipped.
     */
    protected CoreService coreService;
    protected Context context;
    protected NotificationManager notificationManager;
    protected ProgressDialog progressDialog;
    protected ActivityMarker activityHost;
    protected HostActivityListener lifecycleHost;
    /**
     * Milliseconds since the epoch, static so every activity shares one throttle; 0 means the next
     * automatic check always goes to the server.
     */
    public static long lastUpdateCheckTime;//上次请求服务器获取版本信息的时间
    private boolean notificationEnabled = false;
    private final String tag = "BaseActivity";

    protected abstract void initViews();

    protected abstract void initListeners();

    protected abstract void loadData();

    protected abstract void initLogic();

    protected Context getContext() {
        return context;
    }


    /**
     * Overwritten in onCreate from the intent extra, and read again in onDestroy to decide whether
     * to unbind.
     */
    protected boolean shouldBindService = true; // 判断是否需要绑定服务

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CoreService.LocalBinder binder = (CoreService.LocalBinder) service;
            // The cast assumes CoreService's onBind returns its LocalBinder; after this,
            // subclasses can reach the service through getCoreService.
            coreService = binder.getService();
            LogUtils.logDebug(BaseActivity.class.getName(), "服务连接成功");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    public CoreService getCoreService() {
        return coreService;
    }

    private void initActivityHost() {
        activityHost = this;
    }

    private void initLifecycleHost() {
        lifecycleHost = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both host fields point at this activity, so code that needs a marker or lifecycle
        // listener can use them.
        initActivityHost();
        initLifecycleHost();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Must be set before initComponents, because subclass hooks and the dialog helpers all use
        // the context field.
        context = this;
        // An intent extra isbind=false skips binding. The same flag gates unbindService in
        // onDestroy, because unbinding a connection that was never bound throws
        // IllegalArgumentException.
        shouldBindService = getIntent().getBooleanExtra("isbind", true);
        if (shouldBindService) {
            bindCoreService();
        }
        initComponents();
    }

    /**
     * Asks at runtime for the camera, location, microphone and storage groups plus phone-state and
     * SMS; both result handlers only log the permission names.
     */
    protected void requestPermissions() {
        AndPermission.with(this)
                .runtime()
                .permission(
                        Permission.Group.CAMERA,
                        Permission.Group.LOCATION,
                        Permission.Group.MICROPHONE,
                        Permission.Group.STORAGE,
                        new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS}
                )
                .onGranted(this::onPermissionGranted)
                .onDenied(this::onPermissionDenied)
                .start();
    }

    private void onPermissionGranted(List<String> permissions) {
        // 全部权限同意
        Log.d("BaseActivity", "onGranted() called" + Arrays.toString(permissions.toArray()));
    }

    private void onPermissionDenied(List<String> permissions) {
        // 部分权限拒绝
        Log.d("BaseActivity", "onDenied() called" + Arrays.toString(permissions.toArray()));
    }

    /**
     * 在通知栏显示消息提示
     *
     * @param message
     */
    protected void showChatNotification(EMMessage message) {
        if (!notificationEnabled) {
            return;
        }
        if (!EasyUtils.isAppRunningForeground(this)) {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_location").setSmallIcon(getApplicationInfo().icon).
                setWhen(System.currentTimeMillis()).setAutoCancel(true);
        String alarmContent = DeviceUtils2.getMessageDigest(message, this);
        if (message.getType() == EMMessage.Type.TXT) {
            // Replaces any bracketed token of two or three characters with the emoji placeholder,
            // so a text such as "hi[ab]" becomes "hi" plus the placeholder, while "[abcd]" is left
            // as it is.
            alarmContent = alarmContent.replaceAll("\\[.{2,3}\\]", "[表情]");
        }
        // Uses the contact's display name when the IM contact list has the sender with a non-empty
        // name; otherwise it falls back to the raw sender id.
        User user = BaseApplication.getInstance().getUserMap().get(message.getFrom());
        String senderName;
        if (user != null && !TextUtils.isEmpty(user.getName())) {
            builder.setTicker(user.getName() + ": " + alarmContent);
            senderName = user.getName();
        } else {
            builder.setTicker(message.getFrom() + ": " + alarmContent);
            senderName = message.getFrom();
        }
        NotificationUtils notificationUtils = new NotificationUtils(this);
        Notification notification = notificationUtils.createNotification("消息", senderName + ": " + alarmContent);
        notificationManager.notify(11, notification);
        notificationManager.cancel(11);
        // 不需要一直显示在通知栏中只需要跳出一个警报就删除这个Notification
    }

    protected void bindCoreService() {
        Intent service = new Intent(this, CoreService.class);
        bindService(service, serviceConnection, BIND_AUTO_CREATE);
    }


    /**
     * App后台更新检测
     *
     * @param isNotNeedCheckTime 是否检测上次获取版本的时间
     */
    public void checkUpdate(boolean isNotNeedCheckTime) {
        // With false, the check is throttled to once per 30 minutes (1800000 ms). For example, a
        // last check 10 minutes ago gives 600000 < 1800000, so it returns without a request; a
        // last check 40 minutes ago sends one. With true, the throttle is skipped, a progress
        // dialog shows, and a toast reports when no new version exists.
        if (!isNotNeedCheckTime) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastUpdateCheckTime < 1000 * 60 * 30) {
                //小于半个小时没有去服务器获取
                LogUtils.logInfo(tag,"没有去服务器获取！");
                if (isNotNeedCheckTime) {
                    ToastUtils.show(getApplicationContext(), "恭喜您已是最新版本！");
                }
                return;
            } else {
                // The timestamp is stamped before the request goes out, so any result blocks
                // automatic checks for 30 minutes, unless a new version is found, which resets it
                // to 0.
                lastUpdateCheckTime = currentTime;
            }
        }
        if (isNotNeedCheckTime) {
            showProgressDialog("正在检测更新...");
        }
        long versionCode = AppUtils.getAppVersionCode();
        // The version code and the version name are what the update manager compares against the
        // server.
        String packageName = AppUtils.getAppVersionName();
        AppUpdateManager.getInstance().checkForUpdate(this, versionCode, packageName, (hasNewVersion, mInfo) -> {
            // Runs on every result; dismissProgressDialog does nothing harmful when no dialog was
            // shown for an automatic check.
            dismissProgressDialog();
            if (hasNewVersion) {
                lastUpdateCheckTime = 0;//有新版本时清空上次请求服务器获取版本信息的时间戳
            }
            // The update dialog is shown only while the activity is still alive, because a dialog
            // on a finishing window cannot be shown.
            if (hasNewVersion && !isFinishing()) {
                AppUpdateManager.getInstance().showUpdateDialog(BaseActivity.this, mInfo);
            } else if (isNotNeedCheckTime) {
                ToastUtils.show(getApplicationContext(), "恭喜您已是最新版本！");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below; the push SDK expects both lifecycle calls from each
        // activity.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    /**
     * Its View parameter fits a layout onClick handler. It closes the dialog first so the dialog
     * is not left on the window that is going away.
     */
    public void back(View v) {
        dismissProgressDialog();
        onBackPressed();
    }

    /**
     * Wraps the text in a 20sp TextView inside MyDialog; it uses the context field, so it is only
     * valid after onCreate.
     */
    protected MyDialog createMessageDialog(String title, String content,
                                           MyDialog.MyDialogListener listener) {
        TextView view = new TextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setText(content);
        view.setTextSize(20);
        return new MyDialog(context, title, view, true, listener);
    }

    /**
     *
     * @param msg The message to display while progress dialog is visible
     */
    protected void showProgressDialog(String msg) {
        // Reuses a visible dialog by changing its message, so overlapping callers share one dialog
        // and a single dismiss closes it for all of them.
        if (progressDialog != null && progressDialog.isShowing()) {
            // 如果dialog已经显示，则不再显示避免重复
            progressDialog.setMessage(msg);
        } else {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(msg);// 设置提示信息
            progressDialog.show();
        }
    }

    /**
     * 关闭提示框
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next show always builds a fresh
        // dialog.
        progressDialog = null;
    }

    public void exitActivity() {
        dismissProgressDialog();
        finish();
    }

    private void initComponents() {
        // Views must exist before listeners are attached, and both before loadData and initLogic
        // use them.
        initViews();
        initListeners();
        loadData();
        initLogic();
    }

    @Override
    protected void onDestroy() {
        if (shouldBindService) { // 如果绑定了服务，则一定要在Activity销毁时解除服务
            unbindService(serviceConnection);
        }
        // The dialog is dismissed before super.onDestroy so no dialog window outlives the
        // activity.
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Calls back with code 1 and the parsed object, or with null and a code: -3 for the reply
     * "nodata", -4 for "noexist", and -2 for no network, an empty or null body, "fail", a parse
     * error or an HTTP failure. With no network, the callback runs at once, before this method
     * returns. The dialog opened in onStart is not closed by any handler here; the caller closes
     * it, for example from its callback.
     */
    public void requestData(RequestVo requestVo, final DataCallback callback,
                            final boolean showDialog, final String message) {
        boolean b = NetworkUtils.isNetworkAvailable(getApplicationContext());
        if (!b) {
            ToastUtils.showRes(getApplicationContext(),R.string.network_unavailable);
            callback.processData(null, -2);
            return;
        }

        NetworkUtils.getHttpClient().
                get(getApplicationContext(), requestVo.url, requestVo.params,
                        new AsyncHttpResponseHandler() {

                            @Override
                            public void onStart() {
                                super.onStart();
                                if (showDialog) {
                                    showProgressDialog(message);
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }

                            /*
                             * statusCode:状态码
                             * headers:响应头
                             * responseBody:响应内容
                             */
                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  byte[] responseBody) {
                                // Once the activity is finishing, the callback is never invoked
                                // for this reply.
                                if (isFinishing()) {
                                    LogUtils.logWarn(tag, "窗体已经销毁了");
                                    return;
                                }
                                try {
                                    if (responseBody == null) {
                                        callback.processData(null, -2);
                                        return;
                                    }
                                    // Decoded as UTF-8; an encoding exception falls to the outer
                                    // catch and reports -2.
                                    String result = new String(responseBody,
                                            "UTF-8");
                                    LogUtils.logInfo(tag, "服务器返回结果：" + result);
                                    if (!TextUtils.isEmpty(result)) {
                                        try {
                                            // Exact, case-sensitive matches on the server's marker
                                            // words are checked before any JSON parsing, so "Fail"
                                            // would go to the parser.
                                            if (result.equals("fail")) {
                                                //说明服务端出现异常
                                                callback.processData(null, -2);
                                            } else if (result.equals("nodata")) {
                                                callback.processData(null, -3);
                                            } else if (result.equals("noexist")) {
                                                callback.processData(null, -4);
                                            } else {
                                                // The parser comes with the RequestVo; if it throws,
                                                // the inner catch reports -2.
                                                Object obj = requestVo.jsonParser.parseJSON(result);
                                                callback.processData(obj, 1);
                                            }
                                        } catch (Exception e) {
                                            //JSON解析异常
                                            e.printStackTrace();
                                            LogUtils.logInfo(tag, "解析出现异常" + e.getMessage());
                                            callback.processData(null, -2);
                                        }
                                    } else {
                                        callback.processData(null, -2);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callback.processData(null, -2);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  byte[] responseBody, Throwable error) {
                                // Unlike onSuccess there is no isFinishing check here, so -2 is
                                // delivered even after the activity has finished.
                                if (responseBody != null) {
                                    try {
                                        LogUtils.logInfo(tag, statusCode + "statusCode.服务器返回结果：" + new String(responseBody, "UTF-8"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                callback.processData(null, -2);
                            }
                        });
    }

}

/*
 * Runs the login screen from startup checks to the hand-off to the main screen. initViews first
 * runs emulator, root and runtime checks; if any check trips, it shows a dialog that cannot be
 * dismissed and whose button exits. Otherwise it registers for location updates and either jumps
 * straight to MainActivity for an auto-login or leaves the form visible. login and executeLogin
 * check the agreement box, the permission, the input, the network and the device id, then post the
 * credentials. On success the activity switches to a splash layout and starts run on a new thread.
 * run queues the department, user, feature and attendance downloads and reports back through
 * handler messages. The last step queues a login log and opens MainActivity.
 */
package com.ixlevel.login;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.security.check.SecurityCallback;
import com.security.check.SecurityChecker;
import com.security.check.SecurityDetector;
import com.security.check.SecurityResultCallback;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.util.HanziToPinyin;
import com.ixlevel.activity.CzscActivity;
import com.ixlevel.activity.MainActivity;
import com.ixlevel.activity.RegisterPhoneActivity;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.chat.adapter.OrgTreeCache;
import com.ixlevel.chat.db.UserDao;
import com.ixlevel.chat.domain.User;
import com.ixlevel.chat.parser.DeptParser;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.domain.UploadVo;
import com.ixlevel.im.ImManager;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.login.domain.TaskStateVo;
import com.ixlevel.parser.KqSjParser;
import com.ixlevel.utils.AttendanceUtils;
import com.ixlevel.utils.CacheUtils;
import com.ixlevel.utils.CustomerCache;
import com.ixlevel.utils.DeviceUtils2;
import com.ixlevel.utils.LegacyAppChecker;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.StartupState;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.MyDialog;
import com.ixlevel.work.khda.v2.KhDaListFragment;
import com.ixlevel.work.parser.FeaturesParser;
import com.ixlevel.work.subordinate_task.parser.UserListParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lxj.xpopup.XPopup;
import com.xjh.location.LocationService;
import com.xjh.location.bean.LocationParameter;
import com.xjh.location.listener.LocationCallback;
import com.xjh.location.utils.LocationDebugLog;
import com.xjh.location.utils.LocationParameterUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面.
 */
public class JHLoginActivity extends BaseActivity implements TextWatcher, LocationCallback, Runnable {
    /**
     * Per-user preferences file named after the login name, created lazily by initFunctionPrefs;
     * the UI thread and the login thread both read and write it through these two fields.
     */
    private SharedPreferences functionPrefs;
    private SharedPreferences.Editor functionEditor;

    private EditText usernameEdit;
    private EditText passwordEdit;
    private TextView forgotPasswordView;
    private TextView registerView;
    private TextView msgView; // 进入软件初始化显示的信息
    private CheckBox rememberPasswordBox;
    private Button loginButton;// 登录按钮
    private CheckBox privacyBox;
    private UserDao userDao;// 保存数据

    /**
     * Trimmed user name captured by executeLogin and reused by run for every request parameter
     * after login succeeds.
     */
    private String account;
    /**
     * Preloaded in initViews from the password ImManager saved, so onResume can refill the field;
     * executeLogin overwrites it with the typed value.
     */
    private String password;

    private InputMethodManager inputMethodManager;// 用于隐藏键盘
    /**
     * Set when initViews hands off to MainActivity, so onResume skips refilling a form that is
     * already being closed.
     */
    private boolean autoLogin = false;
    private BDLocation bdLocation;
    /**
     * Accumulates users from fetchUserInfo callbacks; created on first use and always written
     * through cacheUsers.
     */
    private List<User> users;// 部分注册的用户信息

    /**
     * onLocation acts on a fix only while this is true and clears it at once, so one wait produces
     * at most one location log.
     */
    private boolean waitingLocation = false;// 正等待定位返回
    private boolean ready = true;// true 该页面处于活跃状态  false 跳转到下个页面
    /**
     * Runs this activity's run method once the server accepts the credentials.
     */
    private Thread loginThread = null;// 查询初始化信息线程

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 开始处理登录.
     */
    public void login(View view) {
        // The agreement checkbox is checked before any permission prompt, so an unchecked box
        // never triggers a system dialog.
        if (!privacyBox.isChecked()) {
            showAlertDialog("提示", "请先同意用户协议和隐私政策");
            return;
        }
        // Only the phone-state permission is tested because executeLogin needs the device id; when
        // it is missing, the wider set is requested and login continues only from the granted
        // callback.
        if (AndPermission.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
            executeLogin();
        } else {
            AndPermission.with(this)
                    .runtime()
                    .permission(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS},
                            Permission.Group.CAMERA, Permission.Group.LOCATION, Permission.Group.MICROPHONE,
                            Permission.Group.STORAGE
                            )
                    .onGranted(this::onLoginPermissionsGranted)
                    .onDenied(this::onLoginPermissionsDenied)
                    .start();
        }

    }

    /**
     * Permission callback: the granted list is ignored and login proceeds as if the tap had found
     * the permission already held.
     */
    private void onLoginPermissionsGranted(List list){
        executeLogin();
    }

    /**
     * On denial only a toast is shown, so login stays on hold until the user taps again.
     */
    private void onLoginPermissionsDenied(List list){
        ToastUtils.show(getApplicationContext(),
                "权限未授权，部分功能将无法使用！建议授权");
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the register and forgot-password links are wired to this
        // listener in loadData.
        switch (v.getId()) {
            // 注册
            case R.id.tv_register:
                Intent intent = new Intent(context, RegisterPhoneActivity.class);
                startActivity(intent);
                break;
            // 忘记密码
            case R.id.tv_wjmm:
                showResetPasswordHint();
                break;
            default:
                break;

        }
    }



    /**
     * Builds the same kind of text dialog as showAlertDialog, but without setCancelable(false),
     * and its listener does nothing on confirm.
     */
    private void showResetPasswordHint(){
        TextView tv = new TextView(this);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setText("请联系上级领导重置密码！");
        tv.setTextSize(20);
        MyDialog confirmDialog = new MyDialog(this, "提示", tv, false,
                new MyDialog.MyDialogListener() {
                    @Override
                    public void onClickListener() {
                    }
                });
        confirmDialog.show();
    }

    /**
     * 执行登录操作.
     */
    protected void executeLogin() {
        // Each validation below toasts and returns before the progress dialog is shown, so no
        // early exit needs to dismiss it.
        LocationDebugLog.log("executelogin");
        // 隐藏软键盘
        hideKeyboard();

        // 获取用户名
        account = usernameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.show(getApplicationContext(),
                    R.string.show_error_format_s, "用户名");
            return;
        }

        // 获取密码
        password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(getApplicationContext(),
                    R.string.show_error_format_s, "密码");
            return;
        }

        // Checked before reading the device id, so an offline user sees the network message rather
        // than a permission hint.
        boolean isConnection = DeviceUtils2.isNetworkConnected(this);
        if (isConnection != true) { // 无网络连接
            ToastUtils.show(getApplicationContext(),
                    R.string.network_isnot_available);
            return;
        }
        // 手机串号
        String imei = DeviceUtils2.getImei(getApplicationContext());
        // An empty device id usually means the phone-state permission is missing; login stops here
        // because the id is sent with the credentials.
        if (TextUtils.isEmpty(imei)) {
            showAlertDialog("提示", "手机串号未获取到，请检查手机权限！");
            return;
        }

        // Set before the request is sent, so it holds the typed account even if the login then
        // fails.
        BaseApplication.defaultValue = account;

        // 请求登录
        showProgressDialog("正在验证登录...");
        // The endpoint path comes from a string resource appended to the fixed base address.
        String url = "https://www.company.example/oa" + getString(R.string.login);
        AsyncHttpClient httpClient = NetworkUtils.getHttpClient();
        RequestParams params = new RequestParams();
        params.put("msid", account);
        params.put("pwd", password);
        params.put("imei", imei);
        httpClient.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                try {
                    // The body is decoded as UTF-8; an empty body is treated as rejected
                    // credentials and the HTTP status is shown.
                    String str = new String(responseBody, "UTF-8");
                    if (TextUtils.isEmpty(str)) {
                        dismissProgressDialog();
                        ToastUtils.show(getApplicationContext(),
                                "登录失败！用户名或密码错误 code：" + statusCode);
                        return;
                    }

                    try {
                        JSONObject json = new JSONObject(str);
                        // getString throws JSONException when either key is missing; the catch
                        // below turns that into a generic failure toast.
                        String result = json.getString("result");
                        String msg = json.getString("msg");
                        if (result.equals("success")) {

                            // The login name must be set before loginThread starts, because
                            // initFunctionPrefs names the per-user preferences file after it.
                            BaseApplication.getInstance().setLoginName(account);
                            KhDaListFragment.needRefresh = true;
                            // 登陆成功，保存用户名密码
                            ImManager.getInstance().savePassword(password);
                            ImManager.getInstance().setRememberPassword(rememberPasswordBox.isChecked());

                            CustomerCache.getInstance().init(getApplicationContext());
                            ImManager.getInstance().setAutoLogin(true);

                            // 开启聊天服务
                            ImManager.getInstance().startChatService();


                            // The thread starts before msgView is assigned. Its handler messages
                            // are delivered on the main thread only after this callback returns,
                            // by which time msgView points at the splash layout's text view.
                            loginThread = new Thread(JHLoginActivity.this);
                            loginThread.start();
                            dismissProgressDialog();

                            // Replaces the login form with the splash layout, which shows progress
                            // text until the handler moves on to MainActivity.
                            setContentView(R.layout.splash_layout);
                            msgView = (TextView) findViewById(R.id.tv_msg);


                        } else {
                            // The server's own message is shown with the result value so the user
                            // sees why the login was refused.
                            dismissProgressDialog();
                            ToastUtils
                                    .show(getApplicationContext(), msg + " code：" + result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissProgressDialog();
                        ToastUtils.show(getApplicationContext(),
                                "请求登录失败！ code：" + statusCode);
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Network or HTTP errors only dismiss the dialog and toast the status code; the
                // form stays filled for a retry.
                dismissProgressDialog();

                ToastUtils.show(getApplicationContext(), "请求登录失败！ code："
                        + statusCode);

            }
        });

    }



    @Override
    protected void initLogic() {
        // The update check runs only when the phone-state permission was already granted.
        if (AndPermission.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
            // 判断是否需要检查检测
            checkUpdate(false);
        }
        // A caller can open this screen with showErrorDialog=true and a msg extra to have that
        // message shown at once.
        boolean showErrorDialog = getIntent().getBooleanExtra("showErrorDialog", false);
        String msg = getIntent().getStringExtra("msg");
        if (showErrorDialog) {
            showAlertDialog("提示", msg);
        }
    }

    private void showAlertDialog(String title, String msg) {
        TextView tv = new TextView(this);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setText(msg);
        tv.setTextSize(20);
        // Informational dialog whose confirm handler does nothing; setCancelable(false) below
        // keeps back and outside taps from closing it.
        MyDialog confirmDialog = new MyDialog(this, title, tv, false,
                new MyDialog.MyDialogListener() {
                    @Override
                    public void onClickListener() {
                    }
                });
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permission explanation appears only on first open; the flag is written right after
        // show(), so choosing cancel does not bring it back.
        if (SPUtils.getInstance().getBoolean("firstOpen", true)) {
            new XPopup.Builder(this)
                    .asConfirm("可能使用您以下权限", "设备信息：使用设备标识码进行推送\n\n存储权限：客户拜访、信息采集等上传图片/附件\n\n位置信息：考勤、获取周边终端店、轨迹服务\n\n录音权限：语音聊天、视频对话\n\n短信权限：推荐应用给同事", () -> {
                        requestStartupPermissions();
                    }, () -> {
                        onPopupCancel();
                    })
                    .setCancelText("取消").setConfirmText("确定")
                    .show();
            SPUtils.getInstance().put("firstOpen", false);
        }
    }

    private static void onPopupCancel(){

    }

    private void requestStartupPermissions() {
        // Asks for the same permission set as login; the granted callback is empty, and denial
        // only shows a toast.
        AndPermission.with(this)
                .runtime()
                .permission(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS},
                        Permission.Group.CAMERA, Permission.Group.LOCATION, Permission.Group.MICROPHONE,
                        Permission.Group.STORAGE
                )
                .onGranted(JHLoginActivity::onStartupPermissionsGranted)
                .onDenied(this::onStartupPermissionsDenied)
                .start();
    }

    private static void onStartupPermissionsGranted(List list){

    }

    private void onStartupPermissionsDenied(List list){
        ToastUtils.show(getApplicationContext(),
                "权限未授权，部分功能将无法使用！建议授权");
    }

    @Override
    protected void loadData() {
        // Any edit to the user name clears the password through onTextChanged.
        usernameEdit.addTextChangedListener(this);

        forgotPasswordView.setOnClickListener(this);
        registerView.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // Binds the form views that loadData, executeLogin and onResume later use.
        usernameEdit = (EditText) findViewById(R.id.et_username);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        forgotPasswordView = (TextView) findViewById(R.id.tv_wjmm);
        registerView = (TextView) findViewById(R.id.tv_register);
        rememberPasswordBox = (CheckBox) findViewById(R.id.cb_jzmm);
        loginButton = (Button) findViewById(R.id.btnLogin);
        privacyBox = (CheckBox) findViewById(R.id.cb_privacy);

        TextView tv_msg = (TextView) findViewById(R.id.tv_msg);
        // The agreement sentence is one string with two clickable ranges located by indexOf. The
        // string has 19 characters: the first link text starts at index 10 and the enumeration
        // comma is at 14, giving span 10 to 14; the second link text starts at 15 and runs to the
        // end at 19.
        String text = "我已阅读并同意九州行用户协议、隐私政策";
        SpannableString spannableString = new SpannableString(text);
        // Opens the user-agreement page in CzscActivity, passing the page address and title as
        // extras.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(), CzscActivity.class);
                intent.putExtra("url", "http://www.company.example/OA/Protocol.htm");
                intent.putExtra("title", "用户协议");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link colour and underline are applied in updateDrawState so the span looks
                // like a link.
                ds.setColor(Color.parseColor("#3181C1"));
                ds.setUnderlineText(true);
            }
        }, text.indexOf("用户协议"), text.indexOf("、"), 0);
        // Same pattern as the first span, for the privacy-policy page.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(), CzscActivity.class);
                intent.putExtra("url", "http://www.company.example/OA/Platform/App/privacy_policy.html");
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#3181C1"));
                ds.setUnderlineText(true);
            }
        }, text.indexOf("隐私政策"), text.length(), 0);
        tv_msg.setText(spannableString);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        tv_msg.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initViews() {
        // Each environment check below returns early after showing its dialog. On that path
        // inputMethodManager stays null, no location listener is registered and auto-login never
        // runs.
        setContentView(R.layout.activity_login);

        // 运行环境检测 start
        boolean result = SecurityChecker.isEmulator(this, new SecurityCallback(){
            @Override
            public void onInfo(String info) {
                LocationDebugLog.log("手机信息：" + info);
            }
        });
        if (result) {
            TextView tv = new TextView(this);
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setText("禁止在模拟器中使用！");
            tv.setTextSize(20);
            MyDialog confirmDialog = new MyDialog(this, "提示", tv, false,
                    new MyDialog.MyDialogListener() {
                        @Override
                        public void onClickListener() {
                            exitActivity();
                        }
                    });
            confirmDialog.setCancelable(false);
            confirmDialog.show();
            return;
        }
        // A second emulator test from a different utility library, run only when the first test
        // passes.
        if (DeviceUtils.isEmulator()) {
            TextView tv = new TextView(this);
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setText("禁止在模拟器中使用！");
            tv.setTextSize(20);
            MyDialog confirmDialog = new MyDialog(this, "提示", tv, false,
                    new MyDialog.MyDialogListener() {
                        @Override
                        public void onClickListener() {
                            exitActivity();
                        }
                    });
            confirmDialog.setCancelable(false);
            confirmDialog.show();
            return;
        }

        if (SecurityChecker.isRooted()) {
            TextView tv = new TextView(this);
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setText("禁止Root使用！");
            tv.setTextSize(20);
            MyDialog confirmDialog = new MyDialog(this, "提示", tv, false,
                    new MyDialog.MyDialogListener() {
                        @Override
                        public void onClickListener() {
                            exitActivity();
                        }
                    });
            confirmDialog.setCancelable(false);
            confirmDialog.show();
            return;
        }
        // The six detector results are stored in variables before the combined test, so every
        // detector runs even when an earlier one already reports a problem.
        boolean a = SecurityChecker.checkRuntime();

        boolean b = SecurityDetector.getInstance().detectInContext(getContext(), new SecurityResultCallback() {
            @Override
            public void onResult() {
            }
        });
        boolean c = SecurityDetector.getInstance().detectInApp(getContext(), new SecurityResultCallback() {
            @Override
            public void onResult() {
            }
        });
        boolean d = SecurityDetector.getInstance().detectProcess(new SecurityResultCallback() {
            @Override
            public void onResult() {
            }
        });
        boolean e = SecurityDetector.getInstance().detectSystem(new SecurityResultCallback() {
            @Override
            public void onResult() {
            }
        });

        boolean f = SecurityDetector.getInstance().detectPackage(getPackageName(), new SecurityResultCallback() {
            @Override
            public void onResult() {
            }
        });
        if (a ||
                b ||
                c ||
                d ||
                e ||
                f) {
            TextView tv = new TextView(this);
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setText("检测到异常，禁止使用！ cede: 200");
            tv.setTextSize(20);
            MyDialog confirmDialog = new MyDialog(this, "提示", tv, false,
                    new MyDialog.MyDialogListener() {
                        @Override
                        public void onClickListener() {
                            exitActivity();
                        }
                    });
            confirmDialog.setCancelable(false);
            confirmDialog.show();
            return;
        }
        // The app check runs only after the six detectors pass and reports its own code, 100
        // rather than 200, so the two failures can be told apart.
        boolean g = SecurityChecker.checkApp(getContext());
        if (g) {
            TextView tv = new TextView(this);
            tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setText("检测到异常，禁止使用！ code: 100");
            tv.setTextSize(20);
            MyDialog confirmDialog = new MyDialog(this, "提示", tv, false,
                    new MyDialog.MyDialogListener() {
                        @Override
                        public void onClickListener() {
                            exitActivity();
                        }
                    });
            confirmDialog.setCancelable(false);
            confirmDialog.show();
            return;
        }
        // 运行环境检测 end

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // 成功登陆过后保存之前的密码
        password = ImManager.getInstance().getPassword();


        // 加载定位
        LocationService mLocService = LocationService.getInstance(getApplicationContext());
        // Paired with unregister in onDestroy so the location service does not keep a reference to
        // a destroyed activity.
        mLocService.register(this); // 注册定位监听者

        // 判断二次登录需要注意的地方
        if (StartupState.getInstance().needRelogin()) {
            if (StartupState.getInstance().getLoginState() != 1) {
                BaseApplication.getInstance().logoutUser((EMCallBack) null);
            }
            LogUtils.debug("JHLoginActivity", "需要重新登录.");
        } else {
            if (ImManager.getInstance().isAutoLogin()) {
                LogUtils.debug("JHLoginActivity", "自动登录...");
                autoLogin = true;
                // Before jumping to MainActivity, the location_service_exit flag in the per-user
                // file is reset to false, matching handler message 5 on the normal login path.
                initFunctionPrefs();// 初始化读取文件
                functionEditor.putBoolean("location_service_exit", false);
                functionEditor.commit();
                Intent intent = new Intent(JHLoginActivity.this, MainActivity.class);
                startActivity(intent);
                exitActivity();
            } else {
                LogUtils.debug("JHLoginActivity", "不自动登录");
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationService.getInstance(getApplicationContext()).unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An auto-login has already started MainActivity and is exiting, so the form is not
        // refilled.
        if (autoLogin) // 如果是自动登录
            return;

        if (BaseApplication.getInstance().getLoginName() != null) {
            // The user name is set before the password because setting it fires onTextChanged,
            // which clears the password field.
            usernameEdit.setText(BaseApplication.getInstance().getLoginName());
        }
        if (ImManager.getInstance().isRememberPassword()) {// 记住密码的话就直接显示密码
            // 设置密码
            passwordEdit.setText(password);
            rememberPasswordBox.setChecked(true);
        }
        // LegacyAppChecker reports whether the old package is installed and its offline-data
        // state; showOldAppDialog turns that into a prompt.
        LegacyAppChecker.check(getContext(), (installed, hasOfflineTask, isUploading) -> showOldAppDialog(installed, hasOfflineTask, isUploading));
    }

    /**
     * Returns at once unless the old app is installed. Otherwise the checker's stored state is
     * cleared and one of three prompts is chosen: offline data still uploading offers to open the
     * old app, offline data not uploading offers to uninstall it, and no offline data offers to
     * switch to it.
     */
    private void showOldAppDialog(boolean oldAppInstalled, boolean hasOfflineTask, boolean isUploading) {
        if (!oldAppInstalled) {
            return;
        }
        LegacyAppChecker.clear();
        if (hasOfflineTask) {
            if (isUploading) {
                new XPopup.Builder(getContext())
                        .asConfirm("提示", "检测到旧版app有离线数据未上传，请确认离线数据都上传完成后删除旧版app，是否前去上传？", () -> {
                            openOldAppAndLaunch();
                        }).show();
            } else {
                new XPopup.Builder(getContext())
                        .asConfirm("提示", "检测到旧版app，是否卸载旧版本？卸载之前请确认离线数据已上传！", () -> {
                            uninstallOldApp();
                        }).show();
            }
        } else {
            new XPopup.Builder(getContext())
                    .asConfirm("提示", "检测到旧版app，请确认离线数据都上传完成后删除旧版app，是否跳转到旧版app？", () -> {
                        launchOldApp();
                    }).show();
        }
    }

    /**
     * Opening and launching the old app make the same AppUtils call with the old package name;
     * only the prompt wording differs.
     */
    private static void openOldAppAndLaunch() {
        AppUtils.launchApp("com.ixlevel.jiuheproject");
    }

    private static void uninstallOldApp() {
        AppUtils.uninstallApp("com.ixlevel.jiuheproject");
    }

    private static void launchOldApp() {
        AppUtils.launchApp("com.ixlevel.jiuheproject");
    }

    private boolean getFunctionFlag(String key) {
        initFunctionPrefs();
        // A missing key reads as false, so a feature counts as off until a feature configuration
        // has stored it.
        return functionPrefs.getBoolean(key, false);
    }


    /**
     * 多线程中调用需要进来初始化
     */
    private void initFunctionPrefs() {
        // The file name is fixed at the first call, from the login name at that moment; later
        // changes to the login name do not switch files while this activity lives.
        if (functionPrefs == null) {
            functionPrefs = getSharedPreferences(BaseApplication.getInstance().getLoginName() + "_functionConfig", MODE_PRIVATE);
            functionEditor = functionPrefs.edit();
        }
    }

    private void saveFunctionFlag(String key, boolean value) {
        initFunctionPrefs();

        functionEditor.putBoolean(key, value);
        // commit writes synchronously and returns whether the write succeeded; that result is
        // logged.
        LogUtils.debug("JHLoginActivity", key + ", 添加成功？" + functionEditor.commit());
    }

    // 更改用户名监听
    @Override
    public void onTextChanged(CharSequence sequence, int start, int before,
                              int count) {
        // 清空密码
        passwordEdit.setText(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 隐藏软件盘.
     */
    private void hideKeyboard() {
        // Skips hiding when the window's soft-input mode is SOFT_INPUT_STATE_HIDDEN, and needs a
        // focused view to supply the window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * 保存用户列表并更新全局用户缓存
     */
    private Map<String, User> cacheUsers(List<User> users) {
        // After saving, the full map is read back from the DAO so the global user map matches what
        // is stored, not just this batch.
        userDao.saveUsers(users);
        Map<String, User> userlist = userDao.getUserMap();
        BaseApplication.getInstance().setUserMap(userlist);
        return userlist;
    }

    /**
     * 根据用户编号查询用户信息
     * @param list 需要查询的用户
     */
    private void fetchUserInfo(final ArrayList<User> list) {
        // Joins the user names with commas, e.g. users a and b give "a,b". The list must not be
        // empty, because deleting the trailing comma of an empty builder would use index -1 and
        // throw.
        StringBuilder ids = new StringBuilder();
        for (User user : list) {
            ids.append(user.getUsername() + ",");
        }
        ids.deleteCharAt(ids.length() - 1);


        String url = "http://www.company.example/oa";
        url += getString(R.string.getUserInfo);
        AsyncHttpClient httpClient = NetworkUtils.getHttpClient();
        RequestParams params = new RequestParams();
        params.put("ids", ids.toString());
        // Every outcome ends the same way: users are appended, cached and message 2 is sent. On an
        // empty body, a null parse, an exception or a request failure, the requested list is
        // appended unchanged instead of server data.
        httpClient.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] headers, byte[] arg2) {
                try {
                    String str = new String(arg2, "UTF-8");
                    if (TextUtils.isEmpty(str)) {
                        LogUtils.debug("JHLoginActivity", "获取数据为空");
                        if (users == null) users = new ArrayList<>();
                        users.addAll(list);
                        cacheUsers(users);
                        handler.sendEmptyMessage(2);
                        return;
                    }

                    UserListParser parser = new UserListParser();
                    List<User> otherData = parser.parse(str);
                    if (otherData == null) {
                        LogUtils.debug("JHLoginActivity", "解析用户数据为空");
                        if (users == null) users = new ArrayList<>();
                        users.addAll(list);
                        cacheUsers(users);
                        handler.sendEmptyMessage(2);
                        return;
                    }
                    LogUtils.debug("JHLoginActivity", "获取其他组织用户成功");
                    User user = null;

                    // 加入首字母
                    for (int i = 0; i < otherData.size(); i++) {
                        user = otherData.get(i);
                        user.setUsername(user.getLogin());
                        user.setNick(user.getName());
                        assignHeader(user.getUsername(), user);
                    }

                    if (users == null) users = new ArrayList<>();
                    users.addAll(otherData);
                    cacheUsers(users);
                    handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.debug("JHLoginActivity", "服务器根据用户编号查询回错误！");
                    if (users == null) users = new ArrayList<>();
                    users.addAll(list);
                    cacheUsers(users);
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] headers, byte[] arg2,
                                  Throwable arg3) {
                LogUtils.debug("JHLoginActivity", "根据用户编号查询用户信息获取失败！");
                if (users == null) users = new ArrayList<>();
                users.addAll(list);
                cacheUsers(users);
                handler.sendEmptyMessage(2);
            }
        });
    }

    protected void assignHeader(final String username, final User u) {
        String header;

        // The sort header comes from the nick, or the username when the nick is empty.
        if (!TextUtils.isEmpty(u.getNick()))
            header = u.getNick();
        else
            header = u.getUsername();
        if (username.equals("item_new_friends")) {
            u.setHeader("");
        } else if (Character.isDigit(header.charAt(0))) {
            u.setHeader("#");
        } else {
            // Otherwise the first character is converted to pinyin and the first letter of the
            // result is upper-cased; a Chinese surname that starts with "zhang" becomes "Z".
            u.setHeader(HanziToPinyin.getInstance().get(header.substring(0, 1))
                    .get(0).target.substring(0, 1).toUpperCase());

            char header1 = u.getHeader().toLowerCase().charAt(0);
            // Any result outside a to z, such as punctuation or an unconverted symbol, falls back
            // to "#".
            if (header1 < 'a' || header1 > 'z') {
                u.setHeader("#");
            }
        }
    }

    /**
     * Created on the main thread, so messages sent from loginThread are handled on the UI thread.
     * Code 1000 shows status text on the splash view, 3 starts a user lookup, 6 queues the login
     * log, and 5 saves the flag and opens MainActivity.
     */
    private Handler handler = new Handler() {// 处理服务器返回多线程数据
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    String str = (String) msg.obj;
                    msgView.setText(str);
                    break;
                case 3:
                    LogUtils.debug("JHLoginActivity", "根据用户编号获取用户数据");
                    ArrayList<User> users = (ArrayList<User>) msg.obj;
                    fetchUserInfo(users);
                    break;
                // 正常退出
                case 5:
                    // Resets location_service_exit before opening MainActivity, as the auto-login
                    // path in initViews also does.
                    saveFunctionFlag("location_service_exit", false);

                    Intent it = new Intent(context, MainActivity.class);
                    startActivity(it);
                    exitActivity();
                    break;

                case 6:
                    sendLoginLog();
                    break;
                default:
                    break;
            }
        }
    };

    private void sendLoginLog() {
        // The log is not sent here. A JSON payload with login name, event type and device id is
        // inserted as a pending row into the upload content provider, along with the relative
        // address resource.
        HashMap<String, String> data = new HashMap<String, String>();

        data.put("sjhm", BaseApplication.getInstance().getLoginName());
        data.put("leType", "登录");
        data.put("imei", DeviceUtils2.getImei(getApplicationContext()));
        Gson gson = new Gson();
        String b = gson.toJson(data);
        ContentValues values = new ContentValues();
        values.put("_url", getString(R.string.send_login_log));
        values.put("_data", b);
        values.put("file_path", "");
        values.put("imagePath", "");
        values.put("_type", 10);
        values.put("_state", -1);
        values.put("info_id", 0);

        getContentResolver().insert(UploadVo.Upload.CONTENT_URI, values);
        // Message 5 follows the insert directly, so navigation does not wait for the upload
        // itself.
        handler.sendEmptyMessage(5);
    }

    @Deprecated
    private void sendLocationLog(double longitude, double latitude, String locationDesc) {
        HashMap<String, String> data = new HashMap<>();

        data.put("sjhm", BaseApplication.getInstance().getLoginName());
        data.put("leType", "登录");
        if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {
            data.put("dwlx", "gps");
        } else {
            data.put("dwlx", "jz");
        }
        data.put("longitude", longitude + "");
        data.put("latitude", latitude + "");
        data.put("wz", locationDesc);
        data.put("imei", DeviceUtils2.getImei(getApplicationContext()));
        Gson gson = new Gson();
        String b = gson.toJson(data);
        ContentValues values = new ContentValues();
        values.put("_url", getString(R.string.send_login_log));
        values.put("_data", b);
        values.put("file_path", "");
        values.put("imagePath", "");
        values.put("_type", 10);
        values.put("_state", -1);
        values.put("info_id", 0);

        getContentResolver().insert(UploadVo.Upload.CONTENT_URI, values);
        handler.sendEmptyMessage(5);
    }

    // 获取数据线程
    @Override
    public void run() {
        // Must run first because featuresManager and KqSjQueryManager receive functionEditor,
        // which stays null until this call.
        initFunctionPrefs();// 初始化读取文件
        TaskQueue queue = new TaskQueue();

        // 子线程获取org列表
        RequestParams params = new RequestParams();
        // The all_tree action requests the department tree for the logged-in account.
        String action = "all_tree";
        params.put("action", action);
        params.put("login", account);
        RequestVo requestVo = new RequestVo(getString(R.string.get_dept),
                params, new DeptParser());
        DeptLoadTask orgDao = new DeptLoadTask(requestVo, getApplicationContext());
        queue.add(orgDao);

        // 请求所有用户
        ServerRequest request = new ServerRequest();
        request.setContext(getApplicationContext());
        String url = "http://www.company.example/oa";
        url += getString(R.string.getAllUsers);
        request.setUrl(url);
        request.setMsId(account);
        queue.add(request);


        OrgTreeCache.load();

        // 请求功能配置
        LoginTaskManager featuresManager = new LoginTaskManager();
        featuresManager.setEditor(functionEditor);
        featuresManager.setContext(getApplicationContext());
        RequestParams params1 = new RequestParams();
        params1.put("msid", account);
        RequestVo requestVo1 = new RequestVo(
                getString(R.string.get_features), params1,
                new FeaturesParser());
        featuresManager.setRequestVo(requestVo1);
        queue.add(featuresManager);


        // 开启考勤功能时请求考勤数据
        boolean kaoQing = getFunctionFlag("function_KaoQing");
        if (kaoQing) {
            RequestParams params2 = new RequestParams();
            params2.put("sjhm", BaseApplication.getInstance().getLoginName());
            RequestVo requestVo2 = new RequestVo(
                    getString(R.string.getKqSj), params2, new KqSjParser());
            KqSjQueryManager kqSjQueryManager = new KqSjQueryManager(requestVo2, getApplicationContext(), functionEditor);
            queue.add(kqSjQueryManager);
        }

        // execute returns the combined state directly, and the code below reads the stored flags
        // again right after it.
        TaskStateVo taskStateVo = queue.execute(null, handler);
        // 本次登录的功能配置才开启考勤时，再请求考勤数据
        if (!kaoQing && getFunctionFlag("function_KaoQing")) {
            AttendanceUtils.fetchKqDates(getApplicationContext());
        }
        // 加载数据结果处理
        if (taskStateVo.state == TaskHandler.TaskState.SUCCESS) {
            System.out.println("成功获取数据" + taskStateVo.msg);
            handler.sendEmptyMessage(6);
        } else {
            System.out.println("获取数据失败" + taskStateVo.msg);
            handler.obtainMessage(1000, "获取数据失败：" + taskStateVo.msg).sendToTarget();
        }
    }

    // 定位回调
    @Override
    public void onLocation(Location bdLocation) {
        // A null fix, or a fix that arrives while no one is waiting, is ignored.
        if (bdLocation != null && waitingLocation == true) {
            waitingLocation = false;

        } else {
            LogUtils.debug("JHLoginActivity", "加载定位");
            return;
        }
        LocationParameter para = LocationParameterUtils
                .fromLocation(bdLocation);
        // A fix that already carries an address is logged directly; otherwise the address is
        // looked up by reverse geocoding, which needs a network.
        if (para != null
                && !TextUtils.isEmpty(para.getAddress())) {
            sendLocationLog(bdLocation.getLongitude(), bdLocation.getLatitude(), para.getAddress());
        } else {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {// 有网络连接，获取位置信息
                LogUtils.debug("JHLoginActivity", "准备运行反地址解析...");
                CacheUtils.reverseGeoCode(bdLocation, new OnGetGeoCoderResultListener() {

                    @Override
                    public void onGetGeoCodeResult(GeoCodeResult arg0) {

                    }

                    @Override
                    public void onGetReverseGeoCodeResult(
                            ReverseGeoCodeResult result) {
                        dismissProgressDialog();

                        // A null or failed geocode result is still logged, with a placeholder
                        // description, so a log entry is always queued.
                        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                            sendLocationLog(bdLocation.getLongitude(), bdLocation.getLatitude()
                                    , "无位置信息");
                        } else {
                            // Up to three nearby place names are appended after the address,
                            // comma-separated; an address X with places A, B, C and D gives
                            // "X,A,B,C".
                            StringBuilder locationDesc = new StringBuilder(result.getAddress());
                            // 最多附加三个周边兴趣点
                            List<PoiInfo> poiInfos = result.getPoiList();
                            if (poiInfos != null && !poiInfos.isEmpty()) {
                                int num = 0;
                                for (PoiInfo poiInfo : poiInfos) {
                                    locationDesc.append(',');
                                    locationDesc.append(poiInfo.name);
                                    if (++num == 3) {
                                        break;
                                    }
                                }
                            }

                            sendLocationLog(bdLocation.getLongitude(), bdLocation.getLatitude(), locationDesc.toString());
                        }
                    }
                });
            } else {// 无网络连接，获取位置信息
                // Without a network no location log is queued; the user only sees a toast and the
                // progress dialog is dismissed.
                ToastUtils
                        .show(
                                getApplicationContext(),
                                com.hyphenate.easeui.R.string.network_unavailable);
                dismissProgressDialog();
            }
        }
    }

}

/*
 * Runs the screen that opens a customer visit. The customer arrives in the "data" intent extra. If
 * KhbfConfigUtils already holds a nonzero start time for that same customer, the screen goes
 * straight to KhbfAddActivitya. Otherwise it shows the customer, reloads it from the server, and
 * either asks for the customer's position to be marked or requests a device fix, which comes back
 * through onLocationChanged and fills the address. Pressing start stores the start position,
 * customer id, start time and address in KhbfConfigUtils, opens KhbfAddActivitya and closes this
 * screen.
 */
package com.ixlevel.work.khbf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.CacheUtils;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.MyDialog;
import com.ixlevel.work.khbf.utils.KhbfConfigUtils;
import com.ixlevel.work.khda.KhdaAddOrUpdateActivity;
import com.ixlevel.work.khda.KhdafenjiuMainActivity;
import com.ixlevel.work.khda.parser.FenJiuKhdaParser;
import com.ixlevel.work.khda.db.FenJiuKhdaDao;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.xjh.location.LocationService;
import com.xjh.location.callback.LocationCallback;
import com.xjh.location.bean.LocationParameter;
import com.xjh.location.utils.LocationParameterUtils;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * 客户拜访开始
 *
 */
public class KhbfStartActivity extends BaseActivity implements LocationCallback {

    /**
     * Per-login preferences opened in initViews; only the "khbfsj" time is read from them, by the
     * start button.
     */
    private SharedPreferences prefs;
    /**
     * Customer being visited: taken from the intent, then replaced by the server copy in
     * loadCustomerData; its id is what the saved visit state and the database update use.
     */
    private FenJiuKhdaVo customerVo;
    /**
     * Most recently created screen, set in initViews and cleared in onDestroy, through which other
     * screens reach setCoordinates.
     */
    private static KhbfStartActivity instance;
    private TextView tvCompanyName;
    /**
     * 上次拜访时间
     */
    private TextView tvLastVisitTime;
    /**
     * 客户类型
     */
    private TextView tvCustomerType;
    /**
     * Refresh button; its clicks request a new location fix, with a two-second guard against
     * repeats.
     */
    private ImageButton ibUpdate;
    /**
     * 定位地址
     */
    private TextView tvAddress;
    /**
     * 开始拜访
     */
    private Button btnStart;

    /**
     * 上次点击更新时间
     */
    private long lastClickTime = 0;
    /**
     * 拜访开始时间
     */
    private long visitStartTime = 0;
    /**
     * 地址信息反向解析结果
     */
    private ReverseGeoCodeResult reverseGeoResult;
    /**
     * 是否等待定位结果
     */
    private boolean waitingForLocation = true;
    /**
     * 定位信息
     */
    private Location location;

    /**
     * Changes only the in-memory customer, unlike onActivityResult which also writes the database
     * row; a call while customerVo is still null is ignored.
     */
    public void setCoordinates(double latitude, double longtitude) {
        if (customerVo == null) {
            return;
        }

        customerVo.setLatitude(latitude);
        customerVo.setLongitude(longtitude);
    }

    /**
     * Returns null before any screen has run initViews and after the current one is destroyed.
     */
    public static KhbfStartActivity getInstance() {
        return instance;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                // 检查上次拜访时间
                long lastClickDate = prefs.getLong("khbfsj", 0); // 获取客户拜访时间
                Date currentDate = new Date(); // 当前时间
                // Blocks only when the stored "khbfsj" time lies later than the current clock: a
                // stored value 60000 ms ahead gives -60000 and the toast, while any past time or
                // the default 0 lets the visit go on.
                if (currentDate.getTime() - lastClickDate < 0) {
                    ToastUtils.showToast(getApplicationContext(), "五分钟之内不能拜访多个客户！");
                } else {
                    // Without a usable fix (none yet, or one marked unavailable in
                    // onLocationChanged) the user can still start through the dialog, which then
                    // stores zero coordinates.
                    if (location == null) {
                        showContinueVisitDialog();
                    } else {
                        LocationParameter locationParam = LocationParameterUtils.fromLocation(location);
                        // A fix counts when its own data carries an address or a reverse geocode
                        // has succeeded; only with neither does the dialog appear.
                        if ((locationParam == null || TextUtils.isEmpty(locationParam.getAddress())) && reverseGeoResult == null) {
                            showContinueVisitDialog();
                        } else {
                            startVisit();
                        }
                    }
                }
                break;
            case R.id.iv_update:
                long currentTimeMillis = System.currentTimeMillis();
                // Clicks under 2000 ms after the last accepted one are dropped, and lastClickTime
                // moves only on accepted clicks: after an accepted click at 1000, one at 2500
                // (difference 1500) is ignored and one at 3100 (difference 2100) starts a fix.
                if (currentTimeMillis - lastClickTime < 2000) {
                    // 不重复点击
                    return;
                }

                lastClickTime = currentTimeMillis;
                requestLocation();
                break;
        }
    }

    /**
     * Takes the visit start from the server clock instead of the device, then saves the visit
     * state and hands over to KhbfAddActivitya; with no network it falls back to the continue
     * dialog, which uses local times.
     */
    private void startVisit() {
        // 开始时间
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            showContinueVisitDialog();
            return;
        }

        // The path comes from the get_server_date string resource; the reply body is read as a
        // date text.
        String url = "http://www.company.example/oa" + getString(R.string.get_server_date);
        NetworkUtils.getHttpClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog("正在提交数据...");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @SuppressLint("SimpleDateFormat")
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is decoded as UTF-8; an empty body counts as a failed submit.
                    String orgStartTime = new String(responseBody, "UTF-8");

                    if (!TextUtils.isEmpty(orgStartTime)) {
                        // Slashes become dashes so a slash-separated date fits the dash pattern
                        // below; any other layout ends in ParseException and the parse-error
                        // toast.
                        orgStartTime = orgStartTime.replaceAll("/", "-");
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        try {
                            Date date = format.parse(orgStartTime);
                            KhbfStartActivity.this.visitStartTime = date.getTime();

                            // A parsed time of 0 (the epoch) is treated as a bad reply and nothing
                            // is saved.
                            if (KhbfStartActivity.this.visitStartTime == 0) {
                                ToastUtils.showToast(getApplicationContext(), "开始时间错误！，请重试！");
                                return;
                            }

                            // location is non-null here, because onClick only calls
                            // startVisit after checking it.
                            KhbfConfigUtils.saveStartLocation(getApplicationContext(), location.getLatitude(), location.getLongitude());
                            // The customer id and nonzero start time saved here are what
                            // resumeExistingVisit checks, so reopening this screen for the same
                            // customer goes straight to KhbfAddActivitya.
                            KhbfConfigUtils.saveCustomerId(getApplicationContext(), customerVo.getId());
                            KhbfConfigUtils.saveStartTime(getApplicationContext(), visitStartTime);
                            // The saved address is whatever tvAddress shows, which can be the
                            // fallback or error text.
                            KhbfConfigUtils.saveStartAddress(getApplicationContext(), tvAddress.getText().toString());

                            Intent intent = new Intent(context, KhbfAddActivitya.class);
                            intent.putExtra("data", customerVo);
                            startActivity(intent);

                            // The main list is refreshed only if that screen is alive, found
                            // through its static instance.
                            KhdafenjiuMainActivity mainActivityInstance = KhdafenjiuMainActivity.getInstance();
                            if (mainActivityInstance != null) {
                                mainActivityInstance.refreshData();
                            }

                            exitActivity();
                        } catch (ParseException e) {
                            e.printStackTrace();
                            ToastUtils.showToast(getApplicationContext(), "解析时间失败！");
                        }
                    } else {
                        ToastUtils.showToast(getApplicationContext(), "提交数据失败！");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Nothing is saved, so the user can press start again.
                ToastUtils.showToast(getApplicationContext(), "获取数据失败！" + statusCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // Any result other than RESULT_OK, including a cancelled marking screen, leaves the
        // customer unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;// 取消操作
        }

        // Request code 0 is the marking screen started from showMarkLocationDialog.
        if (requestCode == 0 && result != null) {
            double latitude = result.getDoubleExtra("lat", 0);
            double longitude = result.getDoubleExtra("lng", 0);

            // Either coordinate being 0 counts as unmarked, so the marking dialog reopens until
            // both returned values are nonzero.
            if (latitude == 0 || longitude == 0) {
                showMarkLocationDialog();
            } else {
                customerVo.setLatitude(latitude);// 重新设置客户的经纬度
                customerVo.setLongitude(longitude);

                // 更新数据库数据
                FenJiuKhdaDao dao = FenJiuKhdaDao.getInstance(getApplicationContext());
                // Only the latitude and longitude columns of the row with this customer id change;
                // customerVo was updated just above so the screen's copy matches.
                ContentValues updateValues = new ContentValues();
                updateValues.put("latitude", latitude);
                updateValues.put("longitude", longitude);
                dao.updateById(customerVo.getId(), updateValues);
            }
        }
    }

    /**
     * The dialog is made non-cancelable; confirming opens KhdaAddOrUpdateActivity for result with
     * request code 0, and onActivityResult stores the returned position.
     */
    private void showMarkLocationDialog() {
        TextView contentView = new TextView(context);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        contentView.setText("请先标注客户位置？");
        contentView.setTextSize(20);
        MyDialog dialog = new MyDialog(context, "提示", contentView, false, new MyDialog.MyDialogListener() {
            @Override
            public void onClickListener() {
                Intent intent = new Intent(context, KhdaAddOrUpdateActivity.class);
                intent.putExtra("dataVo", customerVo);
                intent.putExtra("type", 3);
                intent.putExtra("isAddOptions", true);
                startActivityForResult(intent, 0);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showContinueVisitDialog() {

        createMessageDialog("提示", "没有获取到您的位置，是否继续拜访？", new MyDialog.MyDialogListener() {
            @Override
            public void onClickListener() {
                // Local variable shadowing the field; the device clock is the default start time.
                long visitStartTime = System.currentTimeMillis();
                double latitude = 0;
                double longitude = 0;
                // With a fix, its coordinates replace the zeros, and the time in its location data
                // replaces the device clock if it parses with the pattern below; a missing or
                // unparsable time keeps the device clock.
                if (location != null) {
                    LocationParameter locationParam = LocationParameterUtils.fromLocation(location);

                    latitude = location.getLatitude();
                    longitude = location.getLongitude();

                    String time = locationParam != null ? locationParam.getTime() : null;

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    if (time != null) try {
                        Date date = format.parse(time);
                        visitStartTime = date.getTime();

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // These are the same four values that startVisit saves, so both paths leave
                // the same visit state.
                KhbfConfigUtils.saveStartLocation(getApplicationContext(), latitude, longitude);
                KhbfConfigUtils.saveCustomerId(getApplicationContext(), customerVo.getId());
                KhbfConfigUtils.saveStartTime(getApplicationContext(), visitStartTime);
                KhbfConfigUtils.saveStartAddress(getApplicationContext(), tvAddress.getText().toString());

                Intent intent = new Intent(context, KhbfAddActivitya.class);
                intent.putExtra("data", customerVo);
                startActivity(intent);

                KhdafenjiuMainActivity mainActivityInstance = KhdafenjiuMainActivity.getInstance();
                if (mainActivityInstance != null) {
                    mainActivityInstance.refreshData();
                }

                exitActivity();
            }
        }).show();
    }

    /**
     * Re-arms onLocationChanged so it handles the next callback, then starts a fix through
     * CacheUtils; onLocationChanged closes the progress dialog.
     */
    private void requestLocation() {
        // 获取当前坐标以确认位置
        waitingForLocation = true;
        CacheUtils.startLocation(getApplicationContext());
        showProgressDialog("正在确定您的位置...");
    }

    @Override
    protected void initLogic() {
        // 客户信息
        customerVo = (FenJiuKhdaVo) getIntent().getSerializableExtra("data");
        // A missing customer closes the screen at once, since every later step reads customerVo.
        if (customerVo == null) {
            ToastUtils.showToast(getApplicationContext(), "对象未找到！");
            exitActivity();
            return;
        }
        // An unfinished visit for this customer skips display and location entirely.
        if (resumeExistingVisit()) {
            return;// 继续拜访该客户
        }
        // The intent copy is shown at once and overwritten when the server copy arrives.
        showCustomerInfo();
        loadCustomerData(customerVo.getId());// 加载最新的客户信息

        // Only both coordinates at 0 count as unmarked here: latitude 0 with a nonzero longitude
        // still gets a location request, while onActivityResult treats either zero as unmarked.
        if (customerVo.getLatitude() == 0 && customerVo.getLongitude() == 0) {
            // 标注客户位置
            showMarkLocationDialog();
        } else {
            requestLocation();
        }
    }

    private void showCustomerInfo() {
        // Runs for the intent copy and again after the server reload, so it redraws all three
        // fields from customerVo.
        tvCompanyName.setText(customerVo.getName());
        // 时间解析
        if (TextUtils.isEmpty(customerVo.getLastBfsj()))
            tvLastVisitTime.setText("");
        else
            tvLastVisitTime.setText(formatLastVisitTime(customerVo.getLastBfsj()));
        tvCustomerType.setText(customerVo.getKhlxmc());
    }

    /**
     * Parses the dash-converted text and rewrites it in year年month月day日 form with the DateUtils
     * weekday in parentheses; on a parse failure the dash-converted text is returned without the
     * weekday.
     */
    private String formatLastVisitTime(String lastBfsj) {
        if (TextUtils.isEmpty(lastBfsj)) {
            return null;
        }
        // 解析上次拜访时间
        String lastVisitTime = lastBfsj.replaceAll("/", "-");
        String weekString = DateUtils.getWeekday(lastVisitTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = format.parse(lastVisitTime);
            format = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
            lastVisitTime = format.format(date) + String.format("(%s)", weekString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return lastVisitTime;
    }

    private void loadCustomerData(String khdaId) {
        // An empty id skips the reload, leaving the intent copy on screen.
        if (TextUtils.isEmpty(khdaId)) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("login", BaseApplication.getInstance().getLoginName());
        params.put("khdaid", khdaId);
        RequestVo requestVo = new RequestVo("/Platform/CustomerProfiles/mobile/SendOneKhda.aspx", params, FenJiuKhdaParser.getInstance());
        requestData(requestVo, new DataCallback() {
            @Override
            public void processData(Object object, int flag) {
                // Flag 1 replaces the customer with the parsed server copy and redraws; -2 and any
                // other flag only toast and keep the current copy, and the dialog closes in every
                // case.
                FenJiuKhdaVo khdaVo = (FenJiuKhdaVo) object;
                // 1：成功，-2：异常
                switch (flag) {
                    case 1:
                        customerVo = khdaVo;
                        showCustomerInfo();
                        break;
                    case -2:
                        ToastUtils.showToast(getApplicationContext(), "获取数据失败！FAIL");
                        break;
                    default:
                        ToastUtils.showToast(getApplicationContext(), "获取数据失败！");
                        break;
                }

                dismissProgressDialog();
            }
        }, true, "正在加载数据...");
    }

    @Override
    protected void loadData() {

        // Both buttons route to onClick, which tells them apart by view id.
        btnStart.setOnClickListener(this);
        ibUpdate.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // showCustomerInfo and the click handlers read these fields, so they must be bound first.
        tvLastVisitTime = (TextView) findViewById(R.id.tv_last_bfsj);
        tvCompanyName = (TextView) findViewById(R.id.tv_gsmc);
        tvCustomerType = (TextView) findViewById(R.id.tv_khlx);
        ibUpdate = (ImageButton) findViewById(R.id.iv_update);
        tvAddress = (TextView) findViewById(R.id.tv_addr);
        btnStart = (Button) findViewById(R.id.btn_start);
    }

    @Override
    protected void initViews() {
        // 初始化实例
        instance = this;
        // Registering with LocationService lets onLocationChanged receive fixes until onDestroy
        // removes it; the preferences file is named after the login name.
        setContentView(R.layout.khbf_start_layout);
        // 为了在定位功能结果后回调
        LocationService.getInstance(getApplicationContext()).addCallback(this);
        // 初始化缓存
        prefs = getSharedPreferences(BaseApplication.getInstance().getLoginName() + "_functionConfig", Context.MODE_PRIVATE);
    }

    /**
     * Returns true, after forwarding to KhbfAddActivitya and closing this screen, when the stored
     * customer id equals this customer's and the stored start time is nonzero; a start time of 0
     * means no visit is in progress.
     */
    private boolean resumeExistingVisit() {
        // 获取上次的拜访开始时间
        long startVisitTime = KhbfConfigUtils.getStartTime(getApplicationContext());
        String lastVisitCustomerId = KhbfConfigUtils.getCustomerId(getApplicationContext());
        if (lastVisitCustomerId.equals(customerVo.getId()) && startVisitTime != 0) {// 继续拜访
            Intent intent = new Intent(context, KhbfAddActivitya.class);
            intent.putExtra("data", customerVo);
            startActivity(intent);
            exitActivity();

            return true;
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops LocationService from calling back into a destroyed screen.
        LocationService.getInstance(getApplicationContext()).removeCallback(this);
        // A newer screen may already have replaced instance; clearing only a self-reference keeps
        // that newer one.
        if (instance == this) {
            instance = null;
        }
    }

    private void reverseGeocodeAddress() {
        // Without network the dialog from requestLocation is closed and the address text stays as
        // it was.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            dismissProgressDialog();
            ToastUtils.showToastRes(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
            return;
        }

        // 解析地址信息
        CacheUtils.reverseGeoCode(location, new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // Only an existing result reporting NO_ERROR sets reverseGeoResult, which is what
                // lets the start button proceed.
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    reverseGeoResult = result;

                    // The address is followed by at most three comma-separated POI names: address
                    // A with POIs P1 to P5 gives "A,P1,P2,P3".
                    StringBuilder strBuilder = new StringBuilder(result.getAddress());
                    List<PoiInfo> poiInfos = result.getPoiList();

                    // With no POIs only the address itself is shown.
                    if (poiInfos != null && !poiInfos.isEmpty()) {
                        int i = 0;
                        for (PoiInfo info : poiInfos) {
                            strBuilder.append(',').append(info.name);

                            if (++i == 3) {
                                break;
                            }
                        }
                    }
                    tvAddress.setText("" + strBuilder.toString());
                    tvAddress.setTag(strBuilder.toString());
                } else {
                    // On failure the label shows the retry message; reverseGeoResult keeps any
                    // earlier value.
                    dismissProgressDialog();
                    tvAddress.setText("解析位置失败，请重试！");
                    ToastUtils.showToast(getApplicationContext(), "解析位置失败，请重试！");
                }
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }
        });
    }

    @Override
    public void onLocationChanged(final Location location) {
        if (isFinishing())
            return;

        // Only the first callback after requestLocation is handled; later fixes are dropped until
        // the next request.
        if (!waitingForLocation) {
            return;
        }

        // The flag is cleared and the dialog closed before the null check, so a null fix ends the
        // wait with the previous location and address kept.
        waitingForLocation = false;
        dismissProgressDialog();
        if (location == null) {
            return;
        }

        LocationParameter locationParam = LocationParameterUtils.fromLocation(location);
        // A missing parameter becomes an empty one so the state and address reads below need no
        // null checks.
        if (locationParam == null) {
            locationParam = new LocationParameter();
        }

        // This state marks the fix unusable: location becomes null so the start button shows the
        // continue dialog, though any address it carries is still displayed.
        if ("to_no_avail".equals(locationParam.getState())) {
            // 无效的位置信息
            this.location = null;
        } else {
            this.location = location;
        }

        // A one-element array so the Runnable can write the fallback text into it.
        final String[] address = {locationParam.getAddress()};
        final Location current = this.location;
        // Views are updated on the UI thread whichever thread delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A usable fix without an address triggers reverse geocoding; otherwise the label
                // shows the address, or the fallback text if there is none.
                if (current != null && TextUtils.isEmpty(address[0])) {
                    // 执行反向地址解析
                    reverseGeocodeAddress();
                } else {
                    if (TextUtils.isEmpty(address[0])) {
                        address[0] = "无位置信息";
                    }

                    tvAddress.setText(address[0]);
                    tvAddress.setTag(address[0]);
                }
            }
        });

    }
}

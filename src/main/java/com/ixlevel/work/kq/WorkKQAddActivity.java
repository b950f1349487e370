/*
 * Records one attendance check-in for the logged-in user. initLogic loads the attendance settings
 * (KqData) and, when usable, reveals the photo area, marks the target point for map mode and waits
 * for a location fix through onLocationResult. The search button then runs a fixed asynchronous
 * chain: submitLocation → resolveAddress → confirmSubmit → checkAttendanceAllowed →
 * postAttendance. Every step writes into the one shared requestParams, so the order matters.
 * Photos go through the camera, PhotoLoadTask and the imageList/photoIndex pair, and their files
 * are deleted on back press or after a successful upload.
 */
package com.ixlevel.work.kq;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ixlevel.activity.ImageDetailActivity;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.ImageVo;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.BitmapUtil;
import com.ixlevel.utils.CacheUtils;
import com.ixlevel.utils.CameraLauncher;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.DeviceUtils2;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.MyDialog;
import com.ixlevel.work.kq.parser.KqDataParser;
import com.ixlevel.work.kq.domain.AddressVo;
import com.ixlevel.work.kq.domain.KqData;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xjh.location.LocationService;
import com.xjh.location.callback.LocationCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * 移动考勤添加界面
 */
@Deprecated
public class WorkKQAddActivity extends BaseActivity implements LocationCallback {

    /**
     * Three thumbnail slots, filled in order through photoIndex; the array is built in
     * initListeners, so it is null before that runs.
     */
    private ImageView[] photoViews;
    // 存放照片的LinearLayout
    private LinearLayout takePicLayout;
    // 提示信息
    private TextView optionMsgView;
    /**
     * Shows today's date as two formatted strings joined together, set once in initListeners.
     */
    private TextView titleView;
    // 点击添加照片ImageView
    private ImageButton takePhotoButton;
    // 第几张照片
    private int photoIndex = 0;
    // 上传的参数
    private RequestParams requestParams;
    // 上传图片的路径
    private List<ImageVo> imageList;
    /**
     * Its lifecycle is forwarded by hand in onResume, onPause and onDestroy.
     */
    private MapView mapView;
    /**
     * Taken from mapView in initLogic; it receives the target marker, the my-location data and the
     * info window.
     */
    private BaiduMap baiduMap;
    /**
     * True until a location fix has animated the map to zoom 17; onLocationResult then clears it,
     * and the relocate button sets it again so the next fix recenters the map.
     */
    private boolean needZoom = true;
    /**
     * Clicking it sets needZoom and starts locating again.
     */
    private ImageView requestLocationView;
    // 搜索
    private Button searchButton;
    /**
     * Wraps the latest fix from onLocationResult and stays null until the first one;
     * resolveAddress writes the geocoded address into it, and isInKqArea reads that address back.
     */
    private BDLocation bdLocation;
    // 考勤数据
    private KqData kqData;
    // 目标点经纬度
    private LatLng targetLatLng;
    // 照片临时存储路径
    private String imagePath;
    /**
     * Side length in pixels of the square thumbnails, taken once from the smaller of the first
     * slot's width and height and then reused for every slot; 0 means not yet measured. Example: a
     * 200x150 slot gives 150.
     */
    private int photoSize = 0;

    /**
     * Dispatches clicks from the three views wired in loadData.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_photo:// 拍照记录
                // photoIndex counts thumbnails actually shown, so the limit applies to slots in
                // use rather than to imageList entries.
                if (photoIndex == 3) {
                    ToastUtils.show(getApplicationContext(), "最多只能上传3张照片");
                    return;
                }
                takePhoto();
                break;
            case R.id.search:// 搜索
                // Starts the submission chain; submitLocation needs both a fix and the loaded
                // kqData.
                submitLocation();
                break;
            case R.id.requestLocation_iv:// 定位当前地址
                showProgressDialog("正在确定您的位置...");
                // Setting needZoom before relocating makes the next fix pan and zoom the map back
                // to the user.
                needZoom = true;
                startLocating();
                break;
        }

    }

    /**
     * Deletes the photo files taken in this session so unsent pictures do not stay in the photo
     * directory; both branches then leave through exitActivity.
     */
    @Override
    public void onBackPressed() {
        // 删除图片
        if (imageList != null && imageList.size() > 0) {
            for (ImageVo io : imageList) {
                File file = new File(io.getLocalPath());
                if (file.exists()) {
                    file.delete();
                }
            }
            exitActivity();
        } else {
            exitActivity();
        }
    }

    /**
     * First step of the submission. It refuses to go on without a fix, then fills the shared
     * requestParams with the login name, IMEI, location type, coordinates and wzlx. It reads
     * kqData.getWzlx(), so the settings must already be loaded. On a repeated tap the same keys
     * are written again on the kept object.
     */
    private void submitLocation() {
        // 定位是否成功
        if (bdLocation == null) {
            // bdLocation is null until onLocationResult has received a non-null location.
            ToastUtils.show(getApplicationContext(), "获取位置失败，请重试！");
            return;
        }
        // This dialog stays open until resolveAddress fails, confirmSubmit closes it, or the
        // network check closes it.
        showProgressDialog("正在获取详细地址...");
        // Created lazily and kept, so later steps and later attempts add to the same object.
        if (requestParams == null) {
            requestParams = new RequestParams();
        }
        // 手机号码
        requestParams.put("sjhm", BaseApplication.getInstance().getLoginName());
        // imei号
        requestParams.put("imei", DeviceUtils2.getImei(getApplicationContext()));
        // 161 为网络定位
        requestParams
                .put("dwlx", (bdLocation.getLocType() == 161) ? "jz"
                        : "gps");
        // 位置
        requestParams.put("longitude", bdLocation.getLongitude());
        // The coordinates come from the same fix that resolveAddress geocodes next, so the address
        // and the coordinates sent describe one point.
        requestParams.put("latitude", bdLocation.getLatitude());
        // 考勤类型
        requestParams.put("wzlx", kqData.getWzlx());
        // 上传照片
        attachImages();
        // Geocoding answers asynchronously; confirmSubmit runs only from its success callback, so
        // wz, province, city and area are always present before the confirmation dialog.
        resolveAddress();
    }

    /**
     * 解析地址
     */
    private void resolveAddress() {
        // 看有没有网
        if (NetworkUtils.isNetworkAvailable(getApplicationContext()) == false) {
            // Nothing else would close the progress dialog opened by submitLocation, so it is
            // closed here before returning.
            dismissProgressDialog();
            ToastUtils.show(getApplicationContext(),
                    com.hyphenate.easeui.R.string.network_unavailable);
            return;
        }
        // The reverse-geocoded result comes back through the listener below.
        CacheUtils.reverseGeocodeBdLocation(bdLocation,
                new OnGetGeoCoderResultListener() {

                    @Override
                    public void onGetReverseGeoCodeResult(
                            ReverseGeoCodeResult result) {
                        // Goes on only for a non-null result with NO_ERROR; otherwise the chain
                        // stops with a toast and the user must tap search again.
                        if (result != null
                                && result.error == SearchResult.ERRORNO.NO_ERROR) {
                            // Stores the formatted address on bdLocation, where isInKqArea later
                            // reads it for field-work mode.
                            bdLocation.setAddrStr(result.getAddress());
                            // wz is the address followed by at most three POI names,
                            // comma-separated. Example: address A with POIs P1 to P5 gives
                            // "A,P1,P2,P3".
                            StringBuilder sb = new StringBuilder(
                                    result.getAddress());
                            List<PoiInfo> poiInfos = result.getPoiList();
                            if (poiInfos != null && poiInfos.isEmpty() == false) {
                                int i = 0;
                                for (PoiInfo pi : poiInfos) {
                                    sb.append(',');
                                    sb.append(pi.name);
                                    i++;
                                    // i counts the names appended, so the loop stops after the
                                    // third.
                                    if (i == 3) {
                                        break;
                                    }
                                }
                            }
                            requestParams.put("wz", sb.toString());
                            requestParams.put("province", result
                                    .getAddressDetail().province);
                            requestParams.put("city",
                                    result.getAddressDetail().city);
                            requestParams.put("area",
                                    result.getAddressDetail().district);
                            // Reached only after a successful geocode, with the address fields
                            // already in requestParams.
                            confirmSubmit();
                        } else {
                            // 解析位置失败
                            dismissProgressDialog();
                            ToastUtils.show(getApplicationContext(),
                                    "解析位置失败，请重试！");
                        }
                    }

                    @Override
                    public void onGetGeoCodeResult(GeoCodeResult arg0) {
                    }
                });

    }

    /**
     * 将所有选中到的照片都附加到http请求中
     */
    private void attachImages() {
        // Each existing file is attached under ImgPath plus its imageList index. A missing file
        // skips its key, so numbering can have gaps: three entries with the second file gone give
        // ImgPath0 and ImgPath2. The MIME type is always image/jpeg.
        if (imageList != null) {
            for (int i = 0; i < imageList.size(); i++) {
                String key = imageList.get(i).getLocalPath();
                File file = new File(key);
                if (file.exists()) {
                    try {
                        requestParams.put("ImgPath" + i, file, "image/jpeg");
                    } catch (FileNotFoundException e) {
                        // Existence was checked just before, so this exception only logs and the
                        // image is left out.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 定位是否在考勤区域
     */
    private boolean isInKqArea(String locationAddress) {
        // bdyj picks the match level for each area: 1 province, 2 city, 3 area. The value is
        // matched as a substring of the geocoded address, and the first hit returns true; other
        // bdyj values never match. The address must already be set by resolveAddress.
        for (AddressVo addr : kqData.getKqqy()) {
            switch (addr.getBdyj()) {
                case 1:
                    if (locationAddress.contains(addr.getProvince())) {
                        return true;
                    }
                    break;
                case 2:
                    if (locationAddress.contains(addr.getCity())) {
                        return true;
                    }
                    break;
                case 3:
                    if (locationAddress.contains(addr.getArea())) {
                        return true;
                    }
                    break;
            }
        }
        // Reached when the area list is empty or no entry matched.
        return false;
    }

    /**
     * 计算坐标点距离值(单位：米)
     */
    private String calcDistance() {
        // Requires targetLatLng, which is set only in map mode by addLocationMarker, and a
        // non-null bdLocation.
        LatLng currentLatLng = new LatLng(bdLocation.getLatitude(),
                bdLocation.getLongitude());
        // DistanceUtil returns meters, formatted to two decimals: 123.456 becomes "123.46". The
        // same string is shown to the user and sent as warp.
        String distanceText = String.format("%.2f",
                DistanceUtil.getDistance(targetLatLng, currentLatLng));
        LogUtils.logError("WorkKQAddActivity", distanceText);
        return distanceText;
    }

    /**
     * Checks the network again, since time may have passed during geocoding. It then shows the
     * HTML confirmation; building that message also writes the mode-specific parameters, so it
     * must run before checkAttendanceAllowed sends requestParams.
     */
    public void confirmSubmit() {
        // 看有没有网
        if (NetworkUtils.isNetworkAvailable(getApplicationContext()) == false) {
            dismissProgressDialog();
            ToastUtils.show(getApplicationContext(),
                    com.hyphenate.easeui.R.string.network_unavailable);
            return;
        }
        // The progress dialog is closed before the confirmation dialog opens.
        dismissProgressDialog();
        // 提交之前，给用户温馨提示
        showDialog(buildConfirmMessage(), new MyDialog.MyDialogListener() {

            @Override
            public void onClickListener() {
                // Only confirming the dialog moves the chain on to the server check.
                checkAttendanceAllowed();
            }
        });
    }

    /**
     * Asks the server whether attendance is allowed now, sending the whole requestParams by GET.
     * The plain-text reply decides the next step: "true" posts, "false" shows a blocking message
     * that exits on confirm, and anything else shows a busy toast.
     */
    protected void checkAttendanceAllowed() {
        showProgressDialog("正在检查设置...");
        // The endpoint path comes from a string resource added to a fixed base address.
        NetworkUtils.getHttpClient().get(
                "https://www.attendance-host.example/oa" + getString(R.string.checkKq),
                requestParams, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        dismissProgressDialog();
                        try {
                            // The comparisons below are exact, so a reply such as "true\n" falls
                            // into the busy branch.
                            String result = new String(responseBody, "UTF-8");
                            // 处理请求结果
                            if ("true".equals(result)) {
                                // 能进行考勤
                                postAttendance();
                            } else if ("false".equals(result)) {
                                // showMessage closes the activity once the user confirms.
                                showMessage("您已经考勤或者该时段不允许考勤！如有疑问请咨询管理员");
                            } else {
                                ToastUtils.show(getApplicationContext(),
                                        "服务器忙！");
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // Network or HTTP errors end the chain here; the parameters stay filled
                        // for another attempt.
                        dismissProgressDialog();
                        ToastUtils.show(getApplicationContext(), "考勤失败！");
                    }
                });
    }

    /**
     * Returns the HTML text for the confirmation dialog and, as a side effect, adds the
     * mode-specific fields. Mode 1 adds warp. Mode 2 adds bdjg (1 when inside an area, else 0) and
     * kqqy, the allowed addresses comma-joined: addresses A and B give "A,B". Red font tags are
     * rendered by showDialog through Html.fromHtml.
     */
    private String buildConfirmMessage() {
        // Stays empty when wzlx is not 0, 1 or 2, and the dialog then shows no text.
        String result = "";
        switch (kqData.getWzlx()) {
            case 0:// 拍照记录
                result = String
                        .format("您将上传<font color ='red'>%d</font>张照片，确定提交吗？",
                                imageList != null ? imageList.size() : 0);
                break;
            case 1:// 地图标点记录
                // 计算坐标点距离值(单位：米)
                String warp = calcDistance();

                // Sent in meters, as the same string shown in the message.
                requestParams.put("warp", warp);
                result = String
                        .format("您将上传<font color ='red'>%d</font>张照片，与考勤点相差<font color ='red'>%s</font>米，确定提交吗？",
                                imageList != null ? imageList.size() : 0, warp);
                break;
            case 2:// 外勤记录
                // 判断定位是否在考勤区域
                int inKqArea = isInKqArea(bdLocation.getAddrStr()) ? 1 : 0;
                requestParams.put("bdjg", inKqArea);
                StringBuilder allowAddr = new StringBuilder();
                for (AddressVo addr : kqData.getKqqy()) {
                    allowAddr.append(addr.getAddr());
                    allowAddr.append(',');
                }
                // 去掉末尾逗号
                if (allowAddr.length() > 0) {
                    // Removes the trailing comma left by the loop; the length check covers an
                    // empty area list.
                    allowAddr.deleteCharAt(allowAddr.length() - 1);
                }
                requestParams.put("kqqy", allowAddr.toString());
                result = String
                        .format("您将上传<font color ='red'>%d</font>张照片，<font color ='red'>%s考勤区域内</font>，确定提交吗？",
                                imageList != null ? imageList.size() : 0, inKqArea == 1 ? "在" : "不在");
                break;
        }
        return result;
    }

    /**
     * Final upload of requestParams by POST. onStart and onFinish open and close the progress
     * dialog around the request. A reply that contains "success" sets RESULT_OK, deletes the local
     * photos and closes the screen; any other reply keeps the user here.
     */
    private void postAttendance() {
        NetworkUtils.getHttpClient().post(
                "https://www.attendance-host.example/oa" + getString(R.string.kaoqin),
                requestParams, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Runs when the request starts, so the dialog covers the whole upload.
                        showProgressDialog("正在提交数据...");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish follows both success and failure, so the dialog is closed on
                        // either path.
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1,
                                          byte[] responseBody) {
                        try {
                            String result = new String(responseBody, "UTF-8");
                            // 处理请求结果
                            if (result.contains("success")) {
                                ToastUtils.show(getApplicationContext(), "考勤成功！");
                                setResult(RESULT_OK);
                                // The photos have been sent by this point, so their local files
                                // are removed before leaving.
                                deleteImageFiles();
                                onSubmitDone();
                                exitActivity();
                            } else {
                                ToastUtils.show(getApplicationContext(), "考勤失败！");
                            }

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1,
                                          byte[] responseBody, Throwable error) {
                        // The throwable's message is logged and also added to the toast.
                        LogUtils.logError("WorkKQAddActivity", error.getMessage());
                        ToastUtils.show(getApplicationContext(), "考勤失败！" + error.getMessage());
                    }
                });

    }

    /**
     * Called after a successful upload, just before exitActivity.
     */
    private void onSubmitDone() {
    }

    /**
     * Skips entries with an empty path and leaves imageList itself unchanged.
     */
    protected void deleteImageFiles() {
        // 删除本地的照片文件
        if (imageList != null && imageList.isEmpty() == false) {
            for (ImageVo file : imageList) {
                if (TextUtils.isEmpty(file.getLocalPath()) == false) {
                    File fs = new File(file.getLocalPath());
                    if (fs.exists()) {
                        fs.delete();
                    }
                }
            }
        }
    }

    /**
     * Renders message as HTML in a 20sp text view; listener runs when the dialog is confirmed.
     */
    private void showDialog(String message, MyDialog.MyDialogListener listener) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setText(Html.fromHtml(message));
        textView.setTextSize(20);
        MyDialog dialog = new MyDialog(context, "提示", textView, listener);
        dialog.show();
    }

    /**
     * 顶部的返回按钮操作
     */
    @Override
    public void back(View view) {
        // Leaves without deleting photos, unlike onBackPressed.
        exitActivity();
    }

    /**
     * Sets up the map, registers this activity for location results, then loads the attendance
     * settings for the login name. The reply decides whether the photo area, the target marker and
     * locating start.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void initLogic() {
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        // 设置地图类型为普通地图
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 注册定位事件
        LocationService.getInstance(getApplicationContext()).registerCallback(
                (LocationCallback) this);
        // A separate local object for this settings request; the field used for submission is not
        // touched.
        RequestParams requestParams = new RequestParams();
        requestParams.put("sjhm", BaseApplication.getInstance().getLoginName());
        requestData(new RequestVo(getString(R.string.getKqCs), requestParams, new KqDataParser()),
                new DataCallback() {

                    // A state of 1 accepts the parsed data; any other state keeps the previous
                    // kqData, which is null on first load. The settings are treated as unset when
                    // wzlx and kqcs are both 0.
                    public void handleKqData(KqData data, int state) {
                        if (state == 1) {
                            kqData = data;
                        }
                        // 判断设置
                        if (kqData == null) {
                            // Only a toast; the photo area stays hidden and no locating starts.
                            ToastUtils.show(getApplicationContext(),
                                    "获取考勤类型失败！");
                        } else if (kqData.getWzlx() == 0
                                && kqData.getKqcs() == 0) {
                            // A blocking message whose confirmation exits the screen.
                            dismissProgressDialog();
                            showMessage("请通知管理员设置考勤后考勤");
                        } else {
                            // 界面下移
                            showTakePicView();
                            // 添加位置
                            addLocationMarker();
                            // 开始定位
                            startLocating();
                        }
                    }

                    @Override
                    public void processData(Object result, int state) {
                        // The parser's result is cast straight to KqData.
                        handleKqData((KqData) result, state);
                    }
                }, true, "正在加载数据...");
    }

    /**
     * Plain-text dialog whose confirm handler exits the activity; used for final, blocking
     * outcomes.
     */
    public void showMessage(String message) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setText(message);
        textView.setTextSize(20);
        MyDialog dialog = new MyDialog(context, "提示", textView, false,
                new MyDialog.MyDialogListener() {

                    @Override
                    public void onClickListener() {
                        exitActivity();
                    }
                });
        dialog.show();
    }

    /**
     * Only map mode (wzlx 1) sets targetLatLng and draws the target marker, which is why
     * calcDistance is reached only in that mode.
     */
    private void addLocationMarker() {
        if (kqData.getWzlx() == 1) {
            // 在地图上标出考勤定位点
            targetLatLng = new LatLng(kqData.getLatitude(),
                    kqData.getLongitude());
            BitmapDescriptor descriptor = BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_marka);
            // 构建MarkerOption，用于在地图上添加Marker
            MarkerOptions option = new MarkerOptions().position(targetLatLng)
                    .icon(descriptor);
            // 在地图上添加Marker，并显示
            baiduMap.addOverlay(option);
        }
    }

    /**
     * Unregisters the location callback so fixes stop reaching a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        LocationService.getInstance(getApplicationContext()).unregisterCallback(this);
    }

    /**
     * Wires the clicks after initListeners has found the views.
     */
    @Override
    protected void loadData() {
        // 拍照记录
        takePhotoButton.setOnClickListener(this);
        // 搜索
        searchButton.setOnClickListener(this);
        // 定位当前地址
        requestLocationView.setOnClickListener(this);
    }

    /**
     * Looks up all views and builds the three-slot photoViews array; it must run before loadData
     * and initLogic, which use these fields.
     */
    @Override
    protected void initListeners() {
        takePicLayout = (LinearLayout) findViewById(R.id.takePic_ll);
        optionMsgView = (TextView) findViewById(R.id.option_msg_tv);
        photoViews = new ImageView[3];
        photoViews[0] = (ImageView) findViewById(R.id.photo_1);
        photoViews[1] = (ImageView) findViewById(R.id.photo_2);
        photoViews[2] = (ImageView) findViewById(R.id.photo_3);
        takePhotoButton = (ImageButton) findViewById(R.id.take_photo);
        mapView = (MapView) findViewById(R.id.bmapView);
        requestLocationView = (ImageView) findViewById(R.id.requestLocation_iv);
        searchButton = (Button) findViewById(R.id.search);
        titleView = (TextView) findViewById(R.id.title_tv);
        // 设置当前日期
        String today1 = DateUtils.getCurrentDate("yyyy年MM月dd日");
        String today2 = DateUtils.formatDate(new Date());
        // Two date renderings joined with no separator.
        titleView.setText(today1 + today2);
    }

    /**
     * Called only after usable settings have loaded.
     */
    public void showTakePicView() {
        takePicLayout.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.work_kq_add_activity_layout);
    }

    /**
     * The progress dialog stays open until onLocationResult closes it.
     */
    private void startLocating() {
        CacheUtils.pauseLocationService(getApplicationContext());
        showProgressDialog("正在确定您的位置...");
    }

    /**
     * 开始拍照
     */
    @SuppressWarnings("deprecation")
    public void takePhoto() {
        // A unique file named by the current time in milliseconds inside the photo directory. It
        // is kept in imagePath, which onSaveInstanceState preserves, so the result can still be
        // found if the activity is recreated while the camera is open.
        imagePath = DeviceUtils2.getPhotoDir(BaseApplication.getInstance()).getPath()
                + File.separator + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 存在系统相机时指定使用系统相机
        if (CameraLauncher.isVivo == false && this.getPackageManager().getLaunchIntentForPackage("com.android.camera") != null) {
            // Pins the intent to that camera package only when it is installed and
            // CameraLauncher.isVivo is false.
            intent.setPackage("com.android.camera");
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                imagePath)));
        // Request code 1 is the only case handled in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 结果码不是成功时直接返回
        if (RESULT_OK != resultCode) {
            // A cancelled capture leaves imagePath set but adds nothing.
            return;
        }
        switch (requestCode) {
            case 1:
                // 生成图片路径，直接显示
                if (!TextUtils.isEmpty(imagePath)) {
                    // Decoding runs off the main thread in PhotoLoadTask.
                    processImage(imagePath);
                }
                break;
        }

    }

    /**
     * Saves the photo paths and any pending capture path so both survive recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageList != null && imageList.isEmpty() == false) {
            String[] paths = new String[imageList.size()];
            for (int i = 0; i < imageList.size(); i++) {
                paths[i] = imageList.get(i).getLocalPath();
            }
            outState.putStringArray("imgs", paths);
        }
        if (TextUtils.isEmpty(imagePath) == false) {
            outState.putString("imgPath", imagePath);
        }
    }

    /**
     * Rebuilds imageList from the saved paths and redraws the thumbnails through ImageLoader from
     * file URIs instead of decoded bitmaps. The loop shares photoIndex and photoSize with
     * showPhoto.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState == null) {
            return;
        }
        boolean hasImg = savedInstanceState.containsKey("imgs");
        if (savedInstanceState.containsKey("imgPath")) {
            imagePath = savedInstanceState.getString("imgPath");
        }
        if (hasImg) {
            String[] paths = savedInstanceState.getStringArray("imgs");
            if (imageList == null) {
                imageList = new ArrayList<>();
            }
            for (int i = 0; i < paths.length; i++) {
                // Each listener captures its own final path, so each thumbnail opens its own
                // photo.
                final String path = paths[i];
                ImageVo si = new ImageVo();
                si.setLocalPath(path);
                this.imageList.add(si);
                if (photoViews[photoIndex] != null) {
                    if (photoSize == 0) {
                        int w = photoViews[photoIndex].getWidth();
                        int h = photoViews[photoIndex].getHeight();
                        // 显示方形照片，取最小边
                        if (w > h) {
                            photoSize = h;
                        } else {
                            photoSize = w;
                        }
                    }
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            photoSize, photoSize);
                    layoutParams.setMargins(8, 8, 8, 8);
                    photoViews[photoIndex].setLayoutParams(layoutParams);
                    // 设置图片背景
                    photoViews[photoIndex]
                            .setBackgroundResource(R.drawable.recommanded_album_unit);
                    ImageLoader.getInstance().displayImage("file:///" + path,
                            photoViews[photoIndex]);
                    // 为图片添加放大查看
                    photoViews[photoIndex]
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    ArrayList<String> imageUrls = new ArrayList<>();
                                    imageUrls.add(path);
                                    // Opens the viewer on a one-item list at index 0, flagged as a
                                    // local file.
                                    startActivity(new Intent(context, ImageDetailActivity.class)
                                            .putStringArrayListExtra("imgs", imageUrls)
                                            .putExtra("extra_image", 0)
                                            .putExtra("isLocal", true));
                                }
                            });

                    // Advances to the next free slot, as showPhoto does.
                    photoIndex++;
                }
            }
        }
    }

    /**
     * The dialog opened here is closed in showPhoto once decoding finishes.
     */
    public void processImage(String localPath) {
        showProgressDialog("正在处理图片...");
        new PhotoLoadTask().execute(localPath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        mapView.onPause();
    }

    /**
     * Pushes accuracy, direction and coordinates to the map's my-location layer in NORMAL mode;
     * the null icon argument keeps the default marker.
     */
    private void updateMyLocation() {
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(bdLocation.getRadius())
                // 此处设置获取到的方向信息，顺时针0-360
                .direction(bdLocation.getDirection())
                .latitude(bdLocation.getLatitude())
                .longitude(bdLocation.getLongitude()).build();
        baiduMap.setMyLocationData(locData);
        // 使用默认的图标
        MyLocationConfiguration.LocationMode mCurrentMode;
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        MyLocationConfiguration config = new MyLocationConfiguration(
                mCurrentMode, true, null);
        baiduMap.setMyLocationConfigeration(config);
    }

    /**
     * Closes the locating dialog even when location is null; a null fix leaves bdLocation and the
     * map unchanged.
     */
    @Override
    public void onLocationResult(Location location) {
        dismissProgressDialog();
        if (location != null) {
            // Later steps of the submission read this wrapped fix.
            bdLocation = new BDLocation(location);
            updateMyLocation();
            // 获取经纬度
            LatLng point = new LatLng(location.getLatitude(),
                    location.getLongitude());
            // Map mode shows the distance to the target; every other mode, or settings not yet
            // loaded, shows a plain label.
            String msg = kqData != null && kqData.getWzlx() == 1 ? String.format("偏差%s米",
                    calcDistance()) : "我的位置";
            // create InfoWindow
            Button button = new Button(getApplicationContext());
            button.setText(msg);
            button.setTextColor(getResources().getColor(R.color.white));
            button.setBackgroundResource(R.drawable.popup);
            InfoWindow mInfoWindow = new InfoWindow(button, point,
                    -30);
            // 显示InfoWindow
            baiduMap.showInfoWindow(mInfoWindow);
            // 第一次定位时更新中心点及缩放等级
            MapStatus.Builder builder = new MapStatus.Builder();
            // The target is set on every fix, but the map status is applied only while needZoom is
            // true, so later fixes do not move the camera.
            builder.target(point);
            if (needZoom) {
                builder.zoom(17f);
                MapStatusUpdate mapStatus = MapStatusUpdateFactory
                        .newMapStatus(builder.build());
                baiduMap.animateMapStatus(mapStatus);
                needZoom = false;
            }
        }
    }

    /**
     * 处理图片
     */
    public class PhotoLoadTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Set in decodeBitmap on the background thread and read in showPhoto on the main thread
         * after AsyncTask hands over the result.
         */
        private String localPath = "";

        @Override
        protected Bitmap doInBackground(String... arg0) {
            // Runs on a background thread.
            return decodeBitmap(arg0);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread, where views may be touched.
            showPhoto(result);
        }

        /**
         * The path is added to imageList even when decoding fails, so the file is still attached
         * and deleted later. The thumbnail and photoIndex advance only for a usable bitmap, so
         * that slot stays free.
         */
        protected void showPhoto(Bitmap result) {
            dismissProgressDialog();
            if (imageList == null) {
                imageList = new ArrayList<>();
            }
            // 处理图片
            ImageVo si = new ImageVo();
            si.setLocalPath(localPath);
            imageList.add(si);
            if (photoViews[photoIndex] != null) {
                // A null or recycled bitmap leaves the slot empty.
                if (result != null && result.isRecycled() == false) {
                    if (photoSize == 0) {
                        int w = photoViews[photoIndex].getWidth();
                        int h = photoViews[photoIndex].getHeight();
                        // 显示方形照片，取最小边
                        if (w > h) {
                            photoSize = h;
                        } else {
                            photoSize = w;
                        }
                    }
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(photoSize, photoSize);
                    layoutParams.setMargins(8, 8, 8, 8);
                    photoViews[photoIndex].setLayoutParams(layoutParams);
                    // 设置图片
                    photoViews[photoIndex].setImageBitmap(result);
                    // 设置图片背景
                    photoViews[photoIndex]
                            .setBackgroundResource(R.drawable.recommanded_album_unit);
                    // 为图片添加放大查看
                    photoViews[photoIndex]
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    ArrayList<String> imageUrls = new ArrayList<>();
                                    imageUrls.add(localPath);
                                    startActivity(new Intent(context, ImageDetailActivity.class)
                                            .putStringArrayListExtra("imgs", imageUrls)
                                            .putExtra("extra_image", 0)
                                            .putExtra("isLocal", true));
                                }
                            });
                    // Moves on to the next slot; onClick refuses more photos once this reaches 3.
                    photoIndex++;
                }
            }
        }

        /**
         * Stores the path for showPhoto before decoding, so the path is available even when
         * decoding returns null.
         */
        protected Bitmap decodeBitmap(String... params) {
            localPath = params[0];
            return BitmapUtil.decodeFile(localPath);
        }
    }
}

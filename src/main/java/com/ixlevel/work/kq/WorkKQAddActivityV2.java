/*
 * Runs an attendance check-in screen: it loads the user's attendance rules, waits for a location
 * fix, resolves a readable address, lets the user attach up to three watermarked photos, then asks
 * the server whether check-in is allowed before posting the record. loadKqData fills kqData and,
 * once rules are valid, calls startLocate; onLocationChanged then shows the address, taken either
 * from the fix itself or from reverseGeocode. submit validates state and builds requestParams,
 * confirmSubmit and buildConfirmMessage add rule-specific fields and ask for confirmation, and
 * checkAttendanceAllowed gates submitAttendance. The fields location, reverseGeoResult, kqData,
 * imagePaths, requestParams and the address view's tag are shared by these steps, so the order in
 * which they run matters.
 */
package com.ixlevel.work.kq;

import android.content.Intent;
import android.location.Location;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.AttendanceUtils;
import com.ixlevel.utils.CacheUtils;
import com.ixlevel.utils.CameraLauncher;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.DeviceUtils;
import com.ixlevel.utils.ImageCompressAddTimeWaterHandler;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.TimestampUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.LEDView;
import com.ixlevel.widget.MyDialog;
import com.ixlevel.widget.MyDialog.MyDialogListener;
import com.ixlevel.work.kq.parser.KqDataParser;
import com.ixlevel.work.kq.domain.AddressVo;
import com.ixlevel.work.kq.domain.KqData;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xjh.location.LocationService;
import com.xjh.location.callback.LocationCallback;
import com.xjh.location.bean.LocationParameter;
import com.xjh.location.utils.LocationParameterUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;

/**
 * Implements LocationCallback so that LocationService, registered in initViews and unregistered in
 * onDestroy, delivers fixes to onLocationChanged.
 */
public class WorkKQAddActivityV2 extends BaseActivity implements LocationCallback{
    
    /**
     * Latest fix from onLocationChanged; it is stored even when the screen is finishing or not
     * waiting for a fix, and submit refuses to continue while it is null.
     */
    private Location location;
    
    /**
     * Set only by a successful reverse geocode; used as the fallback source of address, province,
     * city and district when the fix carries no detail address.
     */
    private ReverseGeoCodeResult reverseGeoResult;
    /**
     * Time of the last accepted refresh click, used for the 2000 ms debounce in onClick.
     */
    private long lastClickTime = 0; 
    /**
     * Path returned by the most recent camera result; handleImage compresses it into the current
     * slot.
     */
    private String imagePath;
    /**
     * Slot that the next compressed photo will fill; it is set before pickPhoto and read only when
     * compression finishes.
     */
    private int currentImageIndex = 0;// 当前选择的是第几张照片
    /**
     * Suffix appended to the displayed address, filled only for position type 1; it is reset to
     * empty on every processed fix.
     */
    private String distanceText = "";
    
    private ImageButton delButton1;
    private ImageButton delButton2;
    private ImageButton delButton3;
    private LinearLayout remarkLayout;
    private EditText contentEditText;
    private TextView titleTextView;
    private Button sendButton;
    private Button photoButton;
    private ImageButton updateButton;
    private ImageView[] imageViews;
    private LEDView dateView;
    private TextView addressTextView;
    private TextView longitudeTextView;
    private TextView latitudeTextView;
    /**
     * Built fresh by submit, extended by buildConfirmMessage with warp or bdjg/kqqy, and posted
     * as-is by submitAttendance.
     */
    private RequestParams requestParams;
    
    /**
     * Set only for position type 1 by updateCenterPoint; calculateDistance measures from it.
     */
    private LatLng centerLatLng;
    
    /**
     * Attendance rules; null until a load reports type 1, and a later failed load does not clear
     * it.
     */
    private KqData kqData;
    
    /**
     * Lets submit avoid starting a second rule request while one is still pending.
     */
    private boolean loading = false;// 正在加载考勤规则
    /**
     * Gate so that only the first fix after startLocate updates the screen; it starts true so the
     * first fix after creation is handled.
     */
    private boolean needLocate = true;
    
    /**
     * Three slots that match imageViews by index; a null or empty entry means the slot is empty,
     * and the files are deleted on clear, success, error dialog or back.
     */
    private String[] imagePaths = new String[3];// 照片地址
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_photo:
            // Scans for the first empty slot, e.g. with slots 0 and 2 filled the index stops at 1;
            // with all three filled it reaches 3 and no camera is launched.
            currentImageIndex = 0;
            while (currentImageIndex < 3 && !TextUtils.isEmpty(imagePaths[currentImageIndex])) {
                currentImageIndex++;
            }
            if (currentImageIndex == 3) {
                ToastUtils.show(getApplicationContext(), "最多只能上传3张照片");
            } else {
                pickPhoto();
            }
            break;
        case R.id.del_img1:
            // Deleting also resets the image's listener to this activity, replacing the viewer
            // listener set in handleImage, so tapping the empty slot opens the camera again.
            delButton1.setVisibility(View.GONE);
            clearImage(0);
            imageViews[0].setOnClickListener(this);
            break;
        case R.id.del_img2:
            delButton2.setVisibility(View.GONE);
            clearImage(1);
            imageViews[1].setOnClickListener(this);
            break;
        case R.id.del_img3:
            delButton3.setVisibility(View.GONE);
            clearImage(2);
            imageViews[2].setOnClickListener(this);
            break;
        case R.id.imageView1:
            // A tap routed here retakes the photo for that slot; the compressed result overwrites
            // the slot's path.
            currentImageIndex = 0;
            pickPhoto();
            break;
        case R.id.imageView2:
            currentImageIndex = 1;
            pickPhoto();
            break;
        case R.id.imageView3:
            currentImageIndex = 2;
            pickPhoto();
            break;
        case R.id.iv_update:
            // Retries the rule load when no rules are loaded; this happens before the debounce, so
            // it runs even on rapid repeated clicks.
            if (kqData == null) {
                loadKqData();
            }
            
            // A click within 2000 ms of the last accepted one, e.g. 1500 ms later, is ignored;
            // lastClickTime moves only on accepted clicks.
            long now = System.currentTimeMillis();
            // 防止连续点击
            if (now - lastClickTime < 2000) {
                return;
            } else {
                lastClickTime = now;
            }
            showProgressDialog("正在更新位置...");
            startLocate();
            break;
        case R.id.btn_send:
            submit();
            break;
        default:
            break;
        }
    }
    
    // 清除现有图片
    private void clearImage(int i) {
        // Deletes the slot's file if present, restores the placeholder (slot 0 uses a different
        // drawable from slots 1 and 2) and nulls the path so the slot counts as empty in photo
        // counts and in the btn_photo scan.
        String path = imagePaths[i];
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
        if (i == 0) {
            imageViews[i].setBackgroundResource(R.drawable.btn_zipai);
        } else {
            imageViews[i].setBackgroundResource(R.drawable.btn_pz_zw_style);
        }
        imageViews[i].setImageBitmap(null);
        imagePaths[i] = null;
    }
    
    /**
     * Checks rules, fix, address and remark in that order, returning at the first failure before
     * any network call, then fills requestParams and hands off to confirmSubmit.
     */
    private void submit() {
        // Without rules this attempt is abandoned, and a load is started unless one is already
        // running; the user must press send again.
        if (kqData == null) {
            if (!loading) {
                loadKqData();
            }
            dismissProgressDialog();
            ToastUtils.show(getApplicationContext(), "获取考勤规则失败！请稍后重试！");
            return;
        }
        if (location == null) {
            dismissProgressDialog();
            addressTextView.setText("获取位置失败，请点击右边按钮手动刷新确认后提交");
            ToastUtils.show(getApplicationContext(), "获取位置失败,请手动刷新确认位置后提交！");
            return;
        }
        LocationParameter locationParameter = LocationParameterUtils.parseLocation(location);
        // An address exists when either the fix has a detail address or a reverse geocode has
        // succeeded; the province lookup below relies on one of the two being present.
        if (TextUtils.isEmpty(locationParameter.getDetailAddress()) && reverseGeoResult == null) {
            dismissProgressDialog();
            addressTextView.setText("获取详细地址失败，请点击右边按钮手动刷新");
            ToastUtils.show(getApplicationContext(), "详细地址获取失败...");
            return;
        }
        
        String remarkContent = contentEditText.getText().toString().trim();
        
        // A new RequestParams per attempt drops the warp, bdjg or kqqy fields that an earlier
        // confirmation may have added.
        requestParams = new RequestParams();
        // The remark is required only when the rules made the remark layout visible in
        // handleKqData.
        if (remarkLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(remarkContent)) {
                ToastUtils.show(getApplicationContext(), "日志内容不能为空！");
                return;
            }
            requestParams.put("rz", remarkContent);
        }
        
        requestParams.put("sjhm", BaseApplication.getInstance().getLoginName());
        requestParams.put("imei", DeviceUtils.getImei(getApplicationContext()));
        requestParams.put("dwlx", location.getProvider());
        requestParams.put("longitude", location.getLongitude());
        requestParams.put("latitude", location.getLatitude());
        requestParams.put("wzlx", kqData.getWzlx());
        // Attaches existing photo files and photoCount; see addPhotoParams.
        addPhotoParams();
        
        // The tag holds the address text without the distance suffix, set by onLocationChanged or
        // reverseGeocode; null means no address has been shown yet.
        Object tag = addressTextView.getTag();
        if (tag == null) {
            ToastUtils.show(getApplicationContext(), "详细地址不能为空！");
            return;
        }
        requestParams.put("wz", tag.toString());
        // Region fields come from the same source that satisfied the address check: the fix's
        // parsed parameters when they have a detail address, otherwise reverseGeoResult.
        if (!TextUtils.isEmpty(locationParameter.getDetailAddress())) {
            requestParams.put("province", locationParameter.getProvince());
            requestParams.put("city", locationParameter.getCity());
            requestParams.put("area", locationParameter.getDistrict());
        } else {
            requestParams.put("province", reverseGeoResult.getAddressDetail().province);
            requestParams.put("city", reverseGeoResult.getAddressDetail().city);
            requestParams.put("area", reverseGeoResult.getAddressDetail().district);
        }
        // 初次检测是否允许考勤
        confirmSubmit();
    }
    
    /**
     * Stops on no network; otherwise shows the confirmation, and only the user's confirm moves on
     * to the server-side check.
     */
    public void confirmSubmit() {
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            dismissProgressDialog();
            ToastUtils.show(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
            return;
        }
        
        dismissProgressDialog();
        
        // Besides the text, buildConfirmMessage writes rule fields into requestParams, so it must
        // run after submit has created them; a null result, from a missing photo file, makes
        // showMessageDialog show an error toast instead of a dialog.
        String confirmMessage = buildConfirmMessage();
        showMessageDialog(confirmMessage, new MyDialogListener() {
            
            @Override
            public void onClickListener() {
                checkAttendanceAllowed();
            }
            
        });
    }
    
    protected void checkAttendanceAllowed() {
        // Non-cancelable progress, so the user cannot trigger another action while the permission
        // check is pending.
        showProgressDialog("正在检查设置...");
        progressDialog.setCancelable(false);
        AsyncHttpClient client = NetworkUtils.createHttpClient();
        RequestParams params = new RequestParams();
        params.put("sjhm", BaseApplication.getInstance().getLoginName());
        // Only the login name is sent; the endpoint path comes from a string resource.
        client.get("http://www.oa-server.example/oa" + getString(R.string.get_can_kq), params, new AsyncHttpResponseHandler() {
            
            // The body is compared exactly as plain text: "true" goes on to submitAttendance, the
            // three known false codes show a dialog that closes the screen, and any other text
            // only shows a toast, leaving the form for a retry.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json;
                try {
                    json = new String(responseBody, "UTF-8");
                    dismissProgressDialog();
                    if ("true".equals(json)) {// 允许考勤配置
                        submitAttendance();
                    } else if ("false".equals(json)) {// 不允许考勤配置
                        showErrorDialog("您已经考勤或者该时段不允许考勤！如有疑问请咨询管理员");
                    } else if ("false_kqDuration".equals(json)) {// 短时间内连续考勤
                        showErrorDialog("请不要在短时间内连续考勤！");
                    } else if ("false_notFixedIP".equals(json)) {// IP地址与服务器不匹配
                        showErrorDialog("您的IP地址与服务器不匹配，请确保您已经连接至指定网络！");
                    }
                    else {// 服务器忙
                        dismissProgressDialog();
                        ToastUtils.show(getApplicationContext(), "服务器忙！");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dismissProgressDialog();
                ToastUtils.show(getApplicationContext(), "考勤失败！");
            }
        });
    }
    
    private void submitAttendance() {
        // Zero retries with a 35000 ms timeout, so a slow post is not resent automatically by the
        // client.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setMaxRetriesAndTimeout(0, 35000);
        RequestParams params = requestParams;
        client.post("https://www.oa-server.example/oa" + getString(R.string.kaoqin), params, new AsyncHttpResponseHandler() {
            
            // onStart shows a non-cancelable progress dialog and onFinish dismisses it after
            // either success or failure.
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog("正在提交数据...");
                progressDialog.setCancelable(false);
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }
            
            // Success is any body containing "success": the result is set, the photos are deleted,
            // the time is recorded and the screen closes; "false_kqDuration" shows the closing
            // dialog, and anything else leaves the form for another try.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "UTF-8");
                    if (result.contains("success")) {
                        ToastUtils.show(getApplicationContext(), "考勤成功！");
                        setResult(RESULT_OK);
                        deleteImageFiles();
                        // 以服务器时间记录本次考勤时间
                        syncServerTime(headers);
                        exitActivity();
                    } else if (result.equals("false_kqDuration")) {
                        showErrorDialog("请不要在短时间内连续考勤！");
                    } else {
                        ToastUtils.show(getApplicationContext(), "考勤失败！");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            
            // Failure shows the status code and error text but keeps the form and photos, so the
            // user can resubmit.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogUtils.logError("WorkKQAddActivityV2", error.getMessage());
                ToastUtils.show(getApplicationContext(), "考勤失败！" + statusCode + error.getMessage());
            }
        });
    }

    // 以服务器时间记录最后考勤时间，并记录考勤类型
    protected void syncServerTime(Header[] headers) {
        // Defaults to the device clock and is replaced by the HTTP Date header when present and
        // parseable; the header uses the RFC 1123 pattern, parsed in US locale and GMT.
        long dateTime = System.currentTimeMillis();
        if (headers != null) {
            for (Header header : headers) {
                // The name match is case-sensitive, and the loop stops at the first Date header
                // even if parsing it fails.
                if ("Date".equals(header.getName())) {
                    String value = header.getValue();
                    SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    try {
                        Date date = sdf.parse(value);
                        dateTime = date.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        AttendanceUtils.setLastKqDateTime(getApplicationContext(), dateTime);
        // The send button text, which handleKqData set from kqlx, is stored as the last attendance
        // type.
        AttendanceUtils.setLastKqType(getApplicationContext(), sendButton.getText().toString().trim());
    }
    
    /**
     * Deletes the files only; imagePaths keeps its entries, so callers use it right before the
     * screen exits.
     */
    protected void deleteImageFiles() {
        // 删除照片
        for (String imgPath : imagePaths) {
            if (!TextUtils.isEmpty(imgPath)) {
                File file = new File(imgPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }
    
    /**
     * A null message, which buildConfirmMessage returns for a missing photo, becomes an error
     * toast; otherwise the text is rendered as HTML so the font tags show in red.
     */
    private void showMessageDialog(String message, final MyDialogListener listener) {
        if (message == null) {
            ToastUtils.show(getApplicationContext(), "系统错误！请重试！");
            return;
        }
        TextView text = new TextView(context);
        text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        text.setText(Html.fromHtml(message));
        text.setTextSize(20);

        MyDialog errorDialog = new MyDialog(context, "提示", text, listener);
        errorDialog.show();
    }

    private String buildConfirmMessage() {
        // Counts attached photos; a slot with a path whose file no longer exists makes the method
        // return null, which stops the submission.
        int count = 0;

        for (String imgPath : imagePaths) {
            if (!TextUtils.isEmpty(imgPath)) {
                File file = new File(imgPath);
                if (file.exists()) {
                    count++;
                } else {
                    return null;
                }
            }
        }

        int wzlx = kqData.getWzlx();
        String message = null;
        // Position type 1 reports the distance to the center point, type 2 reports whether the
        // address is inside an allowed area, and any other type reports only the photo count.
        switch (wzlx) {
        case 1:
            // The formatted distance is both sent as warp and shown, e.g. two photos and a
            // distance of 123.456 give "2" and "123.46".
            String warp = calculateDistance();
            requestParams.put("warp", warp);
            message = String.format("您将上传<font color ='red'>%d</font>张照片，与考勤点相差<font color ='red'>%s</font>米，确定提交吗？", count, warp);
            break;

        case 2:
            // 判断当前位置是否在考勤区域内
            LocationParameter locationParameter = LocationParameterUtils.parseLocation(location);
            // Uses the fix's detail address first and the reverse-geocoded address otherwise.
            String detailAddress = locationParameter.getDetailAddress();
            if (TextUtils.isEmpty(detailAddress)) {
                detailAddress = reverseGeoResult.getAddress();
            }
            boolean inArea = isInAttendanceArea(detailAddress);
            // bdjg is 1 when inside an allowed area and 0 when not.
            requestParams.put("bdjg", inArea ? 1 : 0);
            // Joins every area address with commas and drops the trailing one, e.g. "A,B," becomes
            // "A,B".
            StringBuilder kqQyBuilder = new StringBuilder();
            for (AddressVo vo : kqData.getKqqy()) {
                kqQyBuilder.append(vo.getAddr()).append(',');
            }
            kqQyBuilder.deleteCharAt(kqQyBuilder.length() - 1);
            requestParams.put("kqqy", kqQyBuilder.toString());
            message = String.format("您将上传<font color ='red'>%d</font>张照片，<font color ='red'>%s考勤区域内</font>，确定提交吗？", count, inArea ? "在" : "不在");
            break;
        default:
            message = String.format("您将上传<font color ='red'>%d</font>张照片，确定提交吗？", count);
            break;
        }
        return message;
    }
    
    /**
     * Each area entry's bdyj picks the match level: 1 province, 2 city, 3 area; the address
     * matches when it contains that name as a substring, the first match wins, and entries with
     * other bdyj values are skipped.
     */
    private boolean isInAttendanceArea(String detailAddress) {
        for (AddressVo vo : kqData.getKqqy()) {
            switch (vo.getBdyj()) {
            case 1:
                if (detailAddress.contains(vo.getProvince())) {
                    return true;
                }
                break;
            case 2:
                if (detailAddress.contains(vo.getCity())) {
                    return true;
                }
                break;
            case 3:
                if (detailAddress.contains(vo.getArea())) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    private void addPhotoParams() {
        // Field names keep the slot index, so with slots 0 and 2 filled the files go as ImgPath0
        // and ImgPath2 with photoCount 2; missing or unopenable files are skipped and not counted.
        int photoCount = 0;
        for (int i = 0; i < imagePaths.length; i++) {
            String path = imagePaths[i];
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    try {
                        requestParams.put("ImgPath" + i, file, "image/jpeg");
                        photoCount++;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        requestParams.put("photoCount", photoCount);
    }

    /** 选择图片 */
    public void pickPhoto() {
        // The flag is false only for slot 0; request code 0 is the one onActivityResult handles.
        CameraLauncher.startPositionCamera(this, currentImageIndex != 0, 0);
    }
    
    /**
     * Only RESULT_OK for request code 0 is handled, and the path arrives in the "path" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
        case 0:
            if (data != null) {
                imagePath = data.getStringExtra("path");
            }
            if (!TextUtils.isEmpty(imagePath)) {
                handleImage(imagePath);
            }
            break;

        default:
            break;
        }
    }

    public void handleImage(String path) {
        // Compresses the photo with a timestamp, the source path as header and the area name from
        // the current fix as footer; the result lands in the slot currentImageIndex holds when the
        // callback fires.
        showProgressDialog("正在处理图片...");
        String addr = CacheUtils.getAreaName(location);
        new ImageCompressAddTimeWaterHandler.Builder(this)
                .setTimestampEnabled(true)
                .setFooterText(addr)
                .setSourcePath(path)
                .setHeaderText(path)
                .setCallback(new ImageCompressAddTimeWaterHandler.CompressCallback() {

                    @Override
                    public void onCompressSuccess(String destPath) {
                        // Ignores results that arrive after the screen has started finishing.
                        if (isFinishing()) {
                            return;
                        }
                        dismissProgressDialog();
                        imagePaths[currentImageIndex] = destPath;
                        if (imageViews[currentImageIndex] != null) {
                            // The file scheme prefix makes ImageLoader read the compressed image
                            // from local storage; clearing the background removes the placeholder.
                            ImageLoader.getInstance().displayImage("file:///" + destPath, imageViews[currentImageIndex]);
                            imageViews[currentImageIndex].setBackgroundResource(0);

                            // Replaces the camera listener with a viewer that receives all three
                            // paths, empty slots included, and opens at the tapped view's index.
                            imageViews[currentImageIndex].setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    ArrayList<String> images = new ArrayList<String>();
                                    for (String path : imagePaths) {
                                        images.add(path);
                                    }
                                    int index = 0;
                                    switch (v.getId()) {
                                    case R.id.imageView2:
                                        index = 1;
                                        break;
                                    case R.id.imageView3:
                                        index = 2;
                                        break;
                                    case R.id.imageView1:
                                    default:
                                        index = 0;
                                        break;
                                    }
                                    startActivity(new Intent(context, ImageDetailActivity.class)
                                            .putStringArrayListExtra("imgs", images)
                                            .putExtra("extra_image", index)
                                            .putExtra("isLocal", true));
                                }
                            });
                            // Shows the delete button that matches the filled slot.
                            switch (currentImageIndex) {
                            case 0:
                                delButton1.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                delButton2.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                delButton3.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }
                })
                .applyFooter();
    }
    
    @Override
    protected void initLogic() {
        String kqDateStr = DateUtils.formatDate(DateUtils.getCurrentDate("yyyy-MM-dd"));
        titleTextView.setText(kqDateStr + "");

        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            addressTextView.setText("请检查网络连接，获取位置失败！");
            ToastUtils.show(getApplicationContext(), "请检查网络连接！");
            return;
        }
        TimestampUtils.syncTime(this, new TimestampUtils.TimeSyncListener() {

            @Override
            public void onTimeSync(long currentSysTime) {
                dateView.setSysTime(currentSysTime);
            }
        });
        loadKqData();
    }
    
    /**
     * The LED clock runs only while the screen is started and stops in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        dateView.start();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        dateView.stop();
    }
    
    // 获取考勤类型
    private void loadKqData() {
        // Marks a load as pending so submit does not start another one; the callback clears the
        // flag.
        loading = true;
        RequestParams params = new RequestParams();
        params.put("sjhm", BaseApplication.getInstance().getLoginName());

        RequestVo requestVo = new RequestVo(getString(R.string.getKqCs), params, new KqDataParser());
        requestData(requestVo, new DataCallback() {

            @Override
            public void processData(Object object, int type) {
                handleKqData((KqData) object, type);
            }

            // Only type 1 stores the parsed rules; any other type keeps the earlier kqData, and
            // the screen reports failure only when none is held.
            public void handleKqData(KqData kqData, int type) {
                loading = false;
                if (type == 1) {
                    WorkKQAddActivityV2.this.kqData = kqData;
                }
                if (WorkKQAddActivityV2.this.kqData == null) {
                    dismissProgressDialog();
                    addressTextView.setText("获取考勤类型失败，请检查网络连接或者重试！");
                    ToastUtils.show(getApplicationContext(), "获取考勤类型失败，请检查网络连接或者重试！");
                    return;
                }
                // Position type 0 together with kqcs 0 means no attendance is configured, and the
                // dialog shown then closes the screen.
                if (WorkKQAddActivityV2.this.kqData.getWzlx() == 0 && WorkKQAddActivityV2.this.kqData.getKqcs() == 0) {
                    dismissProgressDialog();
                    showErrorDialog("请通知管理员设置考勤后考勤");
                    return;
                } else {
                    String kqlx = WorkKQAddActivityV2.this.kqData.getKqlx();
                    sendButton.setVisibility(View.VISIBLE);
                    
                    // 是否填写日志
                    if (kqData.isAddRemark()) {
                        remarkLayout.setVisibility(View.VISIBLE);
                    } else {
                        remarkLayout.setVisibility(View.GONE);
                    }
                    
                    // 不允许考勤
                    if (!TextUtils.isEmpty(kqlx)) {
                        // "noKqlx" hides the send button and closes the screen through the error
                        // dialog; any other non-empty kqlx becomes the button text, which
                        // syncServerTime later stores as the attendance type.
                        if ("noKqlx".equals(kqlx)) {
                            sendButton.setVisibility(View.GONE);
                            dismissProgressDialog();
                            showErrorDialog("您已经考勤或者该时段不允许考勤！如有疑问请咨询管理员");
                            return;
                        } else {
                            sendButton.setVisibility(View.VISIBLE);
                            sendButton.setText("" + WorkKQAddActivityV2.this.kqData.getKqlx());
                        }
                    }

                    // 获取考勤中心点位置
                    updateCenterPoint();
                    // 开始定位
                    if (location == null) {
                        // Locating starts only when no fix has been stored yet.
                        startLocate();
                    }
                }
                loading = false;
            }
        }, true, "正在加载数据...");
    }

    @Override
    public void onBackPressed() {
        int count = 0;
        for (String imgPath : imagePaths) {
            if (!TextUtils.isEmpty(imgPath)) {
                count++;
            }
        }
        if (count > 0) {
            MyDialog myDialog = createMessageDialog("提示", "您填写的数据还未提交，确定退出吗？", new MyDialogListener() {

                @Override
                public void onClickListener() {
                    // File deletion runs on a separate thread while exitActivity is called right
                    // away, so leaving does not wait for it.
                    new Thread() {
                        
                        @Override
                        public void run() {
                            super.run();
                            for (String imgPath : imagePaths) {
                                if (!TextUtils.isEmpty(imgPath)) {
                                    File file = new File(imgPath);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            }
                            LogUtils.logDebug("WorkKQAddActivityV2", "删除图片完成！");
                        }
                        
                    }.start();
                    exitActivity();
                }
            });
            myDialog.show();
        } else {
            super.onBackPressed();
        }
    }
    
    /** 开始定位 */
    private void startLocate() {
        // Re-arms the gate so that the next onLocationChanged call updates the screen; the
        // progress dialog stays cancelable so the user can dismiss a slow fix.
        needLocate = true;
        CacheUtils.pauseLocationService(getApplicationContext());
        showProgressDialog("正在确定您的位置...");
        progressDialog.setCancelable(true);
    }
    
    private void updateCenterPoint() {// 获取考勤中心点的方法
        // Only position type 1 has a center point; for other types centerLatLng keeps its previous
        // value.
        if (kqData.getWzlx() == 1) {
            centerLatLng = new LatLng(kqData.getLatitude(), kqData.getLongitude());
        }
    }
    
    /**
     * The dialog is not cancelable and its only action deletes the photos and exits, so every path
     * through it ends the screen.
     */
    public void showErrorDialog(String errorMessage) {
        TextView errorText = new TextView(context);
        errorText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        errorText.setText(errorMessage);
        errorText.setTextSize(20);

        MyDialog errorDialog = new MyDialog(context, "提示", errorText, false, new MyDialogListener() {

            @Override
            public void onClickListener() {
                deleteImageFiles();
                exitActivity();
            }
        });
        errorDialog.setCancelable(false);
        errorDialog.show();
    }
    
    /**
     * Routes every control to onClick; the image views start on this listener, so tapping them
     * opens the camera until a photo replaces the listener.
     */
    @Override
    protected void loadData() {
        photoButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        delButton1.setOnClickListener(this);
        delButton2.setOnClickListener(this);
        delButton3.setOnClickListener(this);
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i].setOnClickListener(this);
        }
    }
    
    /**
     * Binds the views; the remark section starts hidden until the loaded rules ask for a remark.
     */
    @Override
    protected void initListeners() {
        titleTextView = (TextView) findViewById(R.id.title_tv);
        // 照片
        imageViews = new ImageView[3];
        imageViews[0] = (ImageView) findViewById(R.id.imageView1);
        imageViews[1] = (ImageView) findViewById(R.id.imageView2);
        imageViews[2] = (ImageView) findViewById(R.id.imageView3);
        dateView = (LEDView) findViewById(R.id.tv_date);
        addressTextView = (TextView) findViewById(R.id.tv_addr);
        longitudeTextView = (TextView) findViewById(R.id.tv_longitude);
        latitudeTextView = (TextView) findViewById(R.id.tv_latitude);
        photoButton = (Button) findViewById(R.id.btn_photo);
        sendButton = (Button) findViewById(R.id.btn_send);
        updateButton = (ImageButton) findViewById(R.id.iv_update);
        // 删除图片选项
        delButton1 = (ImageButton) findViewById(R.id.del_img1);
        delButton2 = (ImageButton) findViewById(R.id.del_img2);
        delButton3 = (ImageButton) findViewById(R.id.del_img3);
        
        contentEditText = (EditText) findViewById(R.id.content_et);
        remarkLayout = (LinearLayout) findViewById(R.id.ll_remak);
        remarkLayout.setVisibility(View.GONE);
    }
    
    /**
     * Registration here is undone in onDestroy, so location callbacks stop once the screen is
     * destroyed.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.work_kq_add_activity_layout_v2);

        LocationService.getInstance(getApplicationContext()).register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationService.getInstance(getApplicationContext()).unregister(this);
    }
    
    private String calculateDistance() {// 获取当前位置与考勤中心点的距离
        // Measures from centerLatLng to the current fix in meters with two decimals, e.g. 57.126
        // becomes "57.13"; callers invoke it only for position type 1 with a fix present.
        LatLng p2 = new LatLng(location.getLatitude(), location.getLongitude());
        double distance = DistanceUtil.getDistance(centerLatLng, p2);
        String strDistance = String.format("%.2f", distance);
        LogUtils.logError("WorkKQAddActivityV2", strDistance);
        return strDistance;
    }
    
    private void reverseGeocode() { // 反向解析位置
        // Without a network it dismisses progress and returns, leaving the address text as it was.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            dismissProgressDialog();
            ToastUtils.show(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
            return;
        }
        CacheUtils.reverseGeocodeLocation(location, new OnGetGeoCoderResultListener() {
            
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // On success the result is kept for submit, and the address is followed by up to
                // three POI names, e.g. "addr,A,B,C"; the view shows the distance suffix while the
                // tag keeps the plain address.
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    // 反地理编码查询结果回调函数
                    reverseGeoResult = result;
                    StringBuilder addr = new StringBuilder(result.getAddress());

                    List<PoiInfo> poiList = result.getPoiList();
                    if (poiList != null && !poiList.isEmpty()) {
                        int count = 0;
                        for (PoiInfo info : poiList) {
                            addr.append(',').append(info.name);
                            // Pre-increment stops the loop right after the third name is appended.
                            if (++count == 3) {
                                break;
                            }
                        }
                    }
                        addressTextView.setText(addr.toString() + distanceText);
                        addressTextView.setTag(addr.toString());
                } else {
                    // On failure the tag is left unchanged, so submit still rejects the attempt
                    // when no address was ever shown.
                    dismissProgressDialog();
                    addressTextView.setText("解析位置失败，请重试！");
                    ToastUtils.show(getApplicationContext(), "解析位置失败，请重试！");
                }
            }
            
            @Override
            public void onGetGeoCodeResult(GeoCodeResult arg0) {
            }
        });
    }
    
    @Override
    public void onLocationChanged(final Location location) {
        // The fix is stored before any check, so submit can use it even when the screen update
        // below is skipped.
        this.location = location;

        if (isFinishing()) {
            LogUtils.logError("WorkKQAddActivityV2", "考勤界面已经销毁");
            return;
        }

        // Only the first fix after startLocate passes; clearing the gate first means later fixes
        // update location silently until the refresh button is used.
        if (!needLocate) {
            return;
        }
        needLocate = false;
        dismissProgressDialog();

        // A null fix still consumes the gate, and a fix that arrives before the rules are loaded
        // is stored without updating the address.
        if (location != null) {// 位置定位成功
            this.location = location;
            distanceText = "";
            if (kqData == null) {
                return;
            }

            if (kqData.getWzlx() == 1) {
                // 获取偏差距离
                distanceText = String.format("偏差%s米", calculateDistance());
            }
            // Address text comes from the fix's detail address when it is non-empty, otherwise
            // from reverseGeocode; a null parameter object counts as having no address.
            final LocationParameter locationParameter = LocationParameterUtils.parseLocation(location);
            final boolean hasAddress;
            if (locationParameter != null) {
                hasAddress = !TextUtils.isEmpty(locationParameter.getDetailAddress());
            } else {
                hasAddress = false;
            }
            // runOnUiThread runs the update at once when already on the main thread and queues it
            // otherwise, so the views are touched only on the main thread.
            runOnUiThread(new Runnable() {

                public void run() {
                    if (hasAddress) {
                        StringBuilder addr = new StringBuilder();
                        addr.append(locationParameter.getDetailAddress());
                        addressTextView.setText(addr.toString() + distanceText);
                        addressTextView.setTag(addr.toString());
                    } else {
                        reverseGeocode();
                    }
                    if (longitudeTextView != null) {
                        longitudeTextView.setText("" + location.getLongitude());
                    }
                    if (latitudeTextView != null) {
                        latitudeTextView.setText("" + location.getLatitude());
                    }
                }
            });
        }
    }

}

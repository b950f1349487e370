/*
 * Records a sign-in against one ChuChaiListVo.DataBean passed in the launching intent. It waits
 * for a location fix, shows the address and coordinates, lets the user attach up to three
 * watermarked photos, and uploads everything as one multipart post. The activity registers itself
 * as a LocationCallback when its views are set up. The locating flag decides whether an incoming
 * fix updates the screen, so only the first fix after start or after a refresh is shown. Photos
 * pass from the camera result through the compression handler into imageList, which the grid
 * adapter, the upload, the back-press prompt and the file cleanup all share.
 */
package com.ixlevel.work.shenqing;

import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.domain.ImageVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.CacheUtils;
import com.ixlevel.utils.CameraLauncher;
import com.ixlevel.utils.ImageCompressAddTimeWaterHandler;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.ExpandGridView;
import com.ixlevel.widget.MyDialog;
import com.ixlevel.work.shenqing.adapter.ImageGridAdapter;
import com.ixlevel.work.shenqing.domain.ChuChaiListVo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orhanobut.logger.Logger;
import com.xjh.location.LocationService;
import com.xjh.location.bean.LocationParameter;
import com.xjh.location.callback.LocationCallback;
import com.xjh.location.utils.LocationParameterUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChuChaiQianDaoActivity extends BaseActivity implements LocationCallback {
    private RelativeLayout titleLayout;
    private TextView titleTv;
    private TextView msgTv;
    private ImageButton updateButton;
    private TextView addrTv;
    private TextView longitudeTv;
    private TextView latitudeTv;
    private ExpandGridView imgListGrid;
    private Button sendButton;

    /**
     * Times in milliseconds of the last accepted refresh and submit taps; each action ignores taps
     * that come within 2000 ms of the previous accepted one.
     */
    private long lastRefreshTime = 0;
    private long lastSubmitTime = 0;


    /**
     * Record passed as the "data" extra; its ccsqId keys the upload, and initLogic finishes the
     * screen when it is absent.
     */
    private ChuChaiListVo.DataBean dataBean;

    /**
     * loadData dereferences sendButton, imgListGrid and updateButton, so this must run (from
     * initListeners) before loadData.
     */
    private void findViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.title);
        titleTv = (TextView) findViewById(R.id.title_tv);
        msgTv = (TextView) findViewById(R.id.tv_msg);
        updateButton = (ImageButton) findViewById(R.id.iv_update);
        addrTv = (TextView) findViewById(R.id.tv_addr);
        longitudeTv = (TextView) findViewById(R.id.tv_longitude);
        latitudeTv = (TextView) findViewById(R.id.tv_latitude);
        imgListGrid = (ExpandGridView) findViewById(R.id.img_list_GV);
        sendButton = (Button) findViewById(R.id.btn_send);
    }

    @Override
    protected void initLogic() {
        dataBean = (ChuChaiListVo.DataBean) getIntent().getSerializableExtra("data");
        // Without the record there is nothing to sign against, so the screen shows a toast and
        // finishes before any location wait starts.
        if (dataBean == null) {
            ToastUtils.show(getApplicationContext(), "对象未找到！ ");
            finish();
            return;
        }
        // The dialog stays up until onLocation handles a fix, which it does only while locating is
        // true, so the flag is raised here too.
        showProgressDialog("正在确定您的位置...");
        locating = true;
        CacheUtils.pauseLocationService(getApplicationContext());
    }

    private void refreshLocation() {
        long current = System.currentTimeMillis();
        // Example: a tap at 10500 ms after one accepted at 9000 ms is dropped, since 1500 < 2000.
        if (current - lastRefreshTime < 2000) {
            return;
        }
        lastRefreshTime = current;

        showProgressDialog("正在更新位置...");
        // Unlike the first wait, this dialog can be cancelled; locating stays true, so the next
        // fix still updates the screen.
        progressDialog.setCancelable(true);
        locating = true;
        CacheUtils.pauseLocationService(getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_update:
                refreshLocation();
                break;
            case R.id.btn_send:
                confirmSend();
                break;
        }
    }

    private void confirmSend() {
        long current = System.currentTimeMillis();
        if (current - lastSubmitTime < 2000) {
            return;
        }
        lastSubmitTime = current;

        // The check runs after the stamp is updated, so a rejected tap still starts a new 2000 ms
        // window.
        if (imageList == null || imageList.isEmpty()) {
            ToastUtils.show(getApplicationContext(), "请至少上传一张照片");
            return;
        }

        TextView tv = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(params);
        tv.setText("确定签到吗？");
        tv.setTextSize(20);

        // The upload starts only from the dialog's confirm listener.
        new MyDialog(context, "提示", tv, new MyDialog.MyDialogListener() {
            @Override
            public void onClickListener() {
                uploadRecord();
            }
        }).show();
    }

    /**
     * Builds one multipart request from the record id, login name, shown address, last fix and
     * every photo still on disk, posts it, and mirrors upload progress in the progress dialog.
     */
    private void uploadRecord() {
        String addr = addrTv.getText().toString().trim();

        RequestParams params = new RequestParams();
        params.put("action", "cc_uploadPhoto");
        params.put("msid", BaseApplication.getInstance().getLoginName());
        params.put("ccsqId", dataBean.getCcsqId());
        // The wz field is left out when the address view is blank.
        if (!TextUtils.isEmpty(addr)) {
            params.put("wz", addr);
        }
        params.put("photoCount", imageList.size());

        // Coordinates are left out until a fix has arrived; location holds the most recent fix,
        // including one that came while locating was false.
        if (location != null) {
            params.put("longitude", location.getLongitude());
            params.put("latitude", location.getLatitude());
        }

        // photoCount counts every list entry, while the file parts are numbered ImgPath0, ImgPath1
        // and so on over only the files that exist. For example, three entries with the second
        // file missing send ImgPath0 and ImgPath1 with photoCount 3.
        int index = 0;
        for (ImageVo vo : imageList) {
            String path = vo.getLocalPath();
            File f = new File(path);
            if (f.exists()) {
                try {
                    params.put("ImgPath" + index, f, "image/jpeg");
                    index++;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        NetworkUtils.getClient().post(this, "http://www.oa-server.example/oa/Platform/Mobile/Application_Approval" +
                ".ashx", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog("正在提交数据 0 %");
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Bytes written is passed first and the total second, e.g. 512 of 2048 gives 25.
                int p = calcProgress(bytesWritten, totalSize);
                showProgressDialog("正在提交数据 " + p + " %");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body must be UTF-8 JSON with a result field; any parse failure or
                    // missing key lands in the catch and a failure toast is shown.
                    String respStr = new String(responseBody, "UTF-8");
                    if (TextUtils.isEmpty(respStr)) {
                        ToastUtils.show(getApplicationContext(), "提交失败！");
                        return;
                    }
                    System.out.println(respStr);
                    JSONObject json = new JSONObject(respStr);

                    String result = json.getString("result");
                    // On success the caller gets RESULT_OK, the local photo files are removed in
                    // the background and the screen closes; otherwise the server's msg field is
                    // shown.
                    if ("success".equals(result)) {
                        ToastUtils.show(getApplicationContext(), "提交成功！");
                        setResult(RESULT_OK);
                        deletePhotoFiles();
                        exitActivity();
                    } else {
                        String msg = json.getString("msg");
                        ToastUtils.show(getApplicationContext(), "" + msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(getApplicationContext(), "提交失败！");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.show(getApplicationContext(), "提交数据失败！" + statusCode);
            }
        });
    }

    // 上传未结束时最多显示 99%
    public int calcProgress(int total, int count) {
        // The percentage is the first argument divided by the second, times 100, truncated. For
        // example, 1024 of 1024 gives 100, which is shown as 99, and 1023 of 1024 gives 99.9,
        // which truncates to 99. Only exactly 100 is clamped. A zero second argument gives NaN or
        // infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
        double val = total * 1D / count * 100;
        int p = (int) val;
        if (100 == p) {
            p = 99;
        }
        return p;
    }

    @Override
    public void onBackPressed() {
        // Unsent photos trigger a confirmation; confirming deletes their files and exits, while an
        // empty or null list keeps the default back behaviour.
        int size = imageList != null ? imageList.size() : 0;
        if (size > 0) {
            createMessageDialog("提示", "您填写的数据还未提交，确定退出吗？", new MyDialog.MyDialogListener() {
                @Override
                public void onClickListener() {
                    deletePhotoFiles();
                    exitActivity();
                }
            }).show();
        } else {
            super.onBackPressed();
        }
    }

    private void deletePhotoFiles() {
        if (imageList != null && !imageList.isEmpty()) {
            // Deletion runs on a plain background thread that walks the shared imageList; files
            // already gone are skipped by the exists check.
            new Thread() {

                @Override
                public void run() {
                    super.run();
                    for (ImageVo vo : imageList) {
                        File f = new File(vo.getLocalPath());
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                }
            }.start();
        }
    }


    /**
     * locating is true while a fix is awaited; onLocation clears it after handling one fix.
     */
    private boolean locating = true;
    private Location location;
    /**
     * imageList stays null until the first processed photo; the adapter is created with that null
     * list and later receives the list through setData.
     */
    private ImageGridAdapter adapter;
    private List<ImageVo> imageList;

    public void takePhoto() {
        // Three photos is the cap; the camera is started with request code 0, which
        // onActivityResult matches.
        if (imageList != null && imageList.size() == 3) {
            ToastUtils.show(getApplicationContext(), "最多三张照片！");
        } else {
            // select is true when the adapter reports more than one item and is passed to
            // CameraLauncher unchanged.
            boolean select = adapter.getCount() > 1;
            CameraLauncher.startPositionCamera(this, select, 0);
        }
    }

    /**
     * Last camera path, kept in a field: a RESULT_OK without an intent reuses the previous path,
     * and any other result clears it.
     */
    private String photoPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 0:
                        if (data != null) {
                            photoPath = data.getStringExtra("path");
                        }
                        if (!TextUtils.isEmpty(photoPath)) {
                            processPhoto(photoPath);
                        }
                        break;
                }
                break;
            default:
                // A cancel or any other non-OK result clears the stored path for the camera
                // request.
                if (requestCode == 0) {
                    photoPath = "";
                }
                break;
        }
    }

    /**
     * Compresses the photo at path and stamps it with the time, the path as header and the area
     * name of the current fix as footer. It then appends the output to imageList. The dialog shown
     * here is dismissed only in the callback.
     */
    public void processPhoto(final String path) {
        showProgressDialog("正在处理图片...");
        String text = CacheUtils.getAreaName(location);
        new ImageCompressAddTimeWaterHandler.Builder(this)
                .setTimestampEnabled(true)
                .setFooterText(text)
                .setSourcePath(path)
                .setHeaderText(path)
                .setCallback(new ImageCompressAddTimeWaterHandler.CompressCallback() {

                    @Override
                    public void onCompressFinished(String destPath) {
                        // A result that arrives after the activity started finishing is dropped,
                        // leaving the list and adapter untouched.
                        if (isFinishing()) {
                            return;
                        }
                        ImageVo vo = new ImageVo();
                        vo.setLocalPath(destPath);

                        if (imageList == null) {
                            imageList = new ArrayList<>();
                        }
                        imageList.add(vo);

                        // 更新适配器数据
                        adapter.setData(imageList);

                        dismissProgressDialog();
                    }
                })
                .applyFooter();
    }


    @Override
    protected void initViews() {
        setContentView(R.layout.chuchai_qiandao_layout);
        // Registering here makes this activity the receiver of onLocation; onDestroy unregisters
        // it.
        LocationService.getInstance(getApplicationContext()).register(this);
    }

    @Override
    protected void loadData() {
        sendButton.setOnClickListener(this);
        adapter = new ImageGridAdapter(this, imageList, false);
        imgListGrid.setAdapter(adapter);

        updateButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        findViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationService.getInstance(getApplicationContext()).unregister(this);
    }

    /**
     * Fallback when a fix carries no address. It reverse-geocodes the last fix and shows the
     * address followed by up to three nearby place names, e.g. "Addr,P1,P2,P3" even when five
     * places come back.
     */
    private void resolveAddress() {
        // Without a network the dialog closes and the address stays blank.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            dismissProgressDialog();
            ToastUtils.show(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
            return;
        }
        CacheUtils.reverseGeocodeLocation(location, new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    dismissProgressDialog();
                    addrTv.setText("解析位置失败，请重试！");
                    ToastUtils.show(getApplicationContext(), "解析位置失败，请重试！");
                } else {
                    StringBuilder addr = new StringBuilder(result.getAddress());

                    List<PoiInfo> list = result.getPoiList();
                    // When the place list is null or empty, only the address itself is shown.
                    if (list != null && !list.isEmpty()) {
                        int index = 0;
                        for (PoiInfo info : list) {
                            addr.append(',').append(info.name);
                            index++;
                            if (index == 3) {
                                break;
                            }
                        }
                    }
                    addrTv.setText("" + addr.toString());
                    addrTv.setTag(addr.toString());
                }
            }
        });
    }

    @Override
    public void onLocation(final Location mLocation) {
        // location is stored before the checks, so fixes that arrive while not locating still feed
        // the upload coordinates and the photo footer.
        Logger.d("onLocation" + locating);
        location = mLocation;
        if (isFinishing()) {
            return;
        }
        // Only the first fix after initLogic or refreshLocation updates the screen; later fixes
        // only replace location.
        if (!locating) {
            return;
        }
        locating = false;

        dismissProgressDialog();

        if (mLocation != null) {

            location = mLocation;
            final LocationParameter p = LocationParameterUtils.fromLocation(mLocation);
            // A null conversion falls back to an empty parameter, which has no address and so
            // sends the screen to resolveAddress.
            final LocationParameter param = p != null ? p : new LocationParameter();
            final boolean hasAddr = !TextUtils.isEmpty(param.getAddress());

            // The view updates are posted with runOnUiThread, so they run on the main thread
            // whichever thread delivered the fix.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (hasAddr) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(param.getAddress());
                        addrTv.setText("" + sb.toString());
                        addrTv.setTag(sb.toString());
                    } else {
                        resolveAddress();
                    }
                    if (longitudeTv != null) {
                        longitudeTv.setText("" + mLocation.getLongitude());
                    }
                    if (latitudeTv != null) {
                        latitudeTv.setText("" + mLocation.getLatitude());
                    }
                }
            });
        }
    }
}

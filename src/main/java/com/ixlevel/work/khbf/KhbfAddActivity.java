/*
 * Records a visit to one customer, built from a text note and at least one photo, for the customer
 * record passed in the intent under "data". On setup the activity loads the layout, registers
 * itself with LocationService, binds views, loads per-user preferences and the customer, and
 * prompts for a position if the customer has none. Submitting checks a five-minute gap since the
 * last visit, the customer position, the text and the photo list, then asks for confirmation and
 * requests a location. Photos are decoded by BitmapLoadTask and appended to imageList, which the
 * grid adapter displays. The list is saved and restored across recreation as local file paths
 * only.
 */
package com.ixlevel.work.khbf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.domain.ImageVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.BitmapUtil;
import com.ixlevel.utils.CacheUtils;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.ExpandGridView;
import com.ixlevel.widget.MyDialog;
import com.ixlevel.widget.UpLoadDialog;
import com.ixlevel.work.khbf.adapter.ImageAdapter;
import com.ixlevel.work.khda.KhdaAddOrUpdateActivity;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.xjh.location.LocationService;
import com.xjh.location.callback.LocationCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 客户拜访
 */
@Deprecated
public class KhbfAddActivity extends BaseActivity implements LocationCallback {
    private TextView titleView;
    private EditText contentEditText;

    private ExpandGridView imageGrid;

    private Button submitButton;
    private List<ImageVo> imageList;

    /**
     * Customer being visited; latitude and longitude both 0 mean its position is not marked yet,
     * and the coordinates are updated in place from the edit screen's result.
     */
    private FenJiuKhdaVo khdaVo;

    private UpLoadDialog uploadDialog;

    /**
     * Matches upload broadcasts to its taskId; it is unregistered in onDestroy only when it is
     * non-null.
     */
    private ProgressReceiver receiver;

    /**
     * Path of a pending capture for request code 0; cleared when that request is cancelled and
     * saved under "imgPath" in the instance state.
     */
    private String imagePath;
    private boolean submitConfirmed = false;
    private ImageAdapter adapter;



    /**
     * Per-user preferences; "khbfsj" is read as the time of the last visit in milliseconds.
     */
    private SharedPreferences prefs;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_submit:
            // A missing key gives 0, so a first visit passes. The window is 5*60*1000 = 300000 ms:
            // a last visit at t rejects a submit at t+200000 and accepts one at t+300000.
            long lastSubmit = prefs.getLong("khbfsj",0L);
            if(System.currentTimeMillis()-lastSubmit < 5 * 60 * 1000) {
                ToastUtils.showToast(getApplicationContext(), "五分钟之内不能拜访多个客户！");
                return;
            }

            final String msg = contentEditText.getText().toString().trim();
            // Checked before the text and the photos, so a missing position is reported first.
            if(khdaVo.getLatitude() == 0 && khdaVo.getLongitude() == 0){
                ToastUtils.showToast(getApplicationContext(),"请标注客户位置后拜访！");
                return;
            }
            if (TextUtils.isEmpty(msg)) {
                ToastUtils.showToast(getApplicationContext(), "内容不能为空！");
                return;
            }
            if (imageList == null || imageList.size() <= 0) {
                ToastUtils.showToast(getApplicationContext(), "最少上传一张照片！");
                return;
            }
            // The prompt shows the photo count, e.g. three photos give "您将上传3张照片".
            createMessageDialog("提示", String.format("您将上传%d张照片，确定提交吗？", imageList.size()), new MyDialog.MyDialogListener() {

                @Override
                public void onClickListener() {
                    // 提交之后先定位
                    submitConfirmed = true;
                    // Submitting goes on by asking for a location; the flag records that the user
                    // has confirmed.
                    requestLocation();
                }
            }).show();
            break;

        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Data counts as unsaved if the trimmed text is non-empty or at least one photo is listed;
        // otherwise the default back handling runs.
        boolean flag = !TextUtils.isEmpty(contentEditText.getText().toString().trim());
        flag = flag || !(imageList == null || imageList.isEmpty());
        if (flag) {
            createMessageDialog("提示", "您填写的数据还未提交，确定退出吗？", new MyDialog.MyDialogListener() {

                @Override
                public void onClickListener() {
                    if (imageList != null && imageList.size() > 0) {
                        // Discarded photo files are deleted on a background thread, so the exit
                        // below does not wait for file deletion; entries with an empty path or a
                        // missing file are skipped.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                for (ImageVo img : imageList) {
                                    String localPath = img.getLocalPath();
                                    if (!TextUtils.isEmpty(localPath)) {
                                        File f = new File(localPath);
                                        if (f.exists()) {
                                            f.delete();
                                        }
                                    }
                                }
                                LogUtils.info(KhbfAddActivity.class.getSimpleName(), "删除图片完成！");
                            }
                        }.start();
                    }
                    exitActivity();
                }
            }).show();
            return;
        }
        super.onBackPressed();
    }

    /**
     * 请求当前位置
     */
    private void requestLocation(){
        CacheUtils.requestLocation(getApplicationContext());
        showProgressDialog("正在确定您的位置...");
    }

    @Override
    protected void initLogic() {
        // The file name joins the login name with "_functionConfig", so each user keeps a separate
        // last-visit time.
        prefs = getSharedPreferences(BaseApplication.getInstance().getLoginName()+"_functionConfig",MODE_PRIVATE);
        // 获取客户对象
        khdaVo = (FenJiuKhdaVo) getIntent().getSerializableExtra("data");
        // Without a customer the activity toasts and exits, so the position check and title below
        // run only for a valid record.
        if(khdaVo == null) {
            ToastUtils.showToast(getApplicationContext(), "对象未找到");
            exitActivity();
        }else {
            if(khdaVo.getLatitude() == 0 && khdaVo.getLongitude() == 0) {
                showLocationTip();
            }
            titleView.setText("客户拜访");
        }
    }

    /**
     * 显示定位提示
     */
    private void showLocationTip() {
        TextView content = new TextView(context);
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.setText("请先标注客户位置？");
        content.setTextSize(20);
        new MyDialog(context, "提示", content, false, new MyDialog.MyDialogListener() {
            @Override
            public void onClickListener() {
                // Opens the customer edit screen with the record as "dataVo" and type 3. Request
                // code 1 sends the returned coordinates to onActivityResult.
                Intent intent = new Intent(context,KhdaAddOrUpdateActivity.class);
                intent.putExtra("dataVo",khdaVo);
                intent.putExtra("type",3);
                intent.putExtra("isAddOptions", true);
                startActivityForResult(intent, 1);
            }
        }).show();
    }

    @Override
    protected void loadData() {
        // The adapter starts with no data; images reach it later through setData.
        adapter = new ImageAdapter(this, null, false);
        imageGrid.setAdapter(adapter);

        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        titleView = (TextView) findViewById(R.id.title_tv);
        contentEditText = (EditText) findViewById(R.id.content_et);
        imageGrid = (ExpandGridView) findViewById(R.id.img_list_GV);
        submitButton = (Button) findViewById(R.id.btn_submit);

        contentEditText.setHint("请输入拜访内容(少于2000字)");
        titleView.setText("客户拜访");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.xxcj_add_layout);
        // 加载定位服务
        LocationService.getInstance(getApplicationContext()).addLocationListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationService.getInstance(getApplicationContext()).removeLocationListener(this);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture drops its pending path so a later result cannot reuse it; a
        // cancelled request 1 leaves the customer's coordinates unchanged.
        if (resultCode != RESULT_OK) {
            if (requestCode == 0) {
                imagePath = "";
            }
            return;
        }

        switch (requestCode) {
            case 0:

                if (!TextUtils.isEmpty(imagePath)) {
                    handleImage(imagePath);
                }
                break;
            case 1:
                if(data == null) break;
                // Absent extras read as 0, so a result without coordinates shows the tip again and
                // the user is asked once more to mark the position.
                double lt = data.getDoubleExtra("lat", 0);
                double lg = data.getDoubleExtra("lng", 0);
                if(lt == 0 && lg == 0){
                    showLocationTip();
                }else{
                    khdaVo.setLatitude(lt);
                    khdaVo.setLongitude(lg);
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A pending capture path is kept so a result arriving after recreation can still be
        // handled.
        if (!TextUtils.isEmpty(imagePath)) {
            outState.putString("imgPath", imagePath);
        }
        // Only the local paths are saved; thumbnails are not, so restored entries carry a path and
        // no bitmap.
        if (imageList == null || imageList.isEmpty()) {
            return;
        }
        String[] strs = new String[imageList.size()];
        for (int i = 0; i < imageList.size(); i++) {
            strs[i] = imageList.get(i).getLocalPath();
        }
        outState.putStringArray("imgs", strs);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
        boolean b = savedInstanceState.containsKey("imgs");
        if (savedInstanceState.containsKey("imgPath")) {
            imagePath = savedInstanceState.getString("imgPath");
        }
        // Restored paths are appended to any list that already exists rather than replacing it.
        if (b) {
            String[] strs = savedInstanceState.getStringArray("imgs");

            if (imageList == null) {
                imageList = new ArrayList<ImageVo>();
            }
            for (int i = 0; i < strs.length; i++) {
                ImageVo img = new ImageVo();
                img.setLocalPath(strs[i]);
                imageList.add(img);
            }
            // Builds the adapter if none exists yet; otherwise hands it the restored list.
            if (adapter == null) {
                adapter = new ImageAdapter(context, imageList, false);
                imageGrid.setAdapter(adapter);
            } else {
                adapter.setData(imageList);
            }
        }
    }

    /**
     * Shows a progress dialog and decodes the file off the main thread; the dialog is closed in
     * addImage once the image is listed.
     */
    public void handleImage(String path) {

        showProgressDialog("正在处理图片...");
        new BitmapLoadTask().execute(new String[]{path});

    }

    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * Updates the upload dialog only for broadcasts whose "_id" equals taskId. A "progress" state
     * is used only when type is 4, and "success" sets the bar to 100, changes the button text and
     * marks the activity's result RESULT_OK.
     */
    private class ProgressReceiver extends BroadcastReceiver {
        KhbfAddActivity activity;
        private long taskId;

        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getStringExtra("state");
            int type = intent.getIntExtra("type", 0);
            if (TextUtils.isEmpty(s)) {
                return;
            }
            if (s.equals("progress") && type == 4) {
                // The progress value is stored under the state's own name, here "progress".
                int progress = intent.getIntExtra(s, 0);
                long l = intent.getLongExtra("_id", 0);
                if (taskId != l) {
                    return;
                }
                activity.uploadDialog.setProgress(progress);
            } else if (s.equals("success")) {
                long l = intent.getLongExtra("_id", 0);
                if (taskId != l) {
                    return;
                }
                activity.uploadDialog.setProgress(100);
                activity.uploadDialog.setBtnMsg("确定");
                activity.setResult(RESULT_OK);
            }
        }

    }

    /**
     * Decodes the first path it is given in the background, then on the UI thread appends an
     * ImageVo with the thumbnail and path.
     */
    public class BitmapLoadTask extends AsyncTask {
        /**
         * Separate from the activity's capture path; it holds the file this task decodes.
         */
        private String imagePath = "";

        @Override
        protected Object doInBackground(Object... params) {
            return decodeBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            addImage((Bitmap) result);
        }

        protected void addImage(Bitmap bitmap) {
            ImageVo img = new ImageVo();
            img.setSltBitmap(bitmap);
            img.setLocalPath(imagePath);
            if (imageList == null) {
                imageList = new ArrayList<ImageVo>();
            }
            imageList.add(img);
            adapter.setData(imageList);
            dismissProgressDialog();
        }

        // 加载图片
        protected Bitmap decodeBitmap(String... params) {
            // Kept so addImage can store the same path on the new ImageVo after decoding.
            imagePath = params[0];
            return BitmapUtil.loadBitmap(imagePath);
        }
    }

}

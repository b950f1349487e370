/*
 * Records one customer visit. A visit configuration (currentBfmx) is loaded from the server or
 * from cache, and only the sections whose flag is non-zero are shown. Each section opens its own
 * screen, and photos are added to a grid. Submitting packs every answer into one parameter map,
 * stores it as a row in the upload content provider, and follows that row's progress through an
 * observer. Draft answers live in KhbfConfigUtils storage: saveDraft writes them on back press and
 * on state save, and initConfigSections reads them back. The static currentBfmx outlives activity
 * recreation, and after a successful insert it is set to null, which turns saveDraft into a no-op.
 */
package com.ixlevel.work.khbf;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.ImageVo;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.domain.UploadVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.service.CoreService;
import com.ixlevel.service.upload.TaskUploadHanlder;
import com.ixlevel.service.upload.UploadObserver;
import com.ixlevel.utils.CacheUtils;
import com.ixlevel.utils.CameraLauncher;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.DeviceUtils2;
import com.ixlevel.utils.ImageCompressAddTimeWaterHandler;
import com.ixlevel.utils.ImageHandler;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.ExpandGridView;
import com.ixlevel.widget.MyDialog;
import com.ixlevel.widget.UpLoadDialog;
import com.ixlevel.work.khbf.adapter.ImageAdapter;
import com.ixlevel.work.khbf.domain.FenjiuBfmx;
import com.ixlevel.work.khbf.parser.FenjiuBfmxParser;
import com.ixlevel.work.khbf.utils.KhbfConfigUtils;
import com.ixlevel.work.khda.KhbfXlsbMainActivity;
import com.ixlevel.work.khda.KhdafenjiuMainActivity;
import com.ixlevel.work.khda.db.FenJiuKhdaDao;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.ixlevel.work.sale.SaleAddActivity;
import com.loopj.android.http.RequestParams;
import com.xjh.location.LocationService;
import com.xjh.location.listener.LocationCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Implements the radio-group listener for the rg_ch and rg_jh groups, and LocationCallback so that
 * the latest fix can be stamped onto photo footers.
 */
public class KhbfAddActivitya extends BaseActivity implements RadioGroup.OnCheckedChangeListener, LocationCallback {
    private TextView khNameText;
    private Button startBfButton;
    private TextView khlxText;
    private LinearLayout ddLayout;
    private TextView ddStateText;
    private LinearLayout xlsbLayout;
    private TextView xlsbStateText;
    private LinearLayout cyhdLayout;
    private TextView cyhdStateText;
    private LinearLayout jpsbLayout;
    private TextView jpsbStateText;
    private ExpandGridView imageGrid;
    private Button stopKhbfButton;
    private ImageAdapter imageAdapter;
    private List<ImageVo> images;
    //静态保存，页面重建后不必重新加载
    private static FenjiuBfmx currentBfmx;
    private FenJiuKhdaVo khda;
    private LinearLayout chLayout;
    private LinearLayout jhLayout;
    private LinearLayout pzLayout;
    private EditText chBzEdit;
    private EditText jhBzEdit;
    private EditText bfzjEdit;
    private LinearLayout bfzjLayout;
    private Gson gson;
    /**
     * Path of the last camera result; onActivityResult clears it when request code 0 returns
     * without RESULT_OK.
     */
    private String photoPath;
    /**
     * Text returned by CuanHuoJiaHuoActivity or restored from cache; submitData sends it as
     * cuanHuoBz.
     */
    String chContent = "";
    String jhContent = "";
    private boolean hasCh = false;
    /**
     * NORMAL means no choice has been recorded yet, and submitData only sends hasCuanHuo and
     * cuanHuoBz once this leaves NORMAL. HAVE and NOT are kept in step with hasCh by
     * initConfigSections and onActivityResult.
     */
    private KhbfConfigUtils.JiaHuoCuanHuoState chState = KhbfConfigUtils.JiaHuoCuanHuoState.NORMAL;
    private boolean hasJh = false;
    /**
     * Same role as chState for the jia huo answer, which controls whether hasJiaHuo and jiaHuoBz
     * are sent.
     */
    private KhbfConfigUtils.JiaHuoCuanHuoState jhState = KhbfConfigUtils.JiaHuoCuanHuoState.NORMAL;
    private UploadResultReceiver uploadReceiver;
    private UpLoadDialog uploadDialog;
    private SharedPreferences preferences;
    private FenJiuKhdaDao khdaDb;
    private UploadTaskObserver uploadObserver;
    private LinearLayout jiaHuoCuanHuoLayout;
    /**
     * Latest fix from onLocationChanged, null until the first callback; addPhoto formats it into
     * the photo footer.
     */
    private Location location;
    private TextView jiaHuoCuanHuoStateText;

    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatches by view id. Request codes 1 to 5 used below match the cases in
        // onActivityResult that mark each section as filled.
        switch (v.getId()) {
            case R.id.btn_start_bf:
                // The start button only reveals the stop button and records nothing here.
                stopKhbfButton.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_stop_khbf:
                // Offline, the user must confirm before submitData runs; online it runs at once.
                if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    showOfflineConfirm();
                } else {
                    submitData();
                }
                break;
            case R.id.ll_dd:
                startActivityForResult(new Intent(context, SaleAddActivity.class).putExtra("khda", khda)
                        .putExtra("iskhbf", true), 1);
                break;
            case R.id.ll_xlsb:
                startActivityForResult(new Intent(context, KhbfXlsbMainActivity.class).putExtra("data", khda), 2);
                break;
            case R.id.ll_cyhd:
                startActivityForResult(new Intent(context, KHBFCYHDaddActivity.class), 3);
                break;
            case R.id.ll_jpsb:
                startActivityForResult(new Intent(context, KHBFJPSBaddActivity.class), 4);
                break;
            case R.id.ll_jia_huo_cuan_huo:
                intent = new Intent(context, CuanHuoJiaHuoActivity.class);
                intent.putExtra("hasCh", hasCh);
                intent.putExtra("chContent", chContent);
                intent.putExtra("hasJh", hasJh);
                intent.putExtra("jhContent", jhContent);
                // Besides the current answers, the child screen receives which of the two parts
                // the configuration enables; this reads currentBfmx, so it expects the
                // configuration to be loaded.
                intent.putExtra("loadCh", currentBfmx.getHasChqk() == 0 ? false : true);
                intent.putExtra("loadJh", currentBfmx.getHasJhqk() == 0 ? false : true);
                startActivityForResult(intent, 5);
                break;
            default:
                break;

        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Besides the bundle, the draft is written to KhbfConfigUtils storage, because that is
        // where initConfigSections restores answers from.
        super.onSaveInstanceState(outState);
        saveDraft();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // A null static means the configuration was never loaded in this process or the visit was
        // already submitted, so it is fetched again. Otherwise only the views are refilled from
        // the cached draft.
        super.onRestoreInstanceState(savedInstanceState);
        //currentBfmx已经初始化过，就不需要重新试图从缓存中初始化了
        if (currentBfmx == null) {
            loadBfmx();
        } else {
            initConfigSections();
        }
    }

    /**
     * 重写后退事件，退出之前先缓存到配置文件中
     */
    @Override
    public void onBackPressed() {
        // Saving before finish lets the next visit screen restore these answers through
        // initConfigSections.
        saveDraft();
        finish();
    }

    /**
     * 将已填写的数据缓存到配置文件
     */
    private void saveDraft() {
        //currentBfmx == null的时候，表示已经提交过了
        if (currentBfmx == null) {
            return;
        }
        // The state is saved even when the text is empty, but empty text is not written, so
        // previously stored text stays in place.
        if (currentBfmx.getHasChqk() != 0) {
            //是否有串货
            KhbfConfigUtils.saveCuanHuoState(getApplicationContext(), chState);
            String contents = chContent;
            if (!TextUtils.isEmpty(contents)) {
                KhbfConfigUtils.saveCuanHuoContent(getApplicationContext(), contents);
            }
        }
        if (currentBfmx.getHasJhqk() != 0) {
            KhbfConfigUtils.saveJiaHuoState(getApplicationContext(), jhState);
            String contents = jhContent;
            if (!TextUtils.isEmpty(contents)) {
                KhbfConfigUtils.saveJiaHuoContent(getApplicationContext(), contents);
            }
        }
        //拍照
        if (currentBfmx.getHasPhoto() != 0) {
            if (images != null && !images.isEmpty()) {
                // Paths are joined with commas, for example "/x/a.jpg,/x/b.jpg" once the trailing
                // comma is removed. A path that itself contains a comma would be split apart when
                // initConfigSections reloads it.
                StringBuilder paths = new StringBuilder();
                for (ImageVo vo : images) {
                    String path = vo.getLocalPath();
                    if (!TextUtils.isEmpty(path)) {
                        paths.append(path);
                        paths.append(',');
                    }
                }
                paths.deleteCharAt(paths.length() - 1);
                KhbfConfigUtils.savePhotoPaths(getApplicationContext(), paths.toString());
            }
        }
        //拜访总结
        if (currentBfmx.getHasBfzj() != 0) {
            // Trimmed text is stored; a blank summary is not written.
            String contents = bfzjEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(contents)) {
                KhbfConfigUtils.saveBfzj(getApplicationContext(), contents);
            }
        }
    }

    /**
     * 离线提交提醒框
     */
    private void showOfflineConfirm() {
        createMessageDialog("提示", "当前网络不可用，提交可能没有位置信息，确定提交吗？", new MyDialog.MyDialogListener() {
            @Override
            public void onClickListener() {
                // Only the confirm action submits; dismissing the dialog leaves the visit
                // unsubmitted and the draft intact.
                submitData();
            }
        }).show();
    }

    /**
     * 提交数据
     */
    private void submitData() {
        // Returns silently before any progress dialog is shown.
        if (!DeviceUtils2.isAvailable()) {
            return;
        }
        if (gson == null) {
            gson = new Gson();
        }
        showProgressDialog("正在准备提交数据...");
        HashMap<String, String> params = new HashMap<>();
        //登录名加随机UUID组成唯一编号
        UUID uuid = UUID.randomUUID();
        // Example value: "user1_" followed by a random UUID string, which gives each submission
        // its own id.
        params.put("dataId", BaseApplication.getInstance().getLoginName() + "_" + uuid.toString());
        params.put("login", BaseApplication.getInstance().getLoginName());
        params.put("khdaid", khda.getId());
        params.put("dwlx", "jz");


        //开始拜访时间
        long startTime = KhbfConfigUtils.getStartTime(getApplicationContext());
        //拜访时长
        long bfDuration = (System.currentTimeMillis() - startTime) / 1000;
        params.put("bfDuration", "" + bfDuration);//拜访时长,以秒为单位

        // A start time of 0 means no start was stored, so submission stops with a toast; the map
        // built so far is discarded.
        if (startTime == 0) {
            dismissProgressDialog();
            ToastUtils.show(getApplicationContext(), "操作错误！");
            return;
        }
        params.put("startTime", DateUtils.format(startTime));
        //拜访地点的坐标
        LatLng ll = KhbfConfigUtils.getLatLng(getApplicationContext());
        // A cached visit coordinate is required; without one, submission stops the same way.
        if (ll == null) {
            dismissProgressDialog();
            ToastUtils.show(getApplicationContext(), "操作错误！");
            return;
        }
        params.put("latitude", "" + ll.latitude);
        params.put("longitude", "" + ll.longitude);
        params.put("wz", KhbfConfigUtils.getAddress(getApplicationContext()));//位置
        //拜访地点与客户档案中坐标的距离
        if (ll.latitude != 0 || ll.longitude != 0) {
            if (khda.getLatitude() != 0 || khda.getLongitude() != 0) {
                params.put("warp", "" + DistanceUtil.getDistance(ll, new LatLng(khda.getLatitude(), khda.getLongitude())));
            }
        }
        //获得将要上传的图片路径组装字符串
        StringBuffer photoBuffer = new StringBuffer();
        // With no configuration loaded, only the base fields above are stored and the image path
        // column stays empty.
        if (currentBfmx != null) {
            if (currentBfmx.getHasXlsb() != 0) {
                String xlsb = KhbfConfigUtils.getXlsb(getApplicationContext());
                if (!TextUtils.isEmpty(xlsb)) {
                    params.put("xlsb", xlsb);
                }
            }
            if (currentBfmx.getHasDdtj() != 0) {
                String values = KhbfConfigUtils.getDdtj(getApplicationContext());
                if (!TextUtils.isEmpty(values)) {
                    // The cached value is a JSON object of string pairs merged flat into params.
                    // putAll overwrites same-named keys, so a JSON key such as "login" would
                    // replace the value set above.
                    HashMap<String, String> listMap = gson.fromJson(values, new TypeToken<HashMap<String, String>>() {
                    }.getType());
                    if (!listMap.isEmpty()) {
                        //合并两个map集合
                        params.putAll(listMap);
                    }
                }
            }
            if (currentBfmx.getHasCyhd() != 0) {
                String values = KhbfConfigUtils.getCyhd(getApplicationContext());
                if (!TextUtils.isEmpty(values)) {
                    // Merged the same way as the order data, so keys later in this method can
                    // overwrite cyhd keys of the same name.
                    HashMap<String, String> listMap = gson.fromJson(values, new TypeToken<HashMap<String, String>>() {
                    }.getType());
                    if (!listMap.isEmpty()) {
                        //合并两个map集合
                        params.putAll(listMap);
                    }
                }
            }
            if (currentBfmx.getHasJpqk() != 0) {
                params.put("jpqk", KhbfConfigUtils.getJpqk(getApplicationContext()));
            }
            //是否有串货
            if (currentBfmx.getHasChqk() != 0) {
                // While the answer is still NORMAL, neither the flag nor the remark is sent.
                if (chState != KhbfConfigUtils.JiaHuoCuanHuoState.NORMAL) {
                    params.put("hasCuanHuo", hasCh ? "1" : "0");
                    params.put("cuanHuoBz", chContent);
                }
            }
            //是否有假货
            if (currentBfmx.getHasJhqk() != 0) {
                if (jhState != KhbfConfigUtils.JiaHuoCuanHuoState.NORMAL) {
                    params.put("hasJiaHuo", hasJh ? "1" : "0");
                    params.put("jiaHuoBz", jhContent);
                }
            }
            //是否有拜访总结
            if (currentBfmx.getHasBfzj() != 0) {
                params.put("bfzj", bfzjEdit.getText().toString().trim());
                params.put("bfzj", bfzjEdit.getText().toString().trim());
            }
            //根据提交内容，初始化请求参数
            RequestParams requestParams = new RequestParams(params);
            LogUtils.debug("KhbfAddActivitya", requestParams.toString());
            //是否有拍照
            if (currentBfmx.getHasPhoto() != 0) {
                if (images != null && !images.isEmpty()) {
                    int imgIndex = 0;
                    for (ImageVo vo : images) {
                        String path = vo.getLocalPath();
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            if (file.exists()) {
                                try {
                                    requestParams.put("ImgPath" + imgIndex, file, "image/jpeg");
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                imgIndex++;
                            }
                        }
                        photoBuffer.append(vo.getLocalPath());
                        photoBuffer.append(',');
                    }
                    photoBuffer.deleteCharAt(photoBuffer.length() - 1);
                }
            }
        }
        //将输入数据存入数据库
        ContentValues values = new ContentValues();
        values.put("_url", getString(R.string.send_fenjiu_khbf));
        values.put("_data", gson.toJson(params));
        values.put("file_path", "");
        values.put("imagePath", photoBuffer.toString());
        values.put("_type", 4);
        values.put("_state", -1);
        values.put("info_id", 0);
        Uri uri = getContentResolver().insert(UploadVo.Upload.CONTENT_URI, values);
        // A null uri leaves both the cache and currentBfmx in place, so the user can submit again.
        if (uri != null) {
            //保存客户拜访结束的时间戳
            SharedPreferences.Editor editor = preferences.edit();
            // The end timestamp goes into the per-login functionConfig preferences opened in
            // initViews.
            editor.putLong("khbfsj", System.currentTimeMillis());
            editor.commit();
            //清空缓存
            KhbfConfigUtils.clearCache(getApplicationContext());
            if (khdaDb == null) {
                khdaDb = FenJiuKhdaDao.getInstance(getApplicationContext());
            }
            values.clear();
            // Updates this customer's local record with the submission time.
            values.put("last_bf_time", DateUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
            khdaDb.updateById(khda.getId(), values);
            //注册上传进度观察者
            long recordId = ContentUris.parseId(uri);
            LogUtils.debug("KhbfAddActivitya", "上传的唯一编号是：---- " + recordId);
            startUploadObserver(recordId);
            uploadDialog = new UpLoadDialog(context, "正在上传", new UpLoadDialog.MyDialogListener() {

                // Closing the dialog refreshes the customer list screen if an instance exists,
                // then leaves this screen.
                @Override
                public void onClickListener() {
                    uploadDialog.dismiss();
                    KhdafenjiuMainActivity activity = KhdafenjiuMainActivity.getInstance();
                    if (activity != null) {
                        activity.refreshData();
                    }
                    exitActivity();
                }
            });
            uploadDialog.show();
            //设置currentBfmx为空，避免再次写入缓存
            currentBfmx = null;
        } else {
            ToastUtils.show(getApplicationContext(), "提交失败！");
        }

    }

    /**
     * 注册上传过程的进度观察者
     */
    private void startUploadObserver(long id) {
        // Kept in a field so that onDestroy can unregister it from TaskUploadHanlder.
        uploadObserver = new UploadTaskObserver(id);
        TaskUploadHanlder.registerObserver(uploadObserver);
    }

    @Override
    protected void onDestroy() {
        // Also removes the location listener registered in initViews.
        super.onDestroy();
        if (uploadReceiver != null) {
            this.unregisterReceiver(uploadReceiver);
        }
        if (uploadObserver != null) {
            TaskUploadHanlder.unregisterObserver(uploadObserver);
        }
        LocationService.getInstance(getApplicationContext()).unregisterListener(this);
    }

    @Override
    protected void initLogic() {
        // The customer record from the "data" extra is required; without it the screen exits
        // before any view is filled.
        khda = (FenJiuKhdaVo) getIntent().getSerializableExtra("data");
        if (khda == null) {
            ToastUtils.show(getApplicationContext(), "对象未找到！");
            exitActivity();
            return;
        }
        // The adapter is bound to this list, so initConfigSections can refill it in place and
        // notify the adapter.
        images = new ArrayList<>();
        imageAdapter = new ImageAdapter(context, images, false);
        imageGrid.setAdapter(imageAdapter);
        khNameText.setText("" + khda.getName());
        khlxText.setText(khda.getKhlxmc());
        //currentBfmx已经初始化过，就不需要重新试图从缓存中初始化了
        if (currentBfmx == null) {
            loadBfmx();
        } else {
            initConfigSections();
        }
    }

    /**
     * 加载显示项目
     */
    private void loadBfmx() {
        // Online, the configuration is fetched from the server. Offline, the cached copy is used.
        // If there is no cache or parsing fails, currentBfmx stays null and initConfigSections only
        // dismisses the progress dialog.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

            RequestParams params = new RequestParams();
            params.put("login", BaseApplication.getInstance().getLoginName());
            RequestVo vo = new RequestVo(getString(R.string.get_fenjiu_bfmx),
                    params, FenjiuBfmxParser.getInstance());
            // Result codes 1 and -3 both accept the parsed object and build the sections; -4 and
            // -2 show a toast and dismiss the progress dialog; other codes are ignored here.
            requestData(vo, new DataCallback<FenjiuBfmx>() {

                @Override
                public void processData(FenjiuBfmx paramObject, int paramInt) {
                    switch (paramInt) {
                        case 1:
                        case -3:
                            currentBfmx = paramObject;
                            initConfigSections();
                            break;
                        case -4:
                            ToastUtils.show(getApplicationContext(),
                                    "您的手机未注册，请注册后使用！");
                            dismissProgressDialog();
                            break;
                        case -2:
                            ToastUtils.show(getApplicationContext(),
                                    "获取拜访项目失败...");
                            dismissProgressDialog();
                            break;
                        default:
                            break;
                    }
                }
            }, true, "正在加载拜访项目...");
        } else {
            // A parse failure is only printed, leaving currentBfmx as it was.
            String cache = KhbfConfigUtils.getBfmxCache(getApplicationContext());
            if (!TextUtils.isEmpty(cache)) {
                try {
                    currentBfmx = FenjiuBfmxParser.getInstance().parse(cache);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            initConfigSections();
        }

    }

    /**
     * For each flag, 0 hides the section; any other value shows it and restores the cached answer.
     * The progress dialog is dismissed at the end in every case, so this call also finishes the
     * work of loadBfmx.
     */
    protected void initConfigSections() {
        //初始化配置项
        if (currentBfmx != null) {
            if (currentBfmx.getHasBfzj() == 0) {
                //是否有拜访总结
                bfzjLayout.setVisibility(View.GONE);
            } else {
                bfzjLayout.setVisibility(View.VISIBLE);
                String contents = KhbfConfigUtils.getBfzj(getApplicationContext());
                bfzjEdit.setText(contents);
            }
            //是否有串货、假货
            int hasChqk = currentBfmx.getHasChqk();
            int hasJhqk = currentBfmx.getHasJhqk();
            // The combined layout is shown when either of the two flags is non-zero.
            if (hasChqk == 0 && hasJhqk == 0) {
                jiaHuoCuanHuoLayout.setVisibility(View.GONE);
            } else {
                jiaHuoCuanHuoLayout.setVisibility(View.VISIBLE);
            }
            if (hasChqk != 0) {
                // If the stored boolean key exists, it decides HAVE or NOT. Otherwise the stored
                // enum is used, and hasCh is true only for HAVE; for example, no key and a saved
                // state of NOT give hasCh false.
                chContent = KhbfConfigUtils.getCuanHuoContent(getApplicationContext());
                if (KhbfConfigUtils.getPreferences(getApplicationContext()).contains("khbf_has_ch")) {
                    hasCh = KhbfConfigUtils.hasCuanHuo(getApplicationContext());
                    if (hasCh) {
                        chState = KhbfConfigUtils.JiaHuoCuanHuoState.HAVE;
                    } else {
                        chState = KhbfConfigUtils.JiaHuoCuanHuoState.NOT;
                    }
                } else {
                    chState = KhbfConfigUtils.getCuanHuoState(getApplicationContext());
                    hasCh = chState == KhbfConfigUtils.JiaHuoCuanHuoState.HAVE ? true : false;
                }
            }
            // Reads the jia huo content and state with the same two-way choice, again keyed on
            // whether "khbf_has_ch" is present.
            if (hasJhqk != 0) {
                //是否有假货
                jhContent = KhbfConfigUtils.getJiaHuoContent(getApplicationContext());
                if (KhbfConfigUtils.getPreferences(getApplicationContext()).contains("khbf_has_ch")) {
                    hasJh = KhbfConfigUtils.hasJiaHuo(getApplicationContext());
                    if (hasJh) {
                        jhState = KhbfConfigUtils.JiaHuoCuanHuoState.HAVE;
                    } else {
                        jhState = KhbfConfigUtils.JiaHuoCuanHuoState.NOT;
                    }
                } else {
                    jhState = KhbfConfigUtils.getJiaHuoState(getApplicationContext());
                    hasJh = jhState == KhbfConfigUtils.JiaHuoCuanHuoState.HAVE ? true : false;
                }
            }
            // The combined label comes from KhbfConfigUtils alone, whatever the two flags are.
            if (KhbfConfigUtils.isJiaHuoCuanHuoFilled(getApplicationContext())) {
                jiaHuoCuanHuoStateText.setText("已填写");
            } else {
                jiaHuoCuanHuoStateText.setText("未填写");
            }
            // For this section and the order, competitor and xlsb sections below, the filled label
            // is only set when cached data exists; otherwise the layout's text is kept.
            if (currentBfmx.getHasCyhd() == 0) {
                cyhdLayout.setVisibility(View.GONE);
            } else {
                cyhdLayout.setVisibility(View.VISIBLE);
                String values = KhbfConfigUtils.getCyhd(getApplicationContext());
                if (!TextUtils.isEmpty(values)) {
                    cyhdStateText.setText("已填写");
                }
            }
            if (currentBfmx.getHasDdtj() == 0) {
                ddLayout.setVisibility(View.GONE);
            } else {
                ddLayout.setVisibility(View.VISIBLE);
                String values = KhbfConfigUtils.getDdtj(getApplicationContext());
                if (!TextUtils.isEmpty(values)) {
                    ddStateText.setText("已填写");
                }
            }
            if (currentBfmx.getHasJpqk() == 0) {
                jpsbLayout.setVisibility(View.GONE);
            } else {
                jpsbLayout.setVisibility(View.VISIBLE);
                String values = KhbfConfigUtils.getJpqk(getApplicationContext());
                if (!TextUtils.isEmpty(values)) {
                    jpsbStateText.setText("已填写");
                }
            }
            if (currentBfmx.getHasPhoto() == 0) {
                //无拍照
                pzLayout.setVisibility(View.GONE);
            } else {
                pzLayout.setVisibility(View.VISIBLE);
                // images is cleared and then rebuilt from the cached comma list, skipping files no
                // longer on disk. For example, "/x/a.jpg,/x/b.jpg" with b.jpg deleted yields one
                // image.
                String photos = KhbfConfigUtils.getPhotoPaths(getApplicationContext());
                if (images == null) {
                    images = new ArrayList<>();
                }
                images.clear();
                if (!TextUtils.isEmpty(photos)) {
                    String[] array = photos.split(",");
                    if (array != null) {
                        for (String path : array) {
                            ImageVo vo = new ImageVo();
                            File file = new File(path);
                            if (file.exists()) {
                                vo.setLocalPath(path);
                                images.add(vo);
                            }
                        }
                        if (imageAdapter != null) {
                            imageAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            if (currentBfmx.getHasXlsb() == 0) {
                xlsbLayout.setVisibility(View.GONE);
            } else {
                xlsbLayout.setVisibility(View.VISIBLE);
                String values = KhbfConfigUtils.getXlsb(getApplicationContext());
                if (!TextUtils.isEmpty(values)) {
                    xlsbStateText.setText("已填写");
                }
            }
        }
        dismissProgressDialog();
    }

    @Override
    protected void loadData() {
        // The activity itself handles every click, dispatched by id in onClick.
        startBfButton.setOnClickListener(this);
        ddLayout.setOnClickListener(this);
        xlsbLayout.setOnClickListener(this);
        cyhdLayout.setOnClickListener(this);
        jpsbLayout.setOnClickListener(this);
        stopKhbfButton.setOnClickListener(this);
        jiaHuoCuanHuoLayout.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // Binds every view field by id; loadData and initLogic dereference these fields, so this
        // must run before them.
        khNameText = (TextView) findViewById(R.id.tv_khmc);
        startBfButton = (Button) findViewById(R.id.btn_start_bf);
        khlxText = (TextView) findViewById(R.id.tv_khlx);
        xlsbLayout = (LinearLayout) findViewById(R.id.ll_xlsb);
        xlsbStateText = (TextView) findViewById(R.id.tv_xlsb_state);
        cyhdLayout = (LinearLayout) findViewById(R.id.ll_cyhd);
        cyhdStateText = (TextView) findViewById(R.id.tv_cyhd_state);
        jpsbLayout = (LinearLayout) findViewById(R.id.ll_jpsb);
        jpsbStateText = (TextView) findViewById(R.id.tv_jpsb_state);
        imageGrid = (ExpandGridView) findViewById(R.id.img_list_GV);
        stopKhbfButton = (Button) findViewById(R.id.btn_stop_khbf);
        chLayout = (LinearLayout) findViewById(R.id.ll_ch);
        jhLayout = (LinearLayout) findViewById(R.id.ll_jh);
        pzLayout = (LinearLayout) findViewById(R.id.ll_pz);
        ddLayout = (LinearLayout) findViewById(R.id.ll_dd);
        ddStateText = (TextView) findViewById(R.id.tv_dd_state);
        bfzjLayout = (LinearLayout) findViewById(R.id.ll_et_bfzj);
        chBzEdit = (EditText) findViewById(R.id.et_chbz);
        jhBzEdit = (EditText) findViewById(R.id.et_jhbz);
        bfzjEdit = (EditText) findViewById(R.id.et_content);
        jiaHuoCuanHuoLayout = (LinearLayout) findViewById(R.id.ll_jia_huo_cuan_huo);
        jiaHuoCuanHuoStateText = (TextView) findViewById(R.id.tv_jia_huo_cuan_huo_state);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.khbf_add_layout);
        // The preferences file is named "<login>_functionConfig", which keeps a separate file per
        // login.
        preferences = getSharedPreferences(BaseApplication.getInstance().getLoginName() + "_functionConfig", Context.MODE_PRIVATE);
        // Registered here and removed in onDestroy; updates arrive in onLocationChanged.
        LocationService.getInstance(getApplicationContext()).registerListener(this);
        // CacheUtils is initialised before addPhoto uses it to format the location.
        CacheUtils.init(getApplicationContext());
    }


    /**
     * 打开相机获取照片
     */
    public void openCamera() {
        // Request code 0; the result's "path" extra is read in onActivityResult.
        CameraLauncher.launch(this, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera result clears photoPath; other cancelled screens leave their labels
        // unchanged.
        if (resultCode != RESULT_OK) {
            if (requestCode == 0) {
                photoPath = "";
            }
            return;
        }
        switch (requestCode) {
            case 0:
                if (data != null) {
                    // The captured file path comes from the "path" extra, and only a non-empty
                    // path goes on to processing.
                    photoPath = data.getStringExtra("path");
                }
                if (!TextUtils.isEmpty(photoPath)) {
                    addPhoto(photoPath);
                }
                break;
            case 1:
                ddStateText.setText("已填写");
                break;
            case 2:
                xlsbStateText.setText("已填写");
                break;
            case 3:
                cyhdStateText.setText("已填写");
                break;
            case 4:
                jpsbStateText.setText("已填写");
                break;
            case 5:
                // Missing extras default to false, so any OK result moves both states out of
                // NORMAL, to NOT at least. The content strings can become null here, and
                // saveDraft checks them with isEmpty.
                if (data != null) {
                    hasCh = data.getBooleanExtra("hasCh", false);
                    hasJh = data.getBooleanExtra("hasJh", false);
                    if (hasCh) {
                        chState = KhbfConfigUtils.JiaHuoCuanHuoState.HAVE;
                    } else {
                        chState = KhbfConfigUtils.JiaHuoCuanHuoState.NOT;
                    }
                    if (hasJh) {
                        jhState = KhbfConfigUtils.JiaHuoCuanHuoState.HAVE;
                    } else {
                        jhState = KhbfConfigUtils.JiaHuoCuanHuoState.NOT;
                    }
                    jiaHuoCuanHuoStateText.setText("已填写");
                    chContent = data.getStringExtra("chContent");
                    jhContent = data.getStringExtra("jhContent");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Shows a progress dialog, then processes the photo with a timestamp, the source path as
     * header and the formatted location as footer. The processed path is added to the grid in the
     * callback, which is also where the dialog is dismissed.
     */
    public void addPhoto(String path) {
        showProgressDialog("正在处理图片...");
        String bz = CacheUtils.formatLocation(location);
        ImageCompressAddTimeWaterHandler.Builder builder = new ImageCompressAddTimeWaterHandler.Builder(this);
        builder.setTimestampEnabled(true).setFooterText(bz).setSourcePath(path).setHeaderText(path).setCallback(new ImageHandler.OnCompleteListener() {
            @Override
            public void onComplete(String path) {
                // A screen that is closing is not updated, and its dialog is not dismissed.
                if (isFinishing()) {
                    return;
                }
                ImageVo vo = new ImageVo();
                vo.setLocalPath(path);
                if (images == null) {
                    images = new ArrayList<ImageVo>();
                }
                images.add(vo);
                // The whole list is handed back to the adapter so the grid shows the new photo.
                imageAdapter.setData(images);
                dismissProgressDialog();
            }
        });
        builder.applyFooter();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.rg_ch:
                if (checkedId == R.id.rb_ych) {
                    hasCh = true;
                } else {
                    hasCh = false;
                }
                break;
            case R.id.rg_jh:
                if (checkedId == R.id.rb_yjh) {
                    hasJh = true;
                } else {
                    hasJh = false;
                }
                break;
        }
    }


    /**
     * Receives upload callbacks for the one record id passed in, and posts every UI change to the
     * main thread before touching uploadDialog.
     */
    private class UploadTaskObserver implements UploadObserver {

        private long uploadId;

        public UploadTaskObserver(long id) {
            this.uploadId = id;
        }

        @Override
        public void onStateChanged(final CoreService.DataInfo dataInfo) {
            KhbfAddActivitya.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Callbacks for other uploads are ignored.
                    if (dataInfo.recordId == uploadId) {
                        String state = null;
                        // Each state maps to a dialog title. RETRY also updates the progress
                        // value; SUCCESS sets 100, changes the button text and sets RESULT_OK;
                        // every unlisted state shows the failure text.
                        switch (dataInfo.state) {
                            case WAITING:// 上传等待中...
                                state = "等待";
                                break;
                            case CANCELLED:// 上传已取消...
                                state = "上传已取消";
                                break;
                            case LOADING: // 上传中...
                                state = "上传中";
                                break;
                            case RETRY:// 上传重试...
                                state = "重试中";
                                uploadDialog.setProgress(dataInfo.progressPercent);
                                break;
                            case STARTED:// 开始上传...
                                state = "开始上传";
                                break;
                            case SUCCESS:// 上传成功...
                                state = "上传成功";
                                uploadDialog.setProgress(100);
                                uploadDialog.setBtnMsg("确定");
                                setResult(RESULT_OK);
                                break;
                            default:// 上传失败
                                state = "上传失败";
                                break;
                        }
                        uploadDialog.setProgresstitle(state);
                    }
                }
            });
        }

        @Override
        public void onProgressChanged(final CoreService.DataInfo dataInfo) {
            KhbfAddActivitya.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Moves the bar to the reported percent and resets the title for this record
                    // only.
                    if (dataInfo.recordId == uploadId) {
                        uploadDialog.setProgress(dataInfo.progressPercent);
                        uploadDialog.setProgresstitle("正在上传");
                    }
                }
            });
        }
    }

    /**
     * 上传结果通知的广播，已过时，改用UploadTaskObserver方式通知
     */
    @Deprecated
    private class UploadResultReceiver extends BroadcastReceiver {

        /**
         * Matched against the "_id" extra, so only this record's broadcasts update the dialog.
         */
        private long recordId;
        KhbfAddActivitya activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra("state");
            if (TextUtils.isEmpty(state)) {
                return;
            }
            int type = intent.getIntExtra("type", 0);
            // Progress is only handled for type 4, the same _type value written by submitData. The
            // value is read from the extra named by the state, so state "progress" reads the
            // "progress" extra, with 0 as default.
            if (state.equals("progress") && type == 4) {
                int progress = intent.getIntExtra(state, 0);
                long id = intent.getLongExtra("_id", 0);
                if (recordId == id) {
                    activity.uploadDialog.setProgress(progress);
                }
            } else if (state.equals("success")) {
                long id = intent.getLongExtra("_id", 0);
                if (recordId == id) {
                    activity.uploadDialog.setProgress(100);
                    activity.uploadDialog.setBtnMsg("确定");
                    activity.setResult(RESULT_OK);
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the latest fix is kept; addPhoto reads it at the moment a photo is processed.
        this.location = location;
    }
}

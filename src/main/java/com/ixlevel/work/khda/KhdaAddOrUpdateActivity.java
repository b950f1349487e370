/*
 * Runs the form that creates a customer record (mode 2) or edits one reloaded from the server
 * (mode 3), and then posts it as one multipart request. Inputs collect in fields and in four
 * static product lists that the picker screens share. buildParams checks the form and fills
 * uploadParams. submit then adds JSON for six sub-sections, the attachment and the photo. The
 * province, city and district spinners are set by a chain of delayed callBack calls. pendingLevel
 * steers that chain: stored codes from fillForm, or names from a reverse geocoded location.
 */
package com.ixlevel.work.khda;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.blankj.utilcode.util.RegexUtils;
import com.google.gson.Gson;
import com.ixlevel.activity.ImageDetailActivity;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.ImageVo;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.CacheUtils;
import com.ixlevel.utils.CameraLauncher;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.DeviceUtils2;
import com.ixlevel.utils.FileUtils;
import com.ixlevel.utils.ImageCompressAddTimeWaterHandler;
import com.ixlevel.utils.LogUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.MyDialog;
import com.ixlevel.work.khbf.KhbfStartActivity;
import com.ixlevel.work.khbf.domain.KHBFjpVo;
import com.ixlevel.work.khda.adapter.CityAdapter;
import com.ixlevel.work.khda.adapter.HwlyAdapter;
import com.ixlevel.work.khda.adapter.KhLxAdapter;
import com.ixlevel.work.khda.db.CityDBManager;
import com.ixlevel.work.khda.db.KhLxDao;
import com.ixlevel.work.khda.domain.CityVo;
import com.ixlevel.work.khda.domain.DaJianCuXiaoPinUpLoadDataVo;
import com.ixlevel.work.khda.domain.DaJianCuXiaoPinVo;
import com.ixlevel.work.khda.domain.FanLiUploadVo;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.ixlevel.work.khda.domain.HwlyVo;
import com.ixlevel.work.khda.domain.JpFanLiUploadVo;
import com.ixlevel.work.khda.domain.KhLxVo;
import com.ixlevel.work.khda.domain.NianXiaoLiangUploadVo;
import com.ixlevel.work.khda.domain.NianXiaoLiangVo;
import com.ixlevel.work.khda.ocr.OCRItems;
import com.ixlevel.work.khda.parser.FenJiuKhdaParser;
import com.ixlevel.work.khda.parser.HwlyParser;
import com.ixlevel.work.khda.parser.KhLxParser;
import com.ixlevel.work.khda.v2.KhDaListFragment;
import com.ixlevel.work.sale.domain.ProductVo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.xjh.location.LocationService;
import com.xjh.location.callback.LocationCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 新建或更新客户档案页面
 */
public class KhdaAddOrUpdateActivity extends BaseActivity implements OnItemSelectedListener, OnCheckedChangeListener, ViewCallback, LocationCallback {
    //省
    private Spinner provinceSpinner;
    //城市
    private Spinner citySpinner;
    //区
    private Spinner areaSpinner;
    // 省级适配器
    private CityAdapter provinceAdapter;
    // 城市级适配器
    private CityAdapter cityAdapter;
    // 区县级适配器
    private CityAdapter areaAdapter;
    // 城市数据库管理
    private CityDBManager cityDbManager;
    /**
     * Built by initKhLxSpinner together with the source spinner's adapter, so when this is
     * non-null the hwlySpinner adapter is also a KhLxAdapter; fillForm relies on that cast.
     */
    private KhLxAdapter khLxAdapter;

    //上传区域
    private RadioGroup hzztGroup;
    private RadioButton yhzRadio, whzRadio;
    private EditText khmcEdit, lxdhEdit, sjEdit, lxrEdit, bzEdit, addrEdit;
    private Button btnAdd;
    private Spinner khlxSpinner;
    //我品区域
    //竞品区域
    private LinearLayout clcpLayout, zxcpLayout;
    private LinearLayout jpClcpLayout, jpZxcpLayout;
    private TextView clcpCountText, zxcpCountText, jpClcpCountText, jpZxcpCountText;
    private LinearLayout selectFjLayout;
    private TextView fjNameText;

    private Button optionsButton;
    //客户类型缓存
    private KhLxDao khLxDao;
    //保存我品处理已选择的商品信息
    public static List<ProductVo> selectedClcp = new ArrayList<>();
    /**
     * Like selectedClcp these lists are static, so they outlive the activity; initViews empties
     * all four, and onActivityResult only reads their sizes after a picker returns.
     */
    public static List<ProductVo> selectedZxcp = new ArrayList<>();
    public static List<KHBFjpVo> selectedJpClcp = new ArrayList<>();
    public static List<KHBFjpVo> selectedJpZxcp = new ArrayList<>();
    private String cooperativeState = "已合作";//客户合作状态
    private boolean needLocate = false;//是否需要进行定位
    private int mode = 2;   //2为新建，3为修改
    private String attachmentPath;//附件路径
    /**
     * Customer type picked in khlxSpinner; buildParams sends its id as "type", so a selection must
     * have happened before submit.
     */
    private KhLxVo selectedKhLx;
    private Handler handler = new Handler();
    /**
     * The three callbacks are one-shot hooks: when non-null, onItemSelected for the level above
     * posts callBack for the next level, and callBack nulls each one after use so ordinary user
     * picks do not retrigger the chain.
     */
    private ViewCallback provinceCallback;
    private ViewCallback cityCallback;
    private ViewCallback areaCallback;
    /**
     * Goods-source entry picked in hwlySpinner (a KhLxVo, not a customer type); it decides whether
     * the specific-source row is shown and is sent as "hwlyid".
     */
    private KhLxVo selectedKhLxType;
    private Spinner hwlySpinner;
    private ImageButton delImgButton;
    private ImageView imageView;
    /**
     * Local path of the captured or compressed photo; null when no local photo exists, including
     * when an edited record only shows its remote image.
     */
    private String imagePath;
    private SharedPreferences prefs;
    private Gson gson;
    private Spinner hwlyJtSpinner;
    private CityVo selectedProvince;
    private CityVo selectedCity;
    private CityVo selectedDistrict;
    /**
     * Stored region ids of the record being edited; callBack matches spinner items against these
     * when pendingLevel is 5.
     */
    private int provinceCode;
    private int cityCode;
    private int districtCode;
    /**
     * Region names from the last reverse geocode; callBack matches spinner items by these names
     * when pendingLevel is 4.
     */
    private String cityName;
    private String districtName;
    /**
     * Selects how callBack locates items: 5 matches province, city and district by stored ids (set
     * by fillForm), 4 matches city and district by geocoded names (set by onLocationChanged).
     */
    private int pendingLevel;
    /**
     * Marked point sent as longitude and latitude; when null, submit and the success result send 0
     * for both.
     */
    private LatLng selectedLatLng;
    protected DisplayImageOptions imageOptions;
    private RelativeLayout jtHwlyLayout;
    /**
     * Item picked in the specific-source spinner; cleared whenever that list is rebuilt or hidden,
     * and sent as "jtlyid" only while its row is visible.
     */
    private HwlyVo selectedHwly;
    private TextView titleText;
    /**
     * Record under edit; first the copy passed in the intent, then replaced by the server's full
     * copy once loadDetail succeeds.
     */
    private FenJiuKhdaVo fenJiuKhda;
    private Button getAddrButton;
    /**
     * Point returned by the map screen, wrapped as a Location so it can go through
     * onLocationChanged.
     */
    private Location tempLocation;
    /**
     * Reused across submits and cleared at the start of every buildParams, so a retry after a
     * failed check never carries stale keys.
     */
    private HashMap<String, String> uploadParams;

    private LinearLayout daJianCuXiaoPinLayout;
    private TextView daJianCuXiaoPinCountText;
    private LinearLayout fanLiLayout;
    private TextView fanLiCountText;
    private LinearLayout nianXiaoLiangLayout;
    private TextView nianXiaoLiangCountText;
    private LinearLayout jpDaJianCuXiaoPinLayout;
    private TextView jpDaJianCuXiaoPinCountText;
    private LinearLayout jpFanLiLayout;
    private TextView jpFanLiCountText;
    private LinearLayout jpNianXiaoLiangLayout;
    private TextView jpNianXiaoLiangCountText;


    /**
     * Sub-section data, null until loaded from the record or returned by its screen; in edit mode
     * a null section is submitted as an empty string.
     */
    private DaJianCuXiaoPinUpLoadDataVo daJianCuXiaoPinData;
    private DaJianCuXiaoPinUpLoadDataVo jpDaJianCuXiaoPinData;
    private NianXiaoLiangUploadVo nianXiaoLiangData;
    private NianXiaoLiangUploadVo jpNianXiaoLiangData;
    private FanLiUploadVo fanLiData;
    private JpFanLiUploadVo jpFanLiData;
    private TextView moreText;
    private LinearLayout moreLayout;
    /**
     * Set only in edit mode when the photo is removed; buildParams turns it into isDeleteOldZp
     * "1".
     */
    private boolean oldPhotoDeleted = false;
    /**
     * Set when the matching product picker returned; an edit then sends that pick even when it is
     * empty, instead of the record's saved ids.
     */
    private boolean clcpPicked, zxcpPicked, jpClcpPicked, jpZxcpPicked;
    /**
     * Null until the first location fix arrives; handleImagePath formats it into the photo footer.
     */
    private Location currentLocation;
    /**
     * Keeps currentLocation up to date; removed with this activity's callback in onDestroy.
     */
    private LocationCallback currentLocationListener;

    @Override
    public void onClick(View v) {
        // Dropping focus from every text field first keeps an open keyboard or focus state from
        // lingering over the screen a click opens.
        clearEditFocus();
        //清除弹出窗口的焦点
        switch (v.getId()) {
            // Toggles the optional block and swaps the label between expand and collapse text.
            case R.id.tv_more:
                if(moreLayout.getVisibility() == View.GONE){
                    moreLayout.setVisibility(View.VISIBLE);
                    moreText.setText("收起更多项");
                }else{
                    moreLayout.setVisibility(View.GONE);
                    moreText.setText("添加更多项");
                }
                break;
            // Each sub-section screen gets the current data, whether this is an edit, the record
            // and, in edit mode, how many entries the record holds; the request codes 106 to 111
            // tell onActivityResult which field to update.
            case R.id.ll_da_jian_cu_xiao_pin:
                Intent remindIntent = new Intent(context, DaJianCuXiaoPinAddActivity.class);
                remindIntent.putExtra("data", daJianCuXiaoPinData);
                remindIntent.putExtra("update", mode == 3);
                remindIntent.putExtra("khda", fenJiuKhda);
                remindIntent.putExtra("isJp", false);
                if (mode == 3) {
                    List<FenJiuKhdaVo.ProductData> jsonCxptr = fenJiuKhda.getJsonCxptr();
                    remindIntent.putExtra("count", jsonCxptr != null ? jsonCxptr.size() : 0);
                }
                startActivityForResult(remindIntent, 106); // 跳转到大件促销品
                break;
            case R.id.ll_fan_li:
                Intent flintent = new Intent(context, FanLiAddActvity.class);
                flintent.putExtra("data", fanLiData);
                flintent.putExtra("update", mode == 3);
                flintent.putExtra("khda", fenJiuKhda);
                if(mode == 3){
                    List<FenJiuKhdaVo.ProductData> jsonProductFanLi = fenJiuKhda.getJsonProductFanLi();
                    flintent.putExtra("count", jsonProductFanLi != null ? jsonProductFanLi.size() : 0);
                }
                startActivityForResult(flintent, 110); // 跳转到返利
                break;
            case R.id.ll_nian_xiao_liang:
                Intent nxlintent = new Intent(context, NianXiaoLiangAddActivity.class);
                nxlintent.putExtra("data", nianXiaoLiangData);
                nxlintent.putExtra("update", mode == 3);
                nxlintent.putExtra("khda", fenJiuKhda);
                nxlintent.putExtra("isJp", false);
                if(mode == 3){
                    List<FenJiuKhdaVo.ProductData> jsonYearSalesVolume = fenJiuKhda.getJsonYearSalesVolume();
                    nxlintent.putExtra("count", jsonYearSalesVolume != null ? jsonYearSalesVolume.size() : 0);
                }
                startActivityForResult(nxlintent, 108); // 跳转到年销量
                break;
            case R.id.ll_jp_fanli:
                Intent jflintent = new Intent(context, JpFanLiAddActivity.class);
                jflintent.putExtra("data", jpFanLiData);
                jflintent.putExtra("update", mode == 3);
                jflintent.putExtra("khda", fenJiuKhda);
                if(mode == 3){
                    List<FenJiuKhdaVo.ProductData> jsonJingPinFanLi = fenJiuKhda.getJsonJingPinFanLi();
                    jflintent.putExtra("count", jsonJingPinFanLi != null ? jsonJingPinFanLi.size() : 0);
                }
                startActivityForResult(jflintent, 111); // 跳转到竞品返利
                break;
            case R.id.ll_jp_da_jian_cu_xiao_pin:
                Intent jpRemindIntent = new Intent(context, DaJianCuXiaoPinAddActivity.class);
                jpRemindIntent.putExtra("data", jpDaJianCuXiaoPinData);
                jpRemindIntent.putExtra("update", mode == 3);
                jpRemindIntent.putExtra("khda", fenJiuKhda);
                jpRemindIntent.putExtra("isJp", true);
                if(mode == 3){
                    List<FenJiuKhdaVo.ProductData> jsonJzfCxptr = fenJiuKhda.getJsonJzfCxptr();
                    jpRemindIntent.putExtra("count", jsonJzfCxptr != null ? jsonJzfCxptr.size() : 0);
                }
                startActivityForResult(jpRemindIntent, 107); // 跳转到大件促销品
                break;
            case R.id.ll_jp_nian_xiao_liang:
                Intent nxljpintent = new Intent(context, NianXiaoLiangAddActivity.class);
                nxljpintent.putExtra("data", jpNianXiaoLiangData);
                nxljpintent.putExtra("update", mode == 3);
                nxljpintent.putExtra("khda", fenJiuKhda);
                nxljpintent.putExtra("isJp", true);
                if(mode == 3){
                    List<FenJiuKhdaVo.ProductData> jsonJingPinYearSalesVolume = fenJiuKhda.getJsonJingPinYearSalesVolume();
                    nxljpintent.putExtra("count", jsonJingPinYearSalesVolume != null ? jsonJingPinYearSalesVolume.size() : 0);
                }
                startActivityForResult(nxljpintent, 109); // 跳转到年销量
                break;
            // Opens the map screen with the current point, if any; its result arrives as request
            // 1.
            case R.id.btn_Options:
                Intent intent = new Intent(context, OptionsActivity.class);
                if (selectedLatLng != null) {
                    intent.putExtra("lat", selectedLatLng.latitude);
                    intent.putExtra("lng", selectedLatLng.longitude);
                }
                startActivityForResult(intent, 1);
                break;
            // Product pickers: type 0 means own products and 1 competitor products, while
            // otherType 2 or 3 picks the processed or online list. Request codes 100 to 103 map
            // back to the four static lists.
            case R.id.ll_clcp://选择我品处理产品
                Intent intent2 = new Intent(context, KhdaSelectShanpinActivity.class);
                intent2.putExtra("type", 0);
                intent2.putExtra("otherType", 2);
                // When creating, preselection comes from the shared list; when editing, it comes
                // from the record's saved ids, so a reopened picker starts from the record rather
                // than from earlier picks in this session.
                if (fenJiuKhda == null || mode != 3) {
                    ArrayList<String> selectPids = new ArrayList<>();
                    for (ProductVo product : KhdaAddOrUpdateActivity.selectedClcp) {
                        selectPids.add(product.getPid());
                    }
                    intent2.putStringArrayListExtra("selectPids", selectPids);
                } else {
                    List<FenJiuKhdaVo.ProID> clcpData = fenJiuKhda.getClcpData();
                    if (clcpData != null) {
                        ArrayList<String> selectPids = new ArrayList<>();
                        for (FenJiuKhdaVo.ProID id : clcpData) {
                            selectPids.add(id.getPid());
                        }
                        intent2.putStringArrayListExtra("selectPids", selectPids);
                    }
                }
                startActivityForResult(intent2, 100);
                break;
            case R.id.ll_zxcp://选择我品在线产品
                Intent intent3 = new Intent(context, KhdaSelectShanpinActivity.class);
                intent3.putExtra("type", 0);
                intent3.putExtra("otherType", 3);
                if (fenJiuKhda == null || mode != 3) {
                    ArrayList<String> selectPids = new ArrayList<>();
                    for (ProductVo p : selectedZxcp) {
                        selectPids.add(p.getPid());
                    }
                    intent3.putStringArrayListExtra("selectPids", selectPids);
                } else {
                    List<FenJiuKhdaVo.ProID> zxcpData = fenJiuKhda.getZxcpData();
                    if (zxcpData != null) {
                        ArrayList<String> selectPids = new ArrayList<>();
                        for (FenJiuKhdaVo.ProID id : zxcpData) {
                            selectPids.add(id.getPid());
                        }
                        intent3.putStringArrayListExtra("selectPids", selectPids);
                    }
                }
                startActivityForResult(intent3, 101);
                break;
            case R.id.ll_jp_clcp://选择竞品处理产品
                Intent intent4 = new Intent(context, KhdaSelectShanpinActivity.class);
                intent4.putExtra("type", 1);
                intent4.putExtra("otherType", 2);
                if (fenJiuKhda == null || mode != 3) {
                    ArrayList<String> selectPids = new ArrayList<>();
                    for (KHBFjpVo p : selectedJpClcp) {
                        selectPids.add(p.getJpId());
                    }
                    intent4.putStringArrayListExtra("selectPids", selectPids);
                } else {
                    List<FenJiuKhdaVo.ProJPID> jpclcpData = fenJiuKhda.getJpclcpData();
                    if (jpclcpData != null) {
                        ArrayList<String> selectPids = new ArrayList<>();
                        for (FenJiuKhdaVo.ProJPID jpid : jpclcpData) {
                            selectPids.add(jpid.getJpId());
                        }
                        intent4.putStringArrayListExtra("selectPids", selectPids);
                    }
                }
                startActivityForResult(intent4, 102);
                break;
            case R.id.jp_zxcp://选择竞品产品
                Intent intent5 = new Intent(context, KhdaSelectShanpinActivity.class);
                intent5.putExtra("type", 1);
                intent5.putExtra("otherType", 3);
                if (fenJiuKhda == null || mode != 3) {
                    ArrayList<String> selectPids = new ArrayList<>();
                    for (KHBFjpVo p : selectedJpZxcp) {
                        selectPids.add(p.getJpId());
                    }
                    intent5.putStringArrayListExtra("selectPids", selectPids);
                } else {
                    List<FenJiuKhdaVo.ProJPID> jpzxcpData = fenJiuKhda.getJpzxcpData();
                    if (jpzxcpData != null) {
                        ArrayList<String> selectPids = new ArrayList<>();
                        for (FenJiuKhdaVo.ProJPID jpid : jpzxcpData) {
                            selectPids.add(jpid.getJpId());
                        }
                        intent5.putStringArrayListExtra("selectPids", selectPids);
                    }
                }
                startActivityForResult(intent5, 103);
                break;
            // Attachment and photo come back through onActivityResult with request codes 104 and
            // 105.
            case R.id.ll_select_fj:
                openFileChooser();
                break;
            case R.id.iv_image:
                takePhoto();
                break;
            // Deletes only a local photo file; the view falls back to the camera placeholder and
            // clicking it takes a new photo again.
            case R.id.del_img:
                if (!TextUtils.isEmpty(imagePath)) {
                    File file = new File(imagePath);
                    if (file.exists())
                        file.delete();
                }
                delImgButton.setVisibility(View.GONE);
                imagePath = null;
                imageView.setOnClickListener(this);
                imageView.setImageResource(R.drawable.take_photo_1);
                // Removing the image in edit mode also asks the server to drop the saved photo,
                // even when only a remote image was shown.
                if(mode == 3 && this.fenJiuKhda != null){
                    oldPhotoDeleted = true;
                }
                break;
            // The flag lets exactly the next location fix run a reverse geocode into the region
            // spinners and address.
            case R.id.btn_getAddr:
                needLocate = true;
                locate();
                break;
            case R.id.btn_add:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Clears focus on all six text fields that the form reads.
     */
    private void clearEditFocus() {
        khmcEdit.clearFocus();
        lxrEdit.clearFocus();
        sjEdit.clearFocus();
        lxdhEdit.clearFocus();
        addrEdit.clearFocus();
        bzEdit.clearFocus();
    }

    /**
     * The camera result, carrying the file path, returns to onActivityResult as request 105.
     */
    private void takePhoto() {
        CameraLauncher.startCamera(this, 105);
    }

    /**
     * 打开系统文件选择器，添加附件
     */
    private void openFileChooser() {
        // 选择文件
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, "请选择"), 104);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(getApplicationContext(), "请安装一个文件管理器");
        }

    }


    /**
     * Back asks for confirmation only when name, contact, address, mobile or phone has text; the
     * remark field alone never triggers the prompt.
     */
    @Override
    public void onBackPressed() {
        String khmcText = khmcEdit.getText().toString().trim();
        String lxrText = lxrEdit.getText().toString().trim();
        String addrText = addrEdit.getText().toString().trim();
        String sjText = sjEdit.getText().toString().trim();
        String lxdhText = lxdhEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(khmcText) || !TextUtils.isEmpty(lxrText) || !TextUtils.isEmpty(addrText) || !TextUtils.isEmpty(sjText) || !TextUtils.isEmpty(lxdhText)) {
            createMessageDialog("提示", "您填写的数据还未提交，确定退出吗？", new MyDialog.MyDialogListener() {
                @Override
                public void onClickListener() {
                    // Confirming also deletes the local photo so an abandoned form leaves no file
                    // behind.
                    if (!TextUtils.isEmpty(imagePath)) {
                        File file = new File(imagePath);
                        if (file.exists())
                            file.delete();
                    }
                    exitActivity();
                }
            }).show();
        } else
            super.onBackPressed();
    }

    /**
     * 提交数据
     */
    private void submit() {
        // Any failed check leaves a toast or focused field and sends nothing.
        boolean result = buildParams();
        if (!result)
            return;
        // uploadParams already holds the plain fields; each block below adds one sub-section as a
        // JSON array of small maps. For example, rebate products P1 with 2 and P2 with 5 give two
        // maps, each holding pid and amount as text.
        RequestParams params = new RequestParams(uploadParams);
        Gson gson = new Gson();
        // Three cases per section: data with entries sends the JSON; data with an empty list sends
        // nothing for that key; no data sends an empty string, but only in edit mode.
        if(this.fanLiData != null) {
            List<ProductVo> productVos = this.fanLiData.getProductVos();
            if(productVos != null && !productVos.isEmpty()){
                List<HashMap<String, String>> data = new ArrayList<>();
                for(ProductVo vo : productVos){
                    HashMap<String, String> ddd = new HashMap<>();
                    ddd.put("pid", vo.getPid());
                    ddd.put("amount", ""+ vo.getNum());
                    data.add(ddd);
                }
                String json = gson.toJson(data);
                params.put("jsonProductFanLi", json);
                LogUtils.debug(getClass().getSimpleName(), "设置了我品返利数据：" +json);
            }
        }else if(this.mode == 3){
            params.put("jsonProductFanLi", "");
        }
        // Competitor rebates use jpId as the key and the item's hdnr value as the amount.
        if(this.jpFanLiData != null) {
            List<KHBFjpVo> productVos = this.jpFanLiData.getList();
            if(productVos != null && !productVos.isEmpty()){
                List<HashMap<String, String>> data = new ArrayList<>();
                for(KHBFjpVo vo : productVos){
                    HashMap<String, String> ddd = new HashMap<>();
                    ddd.put("jpId", vo.getJpId());
                    ddd.put("amount", ""+ vo.getHdnr());
                    data.add(ddd);
                }
                String json = gson.toJson(data);
                params.put("jsonJingPinFanLi", json);
                LogUtils.debug(getClass().getSimpleName(), "设置了竞品返利数据：" +json);
            }
        }else if(this.mode == 3){
            params.put("jsonJingPinFanLi", "");
        }
        // Own and competitor promotional items share the same entry type and differ only in the
        // JSON key, jsonCxptr or jsonJzfCxptr.
        if(this.daJianCuXiaoPinData != null) {
            List<DaJianCuXiaoPinVo> productVos = this.daJianCuXiaoPinData.getList();
            if(productVos != null && !productVos.isEmpty()){
                List<HashMap<String, String>> data = new ArrayList<>();
                for(DaJianCuXiaoPinVo vo : productVos){
                    HashMap<String, String> ddd = new HashMap<>();
                    ddd.put("cxpid", vo.getCxpid());
                    ddd.put("amount", ""+ vo.getNumberString());
                    data.add(ddd);
                }
                String json = gson.toJson(data);
                params.put("jsonCxptr", json);
                LogUtils.debug(getClass().getSimpleName(), "设置了我品大件促销品数据：" +json);
            }
        }else if(this.mode == 3){
            params.put("jsonCxptr", "");
        }
        if(this.jpDaJianCuXiaoPinData != null) {
            List<DaJianCuXiaoPinVo> productVos = this.jpDaJianCuXiaoPinData.getList();
            if(productVos != null && !productVos.isEmpty()){
                List<HashMap<String, String>> data = new ArrayList<>();
                for(DaJianCuXiaoPinVo vo : productVos){
                    HashMap<String, String> ddd = new HashMap<>();
                    ddd.put("cxpid", vo.getCxpid());
                    ddd.put("amount", ""+ vo.getNumberString());
                    data.add(ddd);
                }
                String json = gson.toJson(data);
                params.put("jsonJzfCxptr", json);
                LogUtils.debug(getClass().getSimpleName(), "设置了竞品大件促销品数据：" +json);
            }
        }else if(this.mode == 3){
            params.put("jsonJzfCxptr", "");
        }
        // Yearly sales entries are keyed by typeId and carry the count as amount.
        if(this.nianXiaoLiangData != null) {
            List<NianXiaoLiangVo> productVos = this.nianXiaoLiangData.getList();
            if(productVos != null && !productVos.isEmpty()){
                List<HashMap<String, String>> data = new ArrayList<>();
                for(NianXiaoLiangVo vo : productVos){
                    HashMap<String, String> ddd = new HashMap<>();
                    ddd.put("typeId", vo.getTypeId());
                    ddd.put("amount", ""+ vo.getCountNumber());
                    data.add(ddd);
                }
                String json = gson.toJson(data);
                params.put("jsonYearSalesVolume", json);
                LogUtils.debug(getClass().getSimpleName(), "设置了我品年销量数据：" +json);
            }
        }else if(this.mode == 3){
            params.put("jsonYearSalesVolume", "");
        }
        if(this.jpNianXiaoLiangData != null) {
            List<NianXiaoLiangVo> productVos = this.jpNianXiaoLiangData.getList();
            if(productVos != null && !productVos.isEmpty()){
                List<HashMap<String, String>> data = new ArrayList<>();
                for(NianXiaoLiangVo vo : productVos){
                    HashMap<String, String> ddd = new HashMap<>();
                    ddd.put("typeId", vo.getTypeId());
                    ddd.put("amount", ""+ vo.getCountNumber());
                    data.add(ddd);
                }
                String json = gson.toJson(data);
                params.put("jsonJingPinYearSalesVolume", json);
                LogUtils.debug(getClass().getSimpleName(), "设置了竞品年销量数据：" +json);
            }
        }else if(this.mode == 3){
            params.put("jsonJingPinYearSalesVolume", "");
        }
        // The attachment is added only when the chosen path still exists; in edit mode the picker
        // row is hidden, so only a create can carry one.
        if (!TextUtils.isEmpty(attachmentPath)) {
            File attachmentFile = new File(attachmentPath);
            if (attachmentFile.exists()) {
                try {
                    params.put("Fujian", attachmentFile, "file");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        //添加形象图
        if (!TextUtils.isEmpty(imagePath)) {
            // The photo is sent only when the local file exists; a remote image shown during edit
            // has no local path, so it is not re-uploaded.
            File file2 = new File(imagePath);
            if (file2.exists()) {
                try {
                    params.put("ImgPath", file2, "image/jpeg");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtils.debug(getClass().getSimpleName(), "上传参数：" + params.toString());
        // The same parameters go to either the create endpoint or, in edit mode, the update
        // endpoint.
        String url = "http://www.server.example/oa" + getString(R.string.send_khda);
        if (mode == 3) {
            url = "http://www.server.example/oa" + getString(R.string.update_fenjiu_khda);
        }
        // The progress dialog opens in onStart and is always closed in onFinish, whether the post
        // succeeded or failed.
        NetworkUtils.getClient().post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog("正在加载数据...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "UTF-8");
                    // The server answers in plain text: "success", "fail_khmc_repeat" for a
                    // duplicate customer name, or any other text, which is shown after the failure
                    // message.
                    if (result.equals("success")) {
                        ToastUtils.show(getApplicationContext(), "上传成功！");
                        // Flags the list screen to reload, and returns the point (0 and 0 when
                        // none was marked) to the caller.
                        KhDaListFragment.needRefresh = true;
                        Intent intent = new Intent();
                        intent.putExtra("lat", selectedLatLng != null ? selectedLatLng.latitude : 0);
                        intent.putExtra("lng", selectedLatLng != null ? selectedLatLng.longitude : 0);
                        //清空缓存
                        if (mode != 3) {
                            // Only a create clears the "sp_khda" preferences; an edit leaves them
                            // untouched.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.clear();
                            editor.commit();
                        }
                        setResult(RESULT_OK, intent);
                        //修改路径轨迹起始点
                        KhbfStartActivity act = KhbfStartActivity.getInstance();
                        // If a visit-start screen instance exists, its route start point moves to
                        // the customer's point.
                        if(act != null){
                            act.setCoordinates(selectedLatLng != null ? selectedLatLng.latitude : 0, selectedLatLng != null ? selectedLatLng.longitude : 0);
                        }
                        exitActivity();
                    } else if ("fail_khmc_repeat".equals(result)) { // 客户名称重复
                        ToastUtils.show(getApplicationContext(), "客户名称重复，请重新填写！");
                    } else {
                        ToastUtils.show(getApplicationContext(), "上传失败！" + result);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // Network or HTTP errors only show a toast with the status code; the form stays filled
            // so the user can retry.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.show(getApplicationContext(), "上传失败" + statusCode);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }
        });
    }

    /**
     * Checks are made in order — name, contact, province, address, then mobile — and return false
     * on the first failure, so only one error shows at a time. Keys put before a failure stay in
     * uploadParams until the next call clears them.
     */
    private boolean buildParams() {
        if (uploadParams == null)
            uploadParams = new HashMap<>();
        // Starts every attempt from an empty map so a section dropped since the last try is not
        // resent.
        uploadParams.clear();
        uploadParams.put("login", BaseApplication.getInstance().getLoginName());
        //客户名称
        String khmc = khmcEdit.getText().toString().trim();
        if (TextUtils.isEmpty(khmc)) {
            showEditError(khmcEdit, "客户名称不能为空！");
            return false;
        }
        uploadParams.put("cooperativeState", cooperativeState);
        uploadParams.put("name", khmc);
        // Reads selectedKhLx.id without a null check, so the type spinner must have fired a
        // selection before submit.
        uploadParams.put("type", selectedKhLx.id);
        //联系人
        String lxr = lxrEdit.getText().toString().trim();
        if (TextUtils.isEmpty(lxr)) {
            showEditError(lxrEdit, "联系人不能为空！");
            return false;
        }
        uploadParams.put("contact", lxr);
        // 省份为必填项目
        if (selectedProvince == null) {
            // Province is the only region level required; city and district fall back to an empty
            // string below.
            ToastUtils.show(getApplicationContext(), "详细地址不能为空！");
            return false;
        }
        // Region ids are sent as decimal text, e.g. id 110000 becomes "110000".
        uploadParams.put("slaveDistrict", selectedDistrict != null ? String.format("%d", selectedDistrict.getId()) : "");
        uploadParams.put("provinceCode", selectedProvince != null ? String.format("%d", selectedProvince.getId()) : "");
        uploadParams.put("cityCode", selectedCity != null ? String.format("%d", selectedCity.getId()) : "");
        String addr = addrEdit.getText().toString().trim();
        if (TextUtils.isEmpty(addr)) {
            showEditError(addrEdit, "详细地址不能为空！");
            return false;
        }
        uploadParams.put("address", addr);
        String lxdh = lxdhEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(lxdh)) {
            uploadParams.put("phone", lxdh);
        }
        String sj = sjEdit.getText().toString().trim();
        if (TextUtils.isEmpty(sj)) {
            showEditError(sjEdit, "手机号码不能为空！");
            return false;
        }
        // The mobile number must be present and pass the exact mobile number pattern; the landline
        // number above is optional and sent unchecked.
        if (!RegexUtils.isMobileExact(sj)) {
            showEditError(sjEdit, "手机号码格式不正确！");
            return false;
        }
        uploadParams.put("moble_phone", sj);
        // Without a marked point, both coordinates are sent as "0"; locationType is always "jz".
        uploadParams.put("longitude", selectedLatLng != null ? String.valueOf(selectedLatLng.longitude) : String.valueOf(0));
        uploadParams.put("latitude", selectedLatLng != null ? String.valueOf(selectedLatLng.latitude) : String.valueOf(0));
        uploadParams.put("locationType", "jz");
        String bz = bzEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(bz))
            uploadParams.put("remark", bz);
        // A source id is sent only when a source item has been selected, including the placeholder
        // whose id is empty.
        if (selectedKhLxType != null) {
            uploadParams.put("hwlyid", selectedKhLxType.id);
        }
        // Editing an existing record. For each product list, a non-empty or returned pick is sent;
        // otherwise the record's saved ids are resent so an untouched section is not wiped. Ids
        // are comma joined with the trailing comma removed, e.g. pids A and B give "A,B".
        if(mode == 3 && fenJiuKhda != null){
            // isDeleteOldZp is always sent on edit, "1" only after the old photo was removed.
            if(oldPhotoDeleted){
                uploadParams.put("isDeleteOldZp", "1");
            }else{
                uploadParams.put("isDeleteOldZp", "0");
            }
            uploadParams.put("khdaid", fenJiuKhda.getId());
            // Trace: with no pick made and saved pids A and B, the else branch resends "A,B";
            // after the picker returned with nothing chosen, clcpPicked sends "" and clears the
            // list on the server.
            if(selectedClcp.size() > 0 || clcpPicked){
                StringBuffer stringBuffer = new StringBuffer();
                for (ProductVo product : KhdaAddOrUpdateActivity.selectedClcp) {
                    stringBuffer.append(product.getPid()).append(',');
                }
                if(stringBuffer.length() > 0){
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                }
                uploadParams.put("clPids", stringBuffer.toString());
            }else{
                // Saved ids are resent only when the record has some; an empty saved list leaves
                // clPids out.
                List<FenJiuKhdaVo.ProID> clcpData = fenJiuKhda.getClcpData();
                if(clcpData != null && !clcpData.isEmpty()){
                    StringBuffer stringBuffer = new StringBuffer();
                    for (FenJiuKhdaVo.ProID id : clcpData) {
                        stringBuffer.append(id.getPid()).append(',');
                    }
                    if(stringBuffer.length() > 0){
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                    }
                    uploadParams.put("clPids", stringBuffer.toString());
                }
            }

            if(selectedZxcp.size() > 0 || zxcpPicked){
                StringBuilder stringBuffer = new StringBuilder();
                for (ProductVo product : KhdaAddOrUpdateActivity.selectedZxcp) {
                    stringBuffer.append(product.getPid()).append(',');
                }
                if(stringBuffer.length() > 0){
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                }
                uploadParams.put("zxPids", stringBuffer.toString());
            }else{
                List<FenJiuKhdaVo.ProID> zxcpData = fenJiuKhda.getZxcpData();
                if(zxcpData != null && !zxcpData.isEmpty()){
                    StringBuilder stringBuffer = new StringBuilder();
                    for (FenJiuKhdaVo.ProID id : zxcpData) {
                        stringBuffer.append(id.getPid()).append(',');
                    }
                    if(stringBuffer.length() > 0){
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                    }
                    uploadParams.put("zxPids", stringBuffer.toString());
                }
            }

            if(selectedJpClcp.size() > 0 || jpClcpPicked){
                StringBuilder stringBuffer = new StringBuilder();
                for (KHBFjpVo product : KhdaAddOrUpdateActivity.selectedJpClcp) {
                    stringBuffer.append(product.getJpId()).append(',');
                }
                if(stringBuffer.length() > 0){
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                }
                uploadParams.put("clJpids", stringBuffer.toString());
            }else {
                List<FenJiuKhdaVo.ProJPID> jpclcpData = fenJiuKhda.getJpclcpData();
                if(jpclcpData != null && !jpclcpData.isEmpty()){
                    StringBuilder stringBuffer = new StringBuilder();
                    for (FenJiuKhdaVo.ProJPID id : jpclcpData) {
                        stringBuffer.append(id.getJpId()).append(',');
                    }
                    if(stringBuffer.length() > 0){
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                    }
                    uploadParams.put("clJpids", stringBuffer.toString());
                }
            }

            if(selectedJpZxcp.size() > 0 || jpZxcpPicked){
                StringBuilder stringBuffer = new StringBuilder();
                for (KHBFjpVo product : KhdaAddOrUpdateActivity.selectedJpZxcp) {
                    stringBuffer.append(product.getJpId()).append(',');
                }
                if(stringBuffer.length() > 0){
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                }
                uploadParams.put("zxJpids", stringBuffer.toString());
            }else{
                List<FenJiuKhdaVo.ProJPID> jpzxcpData = fenJiuKhda.getJpzxcpData();
                if(jpzxcpData != null && !jpzxcpData.isEmpty()){
                    StringBuilder stringBuffer = new StringBuilder();
                    for (FenJiuKhdaVo.ProJPID id : jpzxcpData) {
                        stringBuffer.append(id.getJpId()).append(',');
                    }
                    if(stringBuffer.length() > 0){
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                    }
                    uploadParams.put("zxJpids", stringBuffer.toString());
                }
            }
        }else{
            // Create mode always sends clPids and zxPids, possibly as empty strings, but sends the
            // competitor id lists only when something was picked.
            StringBuffer stringBuffer = new StringBuffer();
            for (ProductVo product : KhdaAddOrUpdateActivity.selectedClcp) {
                stringBuffer.append(product.getPid()).append(',');
            }
            if(stringBuffer.length() > 0){
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
            uploadParams.put("clPids", stringBuffer.toString());

            StringBuilder stringBuffer1 = new StringBuilder();
            for (ProductVo product : KhdaAddOrUpdateActivity.selectedZxcp) {
                stringBuffer1.append(product.getPid()).append(',');
            }
            if(stringBuffer1.length() > 0){
                stringBuffer1.deleteCharAt(stringBuffer1.length() - 1);
            }
            uploadParams.put("zxPids", stringBuffer1.toString());

            if(selectedJpClcp.size() > 0){
                StringBuilder stringBuffer2 = new StringBuilder();
                for (KHBFjpVo product : KhdaAddOrUpdateActivity.selectedJpClcp) {
                    stringBuffer2.append(product.getJpId()).append(',');
                }
                if(stringBuffer2.length() > 0){
                    stringBuffer2.deleteCharAt(stringBuffer2.length() - 1);
                }
                uploadParams.put("clJpids", stringBuffer2.toString());
            }
            if(selectedJpZxcp.size() > 0){
                StringBuilder stringBuffer2 = new StringBuilder();
                for (KHBFjpVo product : KhdaAddOrUpdateActivity.selectedJpZxcp) {
                    stringBuffer2.append(product.getJpId()).append(',');
                }
                if(stringBuffer2.length() > 0){
                    stringBuffer2.deleteCharAt(stringBuffer2.length() - 1);
                }
                uploadParams.put("zxJpids", stringBuffer2.toString());
            }
        }


        //判断隐藏显示标识
        if (jtHwlyLayout.getVisibility() == View.VISIBLE) { // 显示，选了
            if(this.selectedHwly != null)
                uploadParams.put("jtlyid", selectedHwly.getValue());
            else
                uploadParams.put("jtlyid", "");
        }
        // Success means every required field passed and uploadParams is ready for submit.
        return true;
    }

    /**
     * Makes the field focusable before requesting focus, so the cursor lands on the field that
     * failed, and explains why in a toast.
     */
    public void showEditError(EditText editText, String tip) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        ToastUtils.show(getApplicationContext(), tip);
    }

    /**
     * 定位
     */
    private void locate() {
        // The fix arrives later through onLocationChanged, which closes this dialog when the
        // reverse geocode answers.
        CacheUtils.requestLocation(getApplicationContext());
        showProgressDialog("正在确定您的位置...");
    }

    /**
     * Loads customer types (network first, cached list when offline), reads the mode, and either
     * starts the detail load for an edit or loads provinces for a new record. Prefill from a
     * scanned card runs last.
     */
    @Override
    protected void initLogic() {
        khLxDao = new KhLxDao(getApplicationContext());
        List<KhLxVo> typeList = khLxDao.queryAll();
        // With a network connection the cached list read above goes unused; loadKhLxTypes
        // refreshes the cache and builds the spinner.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
            loadKhLxTypes(true);
        else {
            initKhLxSpinner(typeList);
        }
        Intent intent = getIntent();
        OCRItems item = (OCRItems) intent.getSerializableExtra("data");
        // The "type" extra picks the mode; a missing extra means create (2).
        this.mode = intent.getIntExtra("type", 2);
        switch (mode) {
            case 3:
                titleText.setText("修改客户");
                //修改客户档案
                fenJiuKhda = (FenJiuKhdaVo) intent.getSerializableExtra("dataVo");
                // Without a record to edit the method returns early, which also skips the card
                // prefill below.
                if(fenJiuKhda == null){
                    ToastUtils.show(getApplicationContext(), "对象未找到！");
                    return;
                }
                loadDetail(fenJiuKhda);
                break;
            // Create falls through to the default branch to share its title; values other than 2
            // and 3 get the title but no province list.
            case 2:
                loadProvinces();
                // 新建时加载省份后继续设置标题
            default:
                // Edit mode loads provinces later, from fillForm, once the detail has arrived.
                titleText.setText("添加客户");
                break;
        }

        // Scanned card fields fill the form; needLocate is cleared so a pending location fix
        // cannot overwrite the scanned address.
        if (item != null) {
            needLocate = false;//不需要进行定位
            khmcEdit.setText(item.department != null ? DeviceUtils2.cleanText(item.department) : "");
            lxdhEdit.setText(item.telephone != null ? DeviceUtils2.cleanText(item.telephone) : "");
            sjEdit.setText(item.cellphone != null ? DeviceUtils2.cleanText(item.cellphone) : "");
            lxrEdit.setText(item.name != null ? DeviceUtils2.cleanText(item.name) : "");
            addrEdit.setText(item.address != null ? DeviceUtils2.cleanText(item.address) : "");
            // The remark holds the card's extra text, if any, followed by a scan note and the
            // current time, e.g. "Room 5:名片扫描结果,2020-01-01 09:30:00" (an illustrative time).
            bzEdit.setText(item.other != null ? String.format("%s:名片扫描结果,%s", DeviceUtils2.cleanText(item.other), DateUtils.formatNow("yyyy-MM-dd HH:mm:ss")) : String.format(":名片扫描结果,%s", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss")));
        }
    }

    /**
     * Fetches the full record by its id; a progress dialog is shown during the request and closed
     * in every result branch.
     */
    private void loadDetail(FenJiuKhdaVo fenJiuKhda) {
        RequestParams params = new RequestParams();
        params.put("login", BaseApplication.getInstance().getLoginName());
        params.put("khdaid", fenJiuKhda.getId());
        RequestVo requestVo = new RequestVo("/Platform/CustomerProfiles/mobile/SendOneKhda.aspx", params, FenJiuKhdaParser.create());
        requestData(requestVo, new DataCallback() {
            @Override
            public void processData(Object paramObject, int paramInt) {
                handleLoadResult((FenJiuKhdaVo) paramObject, paramInt);
            }

            public void handleLoadResult(FenJiuKhdaVo khda, int type) {
                // Result code 1 means parsed data; -2 and any other code only report failure and
                // leave the form empty.
                switch (type) {
                    case 1:
                        // Replaces the intent's copy with the server's copy before filling the
                        // form, so later edits compare against fresh data.
                        KhdaAddOrUpdateActivity.this.fenJiuKhda = khda;
                        showKhdaDetail();
                        break;
                    case -2:
                        ToastUtils.show(getApplicationContext(), "获取数据失败！FAIL");
                        break;
                    default:
                        ToastUtils.show(getApplicationContext(), "获取数据失败！");
                        break;
                }
                dismissProgressDialog();
            }
        }, true, "正在加载数据...");
    }

    /**
     * Fills the form from the loaded record and turns its lists into count badges and sub-section
     * data, so an unchanged section is resubmitted as it was.
     */
    private void showKhdaDetail() {
        Intent intent = getIntent();
        // When the caller asks for it, the map screen opens right away so the user can mark the
        // point.
        boolean flag = intent.getBooleanExtra("isAddOptions", false);
        fillForm(fenJiuKhda);
        //定位
        if (flag)
            startActivityForResult(new Intent(context, OptionsActivity.class), 1);
        //隐藏选择附件
        selectFjLayout.setVisibility(View.GONE);
        // Each badge shows the record's saved count, or "0" when the list is null.
        List<FenJiuKhdaVo.ProID> clcpList = fenJiuKhda.getClcpData();
        if (clcpList != null)
            clcpCountText.setText("" + clcpList.size());
        else
            clcpCountText.setText("0");
        clcpCountText.setVisibility(View.VISIBLE);
        List<FenJiuKhdaVo.ProID> zxpList = fenJiuKhda.getZxcpData();
        if (zxpList != null)
            zxcpCountText.setText("" + zxpList.size());
        else
            zxcpCountText.setText("0");
        zxcpCountText.setVisibility(View.VISIBLE);
        //竞品
        List<FenJiuKhdaVo.ProJPID> jpclcpData = fenJiuKhda.getJpclcpData();
        if (jpclcpData != null)
            jpClcpCountText.setText("" + jpclcpData.size());
        else
            jpClcpCountText.setText("0");
        jpClcpCountText.setVisibility(View.VISIBLE);
        List<FenJiuKhdaVo.ProJPID> jpZxcpData = fenJiuKhda.getJpzxcpData();
        if (jpZxcpData != null)
            jpZxcpCountText.setText("" + jpZxcpData.size());
        else
            jpZxcpCountText.setText("0");
        jpZxcpCountText.setVisibility(View.VISIBLE);
        // The thumbnail path is relative to the server root; clicking it opens the full-size image
        // from getP1 as a remote image.
        String urlStr = fenJiuKhda.getSlt1();
        if (!TextUtils.isEmpty(urlStr)) {
            urlStr = "http://www.server.example/oa" + urlStr;
            ImageLoader.getInstance().displayImage(urlStr, imageView, imageOptions);
            delImgButton.setVisibility(View.VISIBLE);
            // This listener replaces the camera click, so tapping shows the saved photo; removing
            // the photo restores the camera click.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(fenJiuKhda.getP1());
                    startActivity(new Intent(context, ImageDetailActivity.class).putStringArrayListExtra("imgs", list).putExtra("isLocal", false).putExtra("extra_image", 0));
                }
            });
        }
        // The record's saved entries become the section data that submit serializes, so they
        // survive an edit that never opens that section.
        List<FenJiuKhdaVo.ProductData> jsonCxptr = fenJiuKhda.getJsonCxptr();
        if (jsonCxptr != null && !jsonCxptr.isEmpty()) {
            this.daJianCuXiaoPinCountText.setText(""+jsonCxptr.size());
            this.daJianCuXiaoPinData = DaJianCuXiaoPinUpLoadDataVo.convert(jsonCxptr);
        }else{
            this.daJianCuXiaoPinCountText.setText("0");
        }
        this.daJianCuXiaoPinCountText.setVisibility(View.VISIBLE);
        List<FenJiuKhdaVo.ProductData> jpCxptr = fenJiuKhda.getJsonJzfCxptr();
        if (jpCxptr != null && !jpCxptr.isEmpty()) {
            this.jpDaJianCuXiaoPinCountText.setText(""+jpCxptr.size());
            this.jpDaJianCuXiaoPinData = DaJianCuXiaoPinUpLoadDataVo.convert(jpCxptr);
        } else {
            this.jpDaJianCuXiaoPinCountText.setText("0");
        }
        this.jpDaJianCuXiaoPinCountText.setVisibility(View.VISIBLE);

        List<FenJiuKhdaVo.ProductData> productFanLiList = fenJiuKhda.getJsonProductFanLi();
        if (productFanLiList != null && !productFanLiList.isEmpty()) {
            this.fanLiCountText.setText(""+productFanLiList.size());
            this.fanLiData = FanLiUploadVo.convert(productFanLiList);
        } else {
            this.fanLiCountText.setText("0");
        }
        this.fanLiCountText.setVisibility(View.VISIBLE);
        List<FenJiuKhdaVo.ProductData> jpJingPinFanLiList = fenJiuKhda.getJsonJingPinFanLi();
        if (jpJingPinFanLiList != null && !jpJingPinFanLiList.isEmpty()) {
            this.jpFanLiCountText.setText(""+jpJingPinFanLiList.size());
            this.jpFanLiData = JpFanLiUploadVo.convert(jpJingPinFanLiList);
        } else {
            this.jpFanLiCountText.setText("0");
        }
        this.jpFanLiCountText.setVisibility(View.VISIBLE);

        List<FenJiuKhdaVo.ProductData> nxlList = fenJiuKhda.getJsonYearSalesVolume();
        if (nxlList != null && !nxlList.isEmpty()) {
            this.nianXiaoLiangCountText.setText(""+nxlList.size());
            this.nianXiaoLiangData = NianXiaoLiangUploadVo.convert(nxlList);
        } else {
            this.nianXiaoLiangCountText.setText("0");
        }
        this.nianXiaoLiangCountText.setVisibility(View.VISIBLE);
        List<FenJiuKhdaVo.ProductData> jpNxlList = fenJiuKhda.getJsonJingPinYearSalesVolume();
        if (jpNxlList != null && !jpNxlList.isEmpty()) {
            this.jpNianXiaoLiangCountText.setText(""+jpNxlList.size());
            this.jpNianXiaoLiangData = NianXiaoLiangUploadVo.convert(jpNxlList);
        } else {
            this.jpNianXiaoLiangCountText.setText("0");
        }
        this.jpNianXiaoLiangCountText.setVisibility(View.VISIBLE);
    }

    /**
     * 获取具体货物来源
     */
    private void loadHwlyTypes() {
        // Loads specific goods sources for the chosen province, city and source type; called when
        // the city or the source type changes. Any missing piece ends the call without a request.
        RequestParams params = new RequestParams();
        params.put("login", BaseApplication.getInstance().getLoginName());
        if (selectedProvince == null)
            return;
        if (selectedCity == null)
            return;
        if (selectedKhLxType == null)
            return;
        //加载具体货物来源

        if ("请选择".equals(selectedKhLxType.text) || "厂家直销".equals(selectedKhLxType.text)) {
            // The placeholder and factory-direct choices have no specific source, so the row is
            // hidden and its pick dropped, which also keeps jtlyid out of the upload.
            jtHwlyLayout.setVisibility(View.GONE);
            selectedHwly = null;
            return;
        }
        jtHwlyLayout.setVisibility(View.VISIBLE);

        // The server filters specific sources by province id, city id and source type id.
        params.put("pid", selectedProvince.getId());//省份
        params.put("cid", selectedCity.getId());//城市
        params.put("hwlyid", selectedKhLxType.id);//货物来源
        RequestVo requestVo = new RequestVo(getString(R.string.khda_wo_pin_ju_ti_huo_wu_lai_yuan), params, new HwlyParser());
        requestData(requestVo, new DataCallback() {
            @Override
            public void processData(Object paramObject, int paramInt) {
                handleHwlyResult((List<HwlyVo>) paramObject, paramInt);
            }

            public void handleHwlyResult(List<HwlyVo> data, int type) {
                // Codes 1 and -3 both rebuild the spinner, with a null list treated as empty; -4
                // and -2 only show messages.
                switch (type) {
                    case 1:
                        KhdaAddOrUpdateActivity.this.initHwlyJtSpinner(data);
                        break;
                    case -4:
                        ToastUtils.show(getApplicationContext(), "您的手机没有注册，请注册后使用！");
                        break;
                    case -3:
                        KhdaAddOrUpdateActivity.this.initHwlyJtSpinner(data);
                        break;
                    case -2:
                        ToastUtils.show(getApplicationContext(), "获取具体货物来源失败！");
                        break;
                }
                dismissProgressDialog();
            }
        }, true, "正在加载具体货物来源...");
    }

    private void initHwlyJtSpinner(List<HwlyVo> data) {
        // The pick of the old list is dropped; an empty list selects nothing.
        selectedHwly = null;
        if(data == null){
            data = new ArrayList<>();
        }
        HwlyAdapter adapter = new HwlyAdapter(this, android.R.layout.simple_spinner_item, data);
        hwlyJtSpinner.setAdapter(adapter);
        adapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
        // 修改时选中客户原来的具体货物来源
        for (int i = 0; mode == 3 && fenJiuKhda != null && i < data.size(); i++) {
            // With several matching names, the last match ends up selected because the loop does
            // not stop at the first.
            if (data.get(i).getText().equals(fenJiuKhda.getWpjtly()))
                hwlyJtSpinner.setSelection(i);
        }
    }

    /**
     * 填充表单
     */
    private void fillForm(FenJiuKhdaVo item) {
        // Clearing needLocate keeps a location fix that arrives in the meantime from replacing the
        // record's address and region.
        needLocate = false;
        // Checking a radio also fires onCheckedChanged, which sets cooperativeState for the
        // upload.
        if ("已合作".equals(item.getCooperativeState()))
            yhzRadio.setChecked(true);//已合作
        else
            whzRadio.setChecked(true);//未合作
        khmcEdit.setText(item.getName() != null ? item.getName() : "");
        //客户类型
        int selectPos = 0;
        // If the type list has not arrived yet, the spinner gets only the placeholder and position
        // 0 is selected; initKhLxSpinner selects the record's type when the list arrives.
        if (khLxAdapter == null)
            initKhLxSpinner((List<KhLxVo>) null);
        else {
            selectPos = khLxAdapter.indexOfType(item.getType());
        }
        // Either way both the type and source spinners have adapters after this point, so the cast
        // on the next call holds.
        khlxSpinner.setSelection(selectPos);
        //货物来源
        hwlySpinner.setSelection(((KhLxAdapter) hwlySpinner.getAdapter()).indexOfType(item.getSourceId()));
        // Null text fields become empty strings so the form never shows the word null.
        lxdhEdit.setText(item.getPhone() != null ? item.getPhone() : "");//联系电话
        sjEdit.setText(item.getMoble_phone() != null ? item.getMoble_phone() : "");//手机
        lxrEdit.setText(item.getContact() != null ? item.getContact() : "");//联系人
        bzEdit.setText(item.getRemark() != null ? item.getRemark() : "");//备注
        addrEdit.setText(item.getAddress() != null ? item.getAddress() : "");//详细地址
        // Stores the record's region ids and arms the province callback; the chain from
        // loadProvinces then selects province, city and district by id.
        pendingLevel = 5;
        provinceCode = item.getProvinceCode();
        cityCode = item.getCityCode();
        districtCode = item.getSlaveDistrict();
        setProvinceCallback(this);//地区选择回调
        //省市县地址选择
        loadProvinces();

        //定位
        double lat = item.getLatitude();
        // The saved point counts only when both values are non-zero, e.g. latitude 0 with
        // longitude 116.4 is ignored and nothing is marked.
        double lng = item.getLongitude();
        if (lat != 0.0 && lng != 0.0) {
            selectedLatLng = new LatLng(lat, lng);
            optionsButton.setText("已标注");
        }
    }

    /**
     * 初始化客户类型选择列表
     */
    private void initKhLxSpinner(List<KhLxVo> data) {
        // A null list becomes a list holding only the placeholder; note that a non-null list
        // passed in is changed in place.
        if (data == null)
            data = new ArrayList<>();
        // The placeholder with an empty id sits at position 0, so a fresh spinner starts
        // unselected in effect.
        KhLxVo item = new KhLxVo();
        item.id = "";
        item.text = "请选择";
        data.add(0, item);
        khLxAdapter = new KhLxAdapter(this, android.R.layout.simple_spinner_item, data);
        khlxSpinner.setAdapter(khLxAdapter);
        khLxAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
        // The source list is a copy with two extra items, each inserted at position 1. For
        // example, [请选择, A, B] becomes [请选择, 厂家直销, 无名类型, A, B].
        List<KhLxVo> data2 = new ArrayList<>();
        data2.addAll(data);
        KhLxVo item2 = new KhLxVo();
        item2.id = "noName";
        item2.text = "无名类型";
        data2.add(1, item2);
        item2 = new KhLxVo();
        item2.id = "cjzx";
        item2.text = "厂家直销";
        data2.add(1, item2);
        //货物来源类型
        initHwlySpinner(data2);
        // When editing, a list that arrives after the record selects the record's type and source.
        if (mode == 3 && fenJiuKhda != null) {
            khlxSpinner.setSelection(khLxAdapter.indexOfType(fenJiuKhda.getType()));
            hwlySpinner.setSelection(((KhLxAdapter) hwlySpinner.getAdapter()).indexOfType(fenJiuKhda.getSourceId()));
        }
    }

    private void initHwlySpinner(List<KhLxVo> data2) {
        KhLxAdapter adapter = new KhLxAdapter(this, android.R.layout.simple_spinner_item, data2);
        hwlySpinner.setAdapter(adapter);
        adapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Every result code rebuilds the type spinner, so the form works even when the request fails;
     * only code 1 with data also refreshes the local cache.
     */
    private void loadKhLxTypes(boolean showProgress) {
        RequestParams params = new RequestParams();
        params.put("msid", BaseApplication.getInstance().getLoginName());
        RequestVo requestVo = new RequestVo(getString(R.string.getkhlx), params, new KhLxParser());
        requestData(requestVo, new DataCallback() {
            @Override
            public void processData(Object paramObject, int paramInt) {
                handleKhLxResult((List<KhLxVo>) paramObject, paramInt);
            }

            public void handleKhLxResult(List<KhLxVo> data, int type) {
                switch (type) {
                    case 1:
                        if (data != null) {
                            // The dao may not exist yet when this callback runs, so it is created
                            // on demand before the list is cached.
                            if (khLxDao == null)
                                khLxDao = new KhLxDao(getApplicationContext());
                            khLxDao.saveAll(data);
                        }
                        KhdaAddOrUpdateActivity.this.initKhLxSpinner(data);
                        break;
                    case -3:
                        KhdaAddOrUpdateActivity.this.initKhLxSpinner(data);
                        break;
                    // Unknown codes still rebuild the spinner, usually with only the placeholder,
                    // and tell the user that the load failed.
                    default:
                        KhdaAddOrUpdateActivity.this.initKhLxSpinner(data);
                        ToastUtils.show(getApplicationContext(), "获取客户类型失败");
                        break;
                }
            }
        }, showProgress, "正在加载数据");
    }

    /**
     * Wires the click and selection listeners; most route to this activity's onClick,
     * onItemSelected and onCheckedChanged.
     */
    @Override
    protected void loadData() {
        //集团货物来源选择
        hwlyJtSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            // Keeps the specific-source pick that buildParams reads.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedHwly = (HwlyVo) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        optionsButton.setOnClickListener(this);
        khlxSpinner.setOnItemSelectedListener(this);
        hzztGroup.setOnCheckedChangeListener(this);
        getAddrButton.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        //省份选择
        provinceSpinner.setOnItemSelectedListener(this);
        citySpinner.setOnItemSelectedListener(this);
        areaSpinner.setOnItemSelectedListener(this);
        jpZxcpLayout.setOnClickListener(this);
        jpClcpLayout.setOnClickListener(this);
        zxcpLayout.setOnClickListener(this);
        clcpLayout.setOnClickListener(this);
        //文件选择
        selectFjLayout.setOnClickListener(this);
        // Changing the goods source reloads the specific sources, or hides that row for the
        // placeholder and factory-direct choices.
        hwlySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //设置货物来源集团货物来源选项
                selectedKhLxType = (KhLxVo) parent.getItemAtPosition(position);
                loadHwlyTypes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        imageView.setOnClickListener(this);
        delImgButton.setOnClickListener(this);

        daJianCuXiaoPinLayout.setOnClickListener(this);
        fanLiLayout.setOnClickListener(this);
        nianXiaoLiangLayout.setOnClickListener(this);
        jpDaJianCuXiaoPinLayout.setOnClickListener(this);
        jpFanLiLayout.setOnClickListener(this);
        jpNianXiaoLiangLayout.setOnClickListener(this);
        moreText.setOnClickListener(this);
    }

    /**
     * Binds the view fields from the content view, so the layout must already be set, and gets the
     * region database.
     */
    @Override
    protected void initListeners() {
        hwlySpinner = (Spinner) findViewById(R.id.select_hwly);
        //上传区域
        btnAdd = (Button) findViewById(R.id.btn_add);
        khmcEdit = (EditText) findViewById(R.id.khmc_et);
        lxdhEdit = (EditText) findViewById(R.id.lxdh_et);
        sjEdit = (EditText) findViewById(R.id.sj_et);
        lxrEdit = (EditText) findViewById(R.id.lxr_et);
        bzEdit = (EditText) findViewById(R.id.bz_et);
        addrEdit = (EditText) findViewById(R.id.addr_et);
        khlxSpinner = (Spinner) findViewById(R.id.khlx_spinner);
        hzztGroup = (RadioGroup) findViewById(R.id.hzzt_rg);


        yhzRadio = (RadioButton) findViewById(R.id.hzzt_yhz);
        whzRadio = (RadioButton) findViewById(R.id.hzzt_whz);
        titleText = (TextView) findViewById(R.id.title_tv);

        getAddrButton = (Button) findViewById(R.id.btn_getAddr);
        optionsButton = (Button) findViewById(R.id.btn_Options);
        provinceSpinner = (Spinner) findViewById(R.id.select_province_sp);
        citySpinner = (Spinner) findViewById(R.id.select_city_sp);
        areaSpinner = (Spinner) findViewById(R.id.select_area_sp);
        provinceSpinner.setPrompt("省");
        citySpinner.setPrompt("城市");
        areaSpinner.setPrompt("地区");
        cityDbManager = CityDBManager.getInstance(getApplicationContext());
        //商品
        clcpLayout = (LinearLayout) findViewById(R.id.ll_clcp);
        zxcpLayout = (LinearLayout) findViewById(R.id.ll_zxcp);
        clcpCountText = (TextView) findViewById(R.id.tv_wpcl_msg_number);
        zxcpCountText = (TextView) findViewById(R.id.tv_wpzx_msg_number);
        //竞品
        jpClcpLayout = (LinearLayout) findViewById(R.id.ll_jp_clcp);
        jpZxcpLayout = (LinearLayout) findViewById(R.id.jp_zxcp);
        jpClcpCountText = (TextView) findViewById(R.id.tv_jpcl_msg_number);
        jpZxcpCountText = (TextView) findViewById(R.id.tv_jpzx_msg_number);
        //附件
        selectFjLayout = (LinearLayout) findViewById(R.id.ll_select_fj);
        fjNameText = (TextView) findViewById(R.id.tv_fj);
        imageView = (ImageView) findViewById(R.id.iv_image);
        delImgButton = (ImageButton) findViewById(R.id.del_img);
        //货物来源
        hwlyJtSpinner = (Spinner) findViewById(R.id.select_jthwly);
        jtHwlyLayout = (RelativeLayout) findViewById(R.id.rl_jthwly);

        daJianCuXiaoPinLayout = (LinearLayout) findViewById(R.id.ll_da_jian_cu_xiao_pin);
        daJianCuXiaoPinCountText = (TextView) findViewById(R.id.tv_wp_da_jian_cu_xiao_pin_msg_number);
        fanLiLayout = (LinearLayout) findViewById(R.id.ll_fan_li);
        fanLiCountText = (TextView) findViewById(R.id.tv_wp_fan_li_msg_number);
        nianXiaoLiangLayout = (LinearLayout) findViewById(R.id.ll_nian_xiao_liang);
        nianXiaoLiangCountText = (TextView) findViewById(R.id.tv_wp_nian_xiao_liang_msg_number);

        jpDaJianCuXiaoPinLayout = (LinearLayout) findViewById(R.id.ll_jp_da_jian_cu_xiao_pin);
        jpDaJianCuXiaoPinCountText = (TextView) findViewById(R.id.tv_jp_da_jian_cu_xiao_pin_msg_number);
        jpFanLiLayout = (LinearLayout) findViewById(R.id.ll_jp_fanli);
        jpFanLiCountText = (TextView) findViewById(R.id.tv_jp_fan_li_msg_number);
        jpNianXiaoLiangLayout = (LinearLayout) findViewById(R.id.ll_jp_nian_xiao_liang);
        jpNianXiaoLiangCountText = (TextView) findViewById(R.id.tv_jp_nian_xiao_liang_msg_number);

        moreText = (TextView) findViewById(R.id.tv_more);
        moreLayout = (LinearLayout) findViewById(R.id.ll_more);
    }

    /**
     * 加载省份
     */
    public void loadProvinces() {
        // 获取全国省份
        List<CityVo> provinceList = cityDbManager.getProvinces();
        // Setting a new adapter resets the spinner to its first item, and that selection event
        // starts the loading of the next level down.
        provinceAdapter = new CityAdapter(context, android.R.layout.simple_spinner_item, provinceList);
        provinceSpinner.setAdapter(provinceAdapter);
        provinceAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * 加载城市
     */
    public void loadCities(int code) {
        // Builds a new adapter each time because the city list depends on the chosen province id.
        List<CityVo> cityList = cityDbManager.getCities(code);
        // 当省份发生变化时重新生成数据
        cityAdapter = new CityAdapter(context, android.R.layout.simple_spinner_item, cityList);
        citySpinner.setAdapter(cityAdapter);
        cityAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
        if (cityList == null && areaSpinner != null) {
            areaAdapter.clearItems();
        }
    }

    /**
     * 加载地区
     */
    public void loadAreas(int code) {
        // 获取地区数据
        List<CityVo> areaList = cityDbManager.getAreas(code);
        // 加载地区数据
        areaAdapter = new CityAdapter(context, android.R.layout.simple_spinner_item, areaList);
        // The district adapter is replaced for every city; its selection event ends the region
        // chain.
        areaSpinner.setAdapter(areaAdapter);
        areaAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Sets the content view and empties the static product lists left over from an earlier form.
     */
    @Override
    protected void initViews() {
        // Registers this activity for location callbacks and keeps the latest fix in
        // currentLocation for the photo watermark; both are removed in onDestroy.
        prefs = getSharedPreferences("sp_khda", MODE_PRIVATE);
        gson = new Gson();
        setContentView(R.layout.khda_add_update_activity_layout);
        if (selectedClcp != null) {
            selectedClcp.clear();
        }
        if (selectedZxcp != null) {
            selectedZxcp.clear();
        }
        if (selectedJpClcp != null) {
            selectedJpClcp.clear();
        }
        if (selectedJpZxcp != null) {
            selectedJpZxcp.clear();
        }
        // Remote and local images are cached in memory and on disk, with placeholders for loading
        // and failure.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.url_image_loading).showImageForEmptyUri(R.drawable.url_image_loading).showImageOnFail(R.drawable.url_image_failed).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        LocationService.getInstance(getApplicationContext()).addCallback(this);
        currentLocationListener = new LocationCallback() {

            @Override
            public void onLocationChanged(Location paramLocation) {
                currentLocation = paramLocation;
            }
        };
        LocationService.getInstance(getApplicationContext()).addLocationListener(currentLocationListener);
    }

    private void setProvinceCallback(ViewCallback callback) {
        this.provinceCallback = callback;
    }

    private void setCityCallback(ViewCallback callback) {
        this.cityCallback = callback;
    }

    private void setAreaCallback(ViewCallback callback) {
        this.areaCallback = callback;
    }

    /**
     * Handles results only when the other screen reported OK; a cancel leaves every field as it
     * was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling a product picker also leaves its Picked flag unset, so an edit still resends
        // the record's saved ids.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            // Sub-section screens return their data under "selData" (promotional items) or "data"
            // (the rest); a missing extra clears the section and hides its count.
            case 106:
                if (data != null) {
                    this.daJianCuXiaoPinData = (DaJianCuXiaoPinUpLoadDataVo) data.getSerializableExtra("selData");
                    if (this.daJianCuXiaoPinData != null) {
                        this.daJianCuXiaoPinCountText.setText(""+this.daJianCuXiaoPinData.getList().size());
                        this.daJianCuXiaoPinCountText.setVisibility(View.VISIBLE);
                    } else
                        this.daJianCuXiaoPinCountText.setVisibility(View.INVISIBLE);
                }
                break;
            case 107:
                if (data != null) {
                    this.jpDaJianCuXiaoPinData = (DaJianCuXiaoPinUpLoadDataVo) data.getSerializableExtra("selData");
                    if (this.jpDaJianCuXiaoPinData != null) {
                        this.jpDaJianCuXiaoPinCountText.setText(""+this.jpDaJianCuXiaoPinData.getList().size());
                        this.jpDaJianCuXiaoPinCountText.setVisibility(View.VISIBLE);
                    } else
                        this.jpDaJianCuXiaoPinCountText.setVisibility(View.INVISIBLE);
                }
                break;
            // Year sales for own (108) and competitor (109) products share one data type.
            case 108:
                if (data != null) {
                    this.nianXiaoLiangData = (NianXiaoLiangUploadVo) data.getSerializableExtra("data");
                    if (this.nianXiaoLiangData != null) {
                        this.nianXiaoLiangCountText.setText(""+this.nianXiaoLiangData.getList().size());
                        this.nianXiaoLiangCountText.setVisibility(View.VISIBLE);
                    } else
                        this.nianXiaoLiangCountText.setVisibility(View.INVISIBLE);
                }
                break;
            case 109:
                if (data != null) {
                    this.jpNianXiaoLiangData = (NianXiaoLiangUploadVo) data.getSerializableExtra("data");
                    if (this.jpNianXiaoLiangData != null) {
                        this.jpNianXiaoLiangCountText.setText(""+this.jpNianXiaoLiangData.getList().size());
                        this.jpNianXiaoLiangCountText.setVisibility(View.VISIBLE);
                    } else
                        this.jpNianXiaoLiangCountText.setVisibility(View.INVISIBLE);
                }
                break;
            // Own rebates report their size through getProductVos, competitor rebates through
            // getList.
            case 110:
                if (data != null) {
                    this.fanLiData = (FanLiUploadVo) data.getSerializableExtra("data");
                    if (this.fanLiData != null) {
                        this.fanLiCountText.setText(""+this.fanLiData.getProductVos().size());
                        this.fanLiCountText.setVisibility(View.VISIBLE);
                    } else
                        this.fanLiCountText.setVisibility(View.INVISIBLE);
                }
                break;
            case 111:
                if (data != null) {
                    this.jpFanLiData = (JpFanLiUploadVo) data.getSerializableExtra("data");
                    if (this.jpFanLiData != null) {
                        this.jpFanLiCountText.setText(""+this.jpFanLiData.getList().size());
                        this.jpFanLiCountText.setVisibility(View.VISIBLE);
                    } else
                        this.jpFanLiCountText.setVisibility(View.INVISIBLE);
                }
                break;
            case 1:
                if (data != null) {
                    //获取经纬度
                    selectedLatLng = new LatLng(data.getDoubleExtra("lat", 0), data.getDoubleExtra("lng", 0));
                    // The marked point is fed back through onLocationChanged with needLocate set,
                    // so the region spinners and address follow the map choice.
                    optionsButton.setText("已标注");
                    // "jz" is only the provider name of this Location; onLocationChanged needs
                    // just the coordinates.
                    tempLocation = new Location("jz");
                    tempLocation.setLatitude(selectedLatLng.latitude);
                    tempLocation.setLongitude(selectedLatLng.longitude);
                    data.putExtra("localtion", tempLocation);
                    needLocate = true;
                    onLocationChanged(tempLocation);
                }
                break;
            // The picker itself changed the shared static list; this side records that a pick
            // happened and shows the new count.
            case 100:
                clcpPicked = true;
                clcpCountText.setText("" + selectedClcp.size());
                clcpCountText.setVisibility(View.VISIBLE);
                break;
            case 101:
                zxcpPicked = true;
                zxcpCountText.setText("" + selectedZxcp.size());
                zxcpCountText.setVisibility(View.VISIBLE);
                break;
            case 102:
                jpClcpPicked = true;
                jpClcpCountText.setText("" + selectedJpClcp.size());
                jpClcpCountText.setVisibility(View.VISIBLE);
                break;
            case 103:
                jpZxcpPicked = true;
                jpZxcpCountText.setText("" + selectedJpZxcp.size());
                jpZxcpCountText.setVisibility(View.VISIBLE);
                break;
            case 104:
                Uri uri = data.getData();
                // The chosen URI is turned into a file path; when no path can be derived the
                // attachment is rejected with a toast.
                attachmentPath = FileUtils.getPath(this, uri);
                if (TextUtils.isEmpty(attachmentPath)) {
                    ToastUtils.show(getApplicationContext(), "文件不存在！");
                    return;
                }
                new File(attachmentPath);
                // The label shows the text after the last slash, e.g. "/sdcard/docs/plan.pdf"
                // shows "plan.pdf".
                String[] nameList = attachmentPath.split("/");
                fjNameText.setText("文件名称：" + nameList[nameList.length - 1]);
                break;
            case 105:
                if (data != null) {
                    // The camera screen returns the file path under "path"; without it, imagePath
                    // keeps its previous value.
                    imagePath = data.getStringExtra("path");
                }
                if (!TextUtils.isEmpty(imagePath)) {
                    handleImagePath(imagePath);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 给拍摄的照片压缩并添加水印后显示
     */
    public void handleImagePath(String path) {
        // Compresses the photo and stamps it with the time, the original path as header and the
        // latest location as footer, then shows the result.
        if (TextUtils.isEmpty(path))
            return;
        // A path whose file is gone clears imagePath so submit does not try to send it.
        File file = new File(path);
        if (!file.exists()) {
            imagePath = null;
            return;
        }
        showProgressDialog("正在处理图片...");
        String headerStr = path;
        String footerStr = CacheUtils.formatLocation(currentLocation);
        new ImageCompressAddTimeWaterHandler.Builder(this).setTimestampEnabled(true).setFooterText(footerStr).setSourcePath(path).setHeaderText(headerStr).setCallback(new ImageCompressAddTimeWaterHandler.CompressCallback() {

            @Override
            public void onCompressed(String newPath) {
                // Ignores a result that arrives after the screen is closing, since the views are
                // going away.
                if (isFinishing()) return;
                ImageVo item = new ImageVo();
                item.setLocalPath(newPath);
                // From now on imagePath points to the processed copy, which is what submit uploads
                // and back or delete removes.
                imagePath = newPath;
                ImageLoader.getInstance().displayImage("file:///" + imagePath, imageView, imageOptions);
                delImgButton.setVisibility(View.VISIBLE);
                // Tapping the preview opens the local processed file.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> list = new ArrayList<>();
                        list.add(newPath);
                        startActivity(new Intent(context, ImageDetailActivity.class).putStringArrayListExtra("imgs", list).putExtra("isLocal", true).putExtra("extra_image", 0));
                    }
                });
                dismissProgressDialog();
            }
        }).build();
    }

    /**
     * The region cases reset every level below the one that changed, then reload that lower level.
     * The one-shot callbacks continue the automatic region chain 150 ms later on the main thread.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            // This only records the type; buildParams reads its id.
            case R.id.khlx_spinner:
                selectedKhLx = (KhLxVo) parent.getItemAtPosition(position);
                LogUtils.debug(getClass().getSimpleName(), "客户类型：" + selectedKhLx.text);
                break;
            case R.id.select_province_sp:
                selectedProvince = (CityVo) parent.getItemAtPosition(position);
                // Clears the lower picks first so a stale city or district never goes out with a
                // new province.
                selectedCity = null;
                selectedDistrict = null;
                loadCities(selectedProvince.getId());
                if (cityCallback != null) {
                    // cityCallback is set only while a region chain runs; plain user picks skip
                    // this.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cityCallback.callBack(parent);
                        }
                    }, 150);
                }
                break;
            case R.id.select_city_sp:
                selectedCity = (CityVo) parent.getItemAtPosition(position);
                selectedDistrict = null;
                // City changes also reload specific sources, because they are filtered by city.
                loadAreas(selectedCity.getId());
                if (areaCallback != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            areaCallback.callBack(parent);
                        }
                    }, 150);
                }
                loadHwlyTypes();
                break;
            case R.id.select_area_sp:
                selectedDistrict = (CityVo) parent.getItemAtPosition(position);
                // District selection is the last step of every region chain, so the locate or
                // loading dialog is closed here.
                dismissProgressDialog();
                // Only fillForm arms provinceCallback. After the first district selection with the
                // new adapter, callBack starts the chain that selects the stored province.
                if (provinceCallback != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            provinceCallback.callBack(parent);
                        }
                    }, 150);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked button other than the "cooperating" one means not cooperating.
        if (group.getCheckedRadioButtonId() == yhzRadio.getId()) {
            cooperativeState = "已合作";
        } else {
            cooperativeState = "未合作";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both the activity callback and the listener are unregistered, so the location service
        // keeps no reference to this closed screen.
        LocationService.getInstance(getApplicationContext()).removeCallback(this);
        LocationService.getInstance(getApplicationContext()).removeLocationListener(currentLocationListener);
    }

    /**
     * One step of the region chain per spinner. The district step (pendingLevel 5) selects the
     * stored province, the province step selects the city, and the city step selects the district.
     * Each step arms the next callback and then clears its own.
     */
    @Override
    public void callBack(View paramView) {
        int pos;
        switch (paramView.getId()) {
            case R.id.select_province_sp: // 省
                // Level 4 matches the geocoded city name, and otherwise the stored city id.
                if (pendingLevel == 4) {
                    pos = cityAdapter.indexOfName(cityName);
                } else
                    pos = cityAdapter.indexOfId(cityCode);
                setAreaCallback(this);
                // setSelection on the position already shown fires no selection event, so that
                // case posts the next step directly to keep the chain going.
                boolean isSelected = citySpinner.getSelectedItemPosition() == pos;
                if (isSelected) {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            callBack(citySpinner);
                        }
                    }, 150);
                } else
                    citySpinner.setSelection(pos);
                // Cleared after use so later manual province picks do not re-run this step.
                cityCallback = null;
                break;
            case R.id.select_city_sp:
                // The same name-or-id rule picks the district; this is the final step, so nothing
                // is re-armed.
                if (pendingLevel == 4) {
                    pos = areaAdapter.indexOfName(districtName);
                } else
                    pos = areaAdapter.indexOfId(districtCode);
                areaSpinner.setSelection(pos);
                areaCallback = null;
                break;
            case R.id.select_area_sp:
                // Only fillForm's id-based chain starts from the district; a geocoded chain (level
                // 4) ignores this step.
                if (pendingLevel == 5) {
                    pos = provinceAdapter.indexOfId(provinceCode);
                    setCityCallback(this);
                    isSelected = provinceSpinner.getSelectedItemPosition() == pos;
                    if (isSelected) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callBack(provinceSpinner);
                            }
                        }, 150);
                    } else
                        provinceSpinner.setSelection(pos);
                    // Clearing this ends the loop: the district selection at the end of the chain
                    // will not start another round.
                    provinceCallback = null;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Runs a reverse geocode only for the first fix after needLocate was set, then steers the
     * region spinners to the result and fills the street address.
     */
    @Override
    public void onLocationChanged(Location paramLocation) {
        // Unrequested fixes and null fixes are ignored, so background updates do not overwrite the
        // form.
        if (paramLocation == null || !needLocate)
            return;
        // The flag is consumed before the network check, so an offline fix is dropped rather than
        // kept for later.
        needLocate = false;
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext()))
            return;
        LogUtils.debug(getClass().getSimpleName(), "准备运行反地址解析...");
        CacheUtils.reverseGeoCode(paramLocation, new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                dismissProgressDialog();
                if (result == null) {
                    return;
                }
                // Any geocode error, or a missing address detail, ends quietly after the dialog
                // has already been closed.
                if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                    return;
                }
                if (result.getAddressDetail() == null) {
                    return;
                }
                // The province name must match an entry in the local region database; otherwise
                // the spinners and the address field stay as they are.
                CityVo city = cityDbManager.findProvince(result.getAddressDetail().province);
                if (city == null)
                    return;
                //获取城市和区县名称
                cityName = result.getAddressDetail().city;
                districtName = result.getAddressDetail().district;
                // Switches callBack to name matching for city and district.
                pendingLevel = 4;//区级别

                // Only the highest level that differs is changed: a new province re-runs the whole
                // chain, a new city starts at the city step, and a new district is selected
                // directly. When all match, the dialog is just closed.
                if (selectedProvince == null || !city.getName().equals(selectedProvince.getName())) {
                    int pos = provinceAdapter.indexOfId(city.getId());
                    //监听省份选择
                    setCityCallback(KhdaAddOrUpdateActivity.this);
                    //选中该省份
                    provinceSpinner.setSelection(pos);
                } else if (selectedCity == null || !cityName.equals(selectedCity.getName())) {//相同省份，判断市
                    // Calling the province step directly avoids selecting the same province again,
                    // which would fire no event.
                    callBack(provinceSpinner);
                } else if (selectedDistrict == null || !districtName.equals(selectedDistrict.getName())) {
                    int pos = areaAdapter.indexOfName(districtName);
                    areaSpinner.setSelection(pos);
                } else {
                    dismissProgressDialog();
                }

                // The address field gets street plus street number, e.g. "Main Road" and "12" give
                // "Main Road12".
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        addrEdit.setText(result.getAddressDetail().street + result.getAddressDetail().streetNumber);
                    }
                });

                LogUtils.debug("KhdaAddOrUpdateActivity", "GPS获取位置：" + result.getAddress());
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }
        });
    }
}

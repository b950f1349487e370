/*
 * Lets the user compose an expense request made of a title, one fixed content/price row plus any
 * rows added at runtime, and either a chosen approver or a flow picked from a spinner; camera
 * photos can also be attached. In new mode the form is restored from a SharedPreferences draft and
 * saved back on leaving with the back button; in update mode, or after an import, it is filled
 * from an existing request. The contentEdits and priceEdits lists run parallel, one pair per added
 * row, while the first row lives in the contentEdit and priceEdit fields. View fields bound in
 * initListeners must be set before initLogic and loadData use them. submit validates every row,
 * sends the rows as JSON and clears the draft on success.
 */
package com.ixlevel.work.shenqing;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.chat.domain.User;
import com.ixlevel.domain.ImageVo;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.CameraLauncher;
import com.ixlevel.utils.ImageCompressAddTimeWaterHandler;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.ExpandGridView;
import com.ixlevel.widget.ExpandListView;
import com.ixlevel.work.shenqing.parser.FeiYongDetailParser;
import com.ixlevel.work.shenqing.parser.JsonResponseParser;
import com.ixlevel.work.shenqing.adapter.FlowSpinnerAdapter;
import com.ixlevel.work.shenqing.adapter.GsmcSpinnerAdapter;
import com.ixlevel.work.shenqing.adapter.ImageGridAdapter2;
import com.ixlevel.work.shenqing.domain.FeiYongItemShowVo;
import com.ixlevel.work.shenqing.domain.FenjiuFeiYongListVo;
import com.ixlevel.work.shenqing.domain.FenjiuFeiYongVo;
import com.ixlevel.work.shenqing.domain.GuDingLiuChengVo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 *   费用申请新增
 */
public class FenjiuShenQingFeiYongActivity extends BaseActivity {

    private Button addButton;
    private ExpandListView listView;
    private float total = 0f;
    private EditText titleEdit;
    private EditText contentEdit, priceEdit;
    private TextView addItemLabel, priceLabel;
    private LinearLayout sendToLayout;
    private TextView userNameView;
    private LinearLayout contentLayout;
    /**
     * One inflated row view per added row, in the order the rows were added.
     */
    private List<View> itemViews;
    /**
     * Content fields of the added rows only; index i matches index i of priceEdits, and the fixed
     * first row is not included.
     */
    private List<EditText> contentEdits;
    private List<EditText> priceEdits;
    /**
     * Rebuilt from scratch on each submit and serialised as the detailInfo parameter.
     */
    private List<FenjiuFeiYongVo> items;
    /**
     * Approver picked in the contact screen or restored from the draft; it stays null until then,
     * and submit in approver mode rejects a null or blank username.
     */
    private User user;

    /**
     * Draft store holding the keys sp_title, sp_user and sp_data; a successful submit clears the
     * whole store.
     */
    private SharedPreferences prefs;
    private Gson gson;
    /**
     * True when the intent asks to edit an existing request; it turns off draft restore and draft
     * save.
     */
    private boolean isUpdate = false;
    private LinearLayout importLayout;
    private Button importButton;

    private LinearLayout jkLayout;
    private Spinner gsmcSpinner;

    /**
     * Caches the account value per login name, so the account request runs only while nothing is
     * cached for that login.
     */
    private SPUtils spUtils = SPUtils.getInstance("SP_ENTERPRISE_ACCOUNT");

    /**
     * Set only when the account equals one specific value; submit reads gsmcSpinner only while
     * this is true.
     */
    private boolean showGsmc = false;
    private ExpandGridView imageGrid; // 图片展示区域
    private ImageGridAdapter2 imageAdapter;
    /**
     * Path of the last photo from the camera; it is reset to an empty string when the camera
     * returns without RESULT_OK.
     */
    private String imagePath;
    /**
     * Created on the first compressed photo; the adapter may start with null.
     */
    private List<ImageVo> imageList;

    private LinearLayout approvalLayout; // 选择审批流程布局控件
    private Spinner approvalSpinner; // 选择审批流程Spinner
    /**
     * Read from the intent in initLogic; true means submit sends the selected spinner flow instead
     * of an approver.
     */
    private boolean isGdlc = false;
    private FlowSpinnerAdapter gdlcAdapter; // 固定流程的Spinner的适配器

    @Override
    public void onClick(View v) {
        // Routes clicks from the add label, the approver row, the submit button and the import
        // button, which are the only views given this listener in loadData.
        switch (v.getId()) {
            case R.id.tv_add:
                addItemRow();
                break;
            case R.id.ll_sendTo:
                // Request code 0 is handled in onActivityResult, which reads the username and nick
                // extras.
                Intent user = new Intent(context, ShenQingShenPiSelectContactsActivity.class);
                startActivityForResult(user, 0);
                break;
            case R.id.btn_add:
                submit();
                break;
            case R.id.btn_import:
                openImport();
                break;
            default:
                break;
        }
    }

    private void openImport() {
        // Request code 1 is answered in onActivityResult, which passes the returned list item to
        // loadDetail; the type and import extras go to the list screen.
        Intent intent = new Intent(context, FenjiuQingJiaMainActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("import", true);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK ends here; for the camera it also drops the path, so a
        // cancelled shot adds no image.
        if (resultCode != RESULT_OK) {
            if (requestCode == 2) {
                imagePath = "";
            }
            return;
        }
        switch (requestCode) {
            case 0:
                if (data == null)
                    return;
                String username = data.getStringExtra("username");
                String name = data.getStringExtra("nick");
                if (user == null) {
                    // Created only when missing, so a User restored from the draft is updated in
                    // place rather than replaced.
                    user = new User();
                }
                user.setUsername(username);
                user.setNick(name);
                userNameView.setText(name);
                break;
            case 1: // 请求从主列表集成导入数据的结果
                if (data != null) {
                    // Only the list item is returned; loadDetail then fetches its detail rows from
                    // the server by id.
                    FenjiuFeiYongListVo vo = (FenjiuFeiYongListVo) data.getSerializableExtra("data");
                    loadDetail(vo);
                }
                break;
            case 2: // 相机回调处理，携带着图片路径
                if (data != null) {
                    // With no data intent, the path already held in imagePath is used unchanged.
                    imagePath = data.getStringExtra("path");
                }
                // 添加图片
                if (!TextUtils.isEmpty(imagePath)) {
                    compressImage(imagePath);
                }
                break;
            default:
                break;
        }
    }

    public void takePhoto() {
        // Request code 2 makes the result arrive in the camera branch of onActivityResult.
        CameraLauncher.startCamera(this, 2);
    }

    public void compressImage(String path) {
        // The dialog is dismissed in the compress callback once the image has been added.
        showProgressDialog("正在处理图片...");
        // Output path equals source path, so the watermarked, compressed file replaces the photo
        // on disk.
        new ImageCompressAddTimeWaterHandler.Builder(this)
                .setAddWatermark(true)
                .setSourcePath(path)
                .setOutputPath(path)
                .setCallback(new ImageCompressAddTimeWaterHandler.CompressCallback() {
                    @Override
                    public void onCompressed(String path) {
                        // Once the activity is finishing, the callback returns before touching the
                        // list or the adapter.
                        if (isFinishing()) {
                            return;
                        }
                        ImageVo image = new ImageVo();
                        image.setLocalPath(path);
                        if (imageList == null) {
                            imageList = new ArrayList<>();
                        }
                        imageList.add(image);
                        // The whole list is handed to the adapter after each addition, so the grid
                        // shows every photo taken so far.
                        imageAdapter.setData(imageList);
                        dismissProgressDialog();
                    }
                })
                .applyFooter();
    }

    private void loadDetail(final FenjiuFeiYongListVo vo) {
        // Asks for one request's detail by the id of the chosen list item; FeiYongDetailParser
        // turns the reply into a FeiYongItemShowVo.
        RequestParams params = new RequestParams();
        params.put("action", "GetSingleDetail");
        params.put("appId", vo.getId());
        RequestVo request = new RequestVo(getString(R.string.shenqing_feiyong), params,
                new FeiYongDetailParser());
        requestData(request, new DataCallback() {
            @Override
            public void processData(Object object, int caseCode) {
                handleDetailResult((FeiYongItemShowVo) object, caseCode);
            }

            public void handleDetailResult(FeiYongItemShowVo obj,
                                                   int caseCode) {
                // Case codes 1 and -3 are both treated as usable data, -2 and -4 only show a
                // toast, and the dialog is dismissed whatever the code.
                switch (caseCode) {
                    case 1: // 成功
                    case -3:
                        if (obj != null) {
                            // Keeps the title from the list item and the rows from the fetched
                            // detail.
                            fillForm(vo, obj);
                        }
                        break;
                    case -2:
                        ToastUtils.show(getApplicationContext(), "获取数据失败！");
                        break;
                    case -4:
                        ToastUtils.show(getApplicationContext(), "您的手机未注册");
                        break;
                    default:
                        break;
                }
                dismissProgressDialog();
            }
        }, true, "正在加载数据...");
    }

    private void saveDraft() {
        // Writes the title, the approver and all rows under three keys and commits synchronously.
        SharedPreferences.Editor editor = prefs.edit();

        // 保存标题
        editor.putString("sp_title", titleEdit.getText().toString().trim());

        // 保存联系人
        if (user != null) {
            editor.putString("sp_user", gson.toJson(user));
        } else {
            // Putting null into SharedPreferences removes the key, so no stale approver survives
            // from an earlier draft.
            editor.putString("sp_user", null);
        }

        // 保存条目数据
        List<FenjiuFeiYongVo> items = new ArrayList<FenjiuFeiYongVo>();
        // The first row is always stored, even when blank; an amount that does not parse is kept
        // as 0.
        FenjiuFeiYongVo vo = new FenjiuFeiYongVo();
        String content = contentEdit.getText().toString().trim();
        String amount = priceEdit.getText().toString().trim();
        vo.setContent(content);
        if (!TextUtils.isEmpty(amount)) {
            try {
                vo.setAmount(Float.valueOf(amount));
            } catch (Exception e) {
                vo.setAmount(0f);
            }
        }
        items.add(vo);
        // Blank added rows are stored as empty entries, so restoreDraft recreates the same number
        // of rows. For example, the first row holding taxi and 12.5 plus one blank added row gives
        // sp_data two entries, the second with no content.
        if (contentEdits != null && !contentEdits.isEmpty()) {
            for (int i = 0; i < contentEdits.size(); i++) {
                vo = new FenjiuFeiYongVo();
                EditText edit = contentEdits.get(i);
                if (edit != null) {
                    content = edit.getText().toString().trim();
                    if (!TextUtils.isEmpty(content)) {
                        vo.setContent(content);
                    }
                }
                // Uses the same index as contentEdits, which relies on addItemRow filling both
                // lists together.
                edit = priceEdits.get(i);
                if (edit != null) {
                    amount = edit.getText().toString().trim();
                    if (!TextUtils.isEmpty(amount)) {
                        float amountVal = 0f;
                        try {
                            amountVal = Float.valueOf(amount);
                        } catch (Exception e) {
                            amountVal = 0;
                        }
                        vo.setAmount(amountVal);
                    }
                }
                items.add(vo);
            }
        }
        editor.putString("sp_data", gson.toJson(items));
        editor.commit();
    }

    private void restoreDraft() {
        // Restores the title, then the approver JSON, then the rows: entry 0 goes into the fixed
        // fields and each later entry gets a new row.
        String title = prefs.getString("sp_title", null);
        titleEdit.setText(title);
        String u = prefs.getString("sp_user", null);
        if (!TextUtils.isEmpty(u)) {
            user = gson.fromJson(u, new TypeToken<User>() {
            }.getType());
            if (user != null) {
                userNameView.setText(user.getNick());
            }
        }

        String items = prefs.getString("sp_data", null);
        if (!TextUtils.isEmpty(items)) {
            List<FenjiuFeiYongVo> vos = gson.fromJson(items, new TypeToken<List<FenjiuFeiYongVo>>() {
            }.getType());
            for (int i = 0; i < vos.size(); i++) {
                if (i == 0) { // 第一条
                    contentEdit.setText(vos.get(i).getContent());
                    // An amount of 0 is shown as an empty field, so a saved 0, including one that
                    // came from unparsable input, comes back blank; a saved 100 comes back as
                    // 100.0 through string concatenation of the float.
                    if (0f == vos.get(i).getAmount()) {
                        priceEdit.setText("");
                    } else {
                        priceEdit.setText("" + vos.get(i).getAmount());
                    }
                } else { // 其他条目
                    // addItemRow appends to both edit lists, so the last element of each list is
                    // the row just created.
                    addItemRow();
                    EditText contentEdit = contentEdits.get(contentEdits.size() - 1);
                    EditText priceEdit = priceEdits.get(priceEdits.size() - 1);
                    contentEdit.setText(vos.get(i).getContent());
                    if (0f == vos.get(i).getAmount()) {
                        priceEdit.setText("");
                    } else {
                        priceEdit.setText("" + vos.get(i).getAmount());
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 保存草稿
        if (!isUpdate) {
            saveDraft();
        }
        super.onBackPressed();
    }

    /**
     * Checks run in this order: title, then approver or flow, then the first row, then each added
     * row, then whether any row was filled; the first failure shows a toast and stops.
     */
    private void submit() {
        String content = contentEdit.getText().toString().trim();
        String amount = priceEdit.getText().toString().trim();

        // 获取输入框中的标题
        String title = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.show(getApplicationContext(), "标题不能为空！");
            return;
        }

        // 获取审批流程
        Object selectedObject = approvalSpinner.getSelectedItem();

        // 获取接收人
        if (isGdlc) { // 固定流程不需要接收人
            if (selectedObject == null) {
                ToastUtils.show(getApplicationContext(), "审批流程不能为空！");
                return;
            }
        } else {
            if (user == null || TextUtils.isEmpty(user.getUsername())) {
                ToastUtils.show(getApplicationContext(), "审批人不能为空！");
                return;
            }
        }

        if (items == null) {
            items = new ArrayList<FenjiuFeiYongVo>();
        }
        // Cleared so a submit that failed part way leaves no rows behind for the next attempt.
        items.clear();

        boolean hasItems = false;
        boolean hasPrice = false;
        // 检查第一条内容
        if (!TextUtils.isEmpty(content) && TextUtils.isEmpty(amount)) {
            ToastUtils.show(getApplicationContext(), "请填写完成后提交！");
            return;
        }

        if (TextUtils.isEmpty(content) && !TextUtils.isEmpty(amount)) {
            ToastUtils.show(getApplicationContext(), "请填写完成后提交！");
            return;
        }

        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(amount)) {
            hasItems = true;
            hasPrice = true;
            float amountValue;
            try {
                amountValue = Float.valueOf(amount);
            } catch (Exception e) {
                ToastUtils.show(getApplicationContext(), "请填写正确的价格！");
                dismissProgressDialog();
                return;
            }
            // Example: content meal and price 30 give an item with amount 30.0.
            FenjiuFeiYongVo vo = new FenjiuFeiYongVo(content, amountValue);
            items.add(vo);
        }

        // 检查追加项内容
        if (contentEdits != null && !contentEdits.isEmpty()) {
            // Same rule for each added row. A first row left blank with one added row holding meal
            // and 30 still passes and sends one item.
            for (int i = 0; i < contentEdits.size(); i++) {
                FenjiuFeiYongVo vo = new FenjiuFeiYongVo();

                boolean hasContent = false;
                boolean hasAmount = false;
                EditText edit = contentEdits.get(i);
                if (edit != null) {
                    content = edit.getText().toString().trim();
                    if (!TextUtils.isEmpty(content)) {
                        vo.setContent(content);
                        hasContent = true;
                        hasItems = true;
                    }
                }
                edit = priceEdits.get(i);
                if (edit != null) {
                    amount = edit.getText().toString().trim();
                    if (!TextUtils.isEmpty(amount)) {
                        hasAmount = true;
                        hasPrice = true;
                        try {
                            // A price that does not parse stops the whole submit, leaving items
                            // partly filled until the next submit clears it.
                            vo.setAmount(Float.valueOf(amount));
                        } catch (Exception e) {
                            ToastUtils.show(getApplicationContext(), "请填写正确的价格！");
                            return;
                        }
                    }
                }

                // 输入不完整
                if (hasAmount && !hasContent) {
                    ToastUtils.show(getApplicationContext(), "请填写完成后提交！");
                    return;
                }

                if (!hasAmount && hasContent) {
                    ToastUtils.show(getApplicationContext(), "请填写完成后提交！");
                    return;
                }

                if (hasAmount && hasContent) {
                    items.add(vo);
                }
            }
        }
        // Reached only when every row was blank, since any half-filled row has already returned.
        if (!hasItems) {
            ToastUtils.show(getApplicationContext(), "内容不能为空！");
            return;
        }
        if (!hasPrice) {
            ToastUtils.show(getApplicationContext(), "价格不能为空！");
            return;
        }
        if (gson == null) {
            gson = new Gson();
        }

        RequestParams params = new RequestParams();
        params.put("action", "Add");
        params.put("login", BaseApplication.getInstance().getLoginName());
        params.put("title", title);
        // detailInfo is the JSON array of the validated rows; either gdlcId or approverLogin
        // follows, never both.
        params.put("detailInfo", gson.toJson(items));

        if (isGdlc) { // 传入固定流程Id
            // The flow spinner's adapter holds GuDingLiuChengVo objects, so the selection is cast
            // to read its id.
            String gdlcId = ((GuDingLiuChengVo) selectedObject).getGdlcId();
            params.put("gdlcId", gdlcId);
        } else { // 传入审批人
            params.put("approverLogin", user.getUsername());
        }

        if (showGsmc) {
            // The company spinner's items are Map.Entry objects; only a non-empty key is sent.
            Map.Entry<String, String> entry = (Map.Entry<String, String>) gsmcSpinner.getSelectedItem();
            String gsmc = entry.getKey();
            if (!TextUtils.isEmpty(gsmc)) {
                params.put("gsmc", gsmc);
            }
        }
        // Posts to the fixed server base followed by the path in the shenqing_feiyong string
        // resource.
        NetworkUtils.getClient().post("http://www.oa-server.example/oa" + getString(R.string.shenqing_feiyong), params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            // The reply must be JSON with a result field; a missing field or bad
                            // JSON throws and lands in the generic failure toast.
                            String response = new String(responseBody, "UTF-8");
                            if (!TextUtils.isEmpty(response)) {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");
                                if ("ok".equals(result)) {
                                    ToastUtils.show(getApplicationContext(), "提交成功！");
                                    // 清空草稿，提交成功
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // Clearing the whole store removes all three draft keys, so
                                    // the next new request starts empty.
                                    editor.clear();
                                    editor.commit();
                                    setResult(RESULT_OK);
                                    exitActivity();
                                } else {
                                    // For any result other than ok, the server's msg text is
                                    // shown.
                                    String msg = json.getString("msg");
                                    ToastUtils.show(getApplicationContext(), msg + "");
                                }
                            } else {
                                ToastUtils.show(getApplicationContext(), "提交数据失败！");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(getApplicationContext(), "提交数据失败！");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // The HTTP status code is appended to the toast.
                        ToastUtils.show(getApplicationContext(), "提交失败！" + statusCode);
                    }
                });
    }

    private void addItemRow() {
        // The three lists are created lazily, so they stay null until the first row is added; the
        // other methods check for null before using them.
        if (itemViews == null) {
            itemViews = new ArrayList<View>();
        }
        if (contentEdits == null) {
            contentEdits = new ArrayList<EditText>();
        }
        if (priceEdits == null) {
            priceEdits = new ArrayList<EditText>();
        }
        LayoutInflater inflater = getLayoutInflater();
        View item = inflater.inflate(R.layout.fenjiu_feiyong_shenqing_add_content_layout, null);
        // Looked up inside the new row only, so the ids shared with the fixed first row still
        // resolve to this row's fields.
        EditText contentEdit = (EditText) item.findViewById(R.id.et_content);
        EditText priceEdit = (EditText) item.findViewById(R.id.et_price);
        // Both fields are appended together, keeping the index of each row the same in every list.
        contentEdits.add(contentEdit);
        priceEdits.add(priceEdit);
        itemViews.add(item);
        contentLayout.addView(item);
    }


    @Override
    protected void initViews() {
        // prefs and gson are created here because restoreDraft and saveDraft use both.
        prefs = getSharedPreferences("sp_fei_yong", MODE_PRIVATE);
        gson = new Gson();

        setContentView(R.layout.fenjiu_feiyong_shenqing_add_layout);
    }

    @Override
    protected void initListeners() {

        // Only binds view fields; click listeners are attached in loadData.
        addButton = (Button) findViewById(R.id.btn_add);
        listView = (ExpandListView) findViewById(R.id.listview);
        titleEdit = (EditText) findViewById(R.id.ed_title);
        contentEdit = (EditText) findViewById(R.id.et_content);
        priceEdit = (EditText) findViewById(R.id.et_price);
        addItemLabel = (TextView) findViewById(R.id.tv_add);
        priceLabel = (TextView) findViewById(R.id.tv_price);
        sendToLayout = (LinearLayout) findViewById(R.id.ll_sendTo);
        userNameView = (TextView) findViewById(R.id.tv_name);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        importLayout = (LinearLayout) findViewById(R.id.ll_import);
        importButton = (Button) findViewById(R.id.btn_import);
        jkLayout = (LinearLayout) findViewById(R.id.jk_ll);
        gsmcSpinner = (Spinner) findViewById(R.id.gsmc_spinner);
        imageGrid = (ExpandGridView) findViewById(R.id.img_list_GV);

        approvalLayout = (LinearLayout) findViewById(R.id.ll_shenpi_liu_cheng);
        approvalSpinner = (Spinner) findViewById(R.id.splclx_spinner);
    }

    @Override
    protected void initLogic() {
        // Update mode needs both Serializable extras; if either is missing, a toast is shown and
        // the method returns before the account lookup and the layout switch below.
        isUpdate = getIntent().getBooleanExtra("update", false);
        if (isUpdate) { // 修改
            FenjiuFeiYongListVo vo = (FenjiuFeiYongListVo) getIntent().getSerializableExtra("data");
            FeiYongItemShowVo obj = (FeiYongItemShowVo) getIntent().getSerializableExtra("datas");
            if (vo == null || obj == null) {
                ToastUtils.show(getApplicationContext(), "对象未找到！");
                return;
            }
            fillForm(vo, obj);
        } else { // 新增
            restoreDraft();
        }
        // Runs in both modes, and may show the company spinner from the cache or after a request.
        this.loadEnterpriseAccount();
        // 隐藏审批人输入框，固定流程：true
        isGdlc = getIntent().getBooleanExtra("isgdlc", false);
        // Only one of the two layouts is shown: the approver row, or the flow spinner.
        if (isGdlc) {
            sendToLayout.setVisibility(View.GONE);
            approvalLayout.setVisibility(View.VISIBLE);
        } else {
            sendToLayout.setVisibility(View.VISIBLE);
            approvalLayout.setVisibility(View.GONE);
        }
        if (isGdlc) { // 固定流程，显示控件和获取流程类型数据
            // The flow list is fetched only in this mode; until it arrives, submit rejects the
            // empty spinner.
            this.loadGdlcList();
        }
    }

    /**
     * 获取流程类型数据
     */
    private void loadGdlcList() {
        // Sends the login and the fixed gdlclx value fees; JsonResponseParser supplies the list
        // given to the callback.
        RequestParams params = new RequestParams();
        params.put("login", BaseApplication.getInstance().getLoginName());
        params.put("gdlclx", "fees");
        JsonResponseParser parser = new JsonResponseParser();
        RequestVo vo = new RequestVo("/Platform/ApplicationAndApproval/Manager/gdlc/mobile/SendGdlc.aspx", params,
                parser);
        requestData(vo, new DataCallback() {
            @Override
            public void processData(Object object, int caseCode) {
                handleGdlcResult((List<GuDingLiuChengVo>) object, caseCode);
            }

            public void handleGdlcResult(List<GuDingLiuChengVo> vos,
                                                 int caseCode) {
                // Same case-code handling as loadDetail: 1 and -3 fill the spinner when the list
                // is non-null, and the dialog is dismissed in every case.
                switch (caseCode) {
                    case 1: // 成功
                    case -3:
                        if (vos != null) {
                            // 固定流程适配器
                            gdlcAdapter = new FlowSpinnerAdapter(android.R.layout.simple_spinner_item,
                                    getContext(), vos);
                            approvalSpinner.setAdapter(gdlcAdapter);
                            gdlcAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        }
                        break;
                    case -2:
                        ToastUtils.show(BaseApplication.getInstance(), "获取数据失败！");
                        break;
                    case -4:
                        ToastUtils.show(BaseApplication.getInstance(), "您的手机没有注册，请注册后使用！");
                        break;
                    default:
                        break;
                }
                dismissProgressDialog();
            }
        }, true, "正在加载数据．．．");
    }

    private void loadEnterpriseAccount() {
        // 检查账户是否存在，若不存在则请求
        String name = BaseApplication.getInstance().getLoginName();
        String account = spUtils.getString(name);
        if (!TextUtils.isEmpty(account)) {
            if ("jkyy".equals(account)) {
                showGsmc = true;
                // 加载公司名称Spinner控件
                jkLayout.setVisibility(View.VISIBLE);
                this.setupGsmcSpinner();
            }
            return;
        }
        RequestParams params = new RequestParams();
        String login = BaseApplication.getInstance().getLoginName();
        params.put("login", login);
        // Fetches the account for this login; the progress dialog is shown in onStart and
        // dismissed in onFinish, whatever the outcome.
        NetworkUtils.getClient().get("http://www.oa-server.example/oa/Platform/mobile2/SendQyzh.aspx", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgressDialog("正在加载数据．．．");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        try {
                            String response = new String(responseBody, "UTF-8");
                            if (!TextUtils.isEmpty(response)) {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");
                                // On success, the qyzh value is cached under the login name before
                                // the same check as the cached path.
                                if ("success".equals(result)) { // 请求成功
                                    String account = json.getString("qyzh");
                                    String name = BaseApplication.getInstance().getLoginName();
                                    spUtils.put(name, account);
                                    if ("jkyy".equals(account)) {
                                        showGsmc = true;
                                        // 加载公司名称Spinner控件
                                        jkLayout.setVisibility(View.VISIBLE);
                                        setupGsmcSpinner();
                                    }
                                } else { // 请求失败
                                    // Any other result shows the server's msg and caches nothing,
                                    // so the request repeats next time.
                                    String msg = json.getString("msg");
                                    ToastUtils.show(getApplicationContext(), msg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(getApplicationContext(), "获取数据失败！");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        ToastUtils.show(getApplicationContext(), "获取数据失败！code:"
                                + statusCode);
                        // An HTTP failure closes the screen entirely.
                        finish();
                    }
                });
    }

    /**
     * 设置公司名称下拉框适配器
     */
    private void setupGsmcSpinner() {
        // Rebuilt on each call; submit reads the selected Map.Entry from this adapter.
        GsmcSpinnerAdapter adapter = new GsmcSpinnerAdapter(this);
        gsmcSpinner.setAdapter(adapter);
    }

    /**
     * Sets the title from the list item, then replaces every row with the detail rows; with no
     * rows it stops after the title, leaving the current rows as they are.
     */
    private void fillForm(FenjiuFeiYongListVo vo, FeiYongItemShowVo obj) {
        // 初始化标题
        titleEdit.setText(vo.getTitle());
        if (obj == null) {
            return;
        }
        List<FenjiuFeiYongVo> vos = obj.getDetailInfo();
        if (vos == null || vos.isEmpty()) {
            return;
        }
        // 初始化物品内容
        int count = contentLayout.getChildCount();
        // Child 0 is taken to be the fixed first row; every later child is an added row and is
        // removed, and the edit lists are cleared to match.
        if (count > 1) { // 填充之前移除

            // 移除追加项的显示
            contentLayout.removeViews(1, count - 1);
        }
        count = contentLayout.getChildCount();
        if (contentEdits != null) {
            contentEdits.clear();
        }
        if (priceEdits != null) {
            priceEdits.clear();
        }
        // Fills rows the same way as restoreDraft. For example, three detail rows put the first
        // into the fixed fields and call addItemRow twice; an amount of 0 shows as blank.
        for (int i = 0; i < vos.size(); i++) {
            if (i == 0) { // 第一条
                contentEdit.setText(vos.get(i).getContent());
                if (0f == vos.get(i).getAmount()) {
                    priceEdit.setText("");
                } else {
                    priceEdit.setText("" + vos.get(i).getAmount());
                }
            } else { // 其他条目
                addItemRow();
                EditText contentEdit = contentEdits.get(contentEdits.size() - 1);
                EditText priceEdit = priceEdits.get(priceEdits.size() - 1);
                contentEdit.setText(vos.get(i).getContent());
                if (0f == vos.get(i).getAmount()) {
                    priceEdit.setText("");
                } else {
                    priceEdit.setText("" + vos.get(i).getAmount());
                }
            }
        }
    }

    @Override
    protected void loadData() {
        // Listeners are attached here rather than in initListeners; onClick routes the four
        // clicks.
        addItemLabel.setOnClickListener(this);
        addButton.setOnClickListener(this);
        sendToLayout.setOnClickListener(this);
        importButton.setOnClickListener(this);

        // imageList may still be null here; compressImage creates it later and passes it to
        // setData.
        imageAdapter = new ImageGridAdapter2(this, imageList, false);
        imageGrid.setAdapter(imageAdapter);
    }
}

/*
 * Builds and submits a goods-payment application: a title, a remark, one or more item rows, and
 * either a chosen approver or a fixed workflow. Each item row is six EditTexts kept at the same
 * index across six parallel lists. addItemRow appends a row, and restoreDraft or fillFromDetail
 * refill rows from HuoKuanVo lists. initLogic picks edit mode (filled from intent extras) or new
 * mode (restored from a SharedPreferences draft that onBackPressed writes), then looks up the
 * company account and, in workflow mode, the workflow list. submit validates the form, totals the
 * rows with BigDecimal and posts them; an "ok" reply clears the draft and returns RESULT_OK.
 */
package com.ixlevel.work.shenqing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.shenqing.parser.HuoKuanDetailRequest;
import com.ixlevel.work.shenqing.parser.JsonResponseParser;
import com.ixlevel.work.shenqing.adapter.FlowSpinnerAdapter;
import com.ixlevel.work.shenqing.adapter.GsmcSpinnerAdapter;
import com.ixlevel.work.shenqing.domain.GuDingLiuChengVo;
import com.ixlevel.work.shenqing.domain.HuoKuanItemShowVo;
import com.ixlevel.work.shenqing.domain.HuoKuanServerDataVo;
import com.ixlevel.work.shenqing.domain.HuoKuanVo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 申请 —— 货款
 */
public class ShenPingHuoKuanAddActivity extends BaseActivity {
    /**
     * Submit button; its click runs submit() through onClick.
     */
    private Button addButton;
    private EditText titleEdit;
    /**
     * Container that addItemRow appends inflated item rows to; fillFromDetail trims it back to its
     * first child.
     */
    private LinearLayout itemContainer;
    private TextView addItemText;

    private EditText remarkEdit;

    /**
     * Tapping this row opens the contact picker; it is hidden in workflow mode.
     */
    private LinearLayout sendToLayout;
    private TextView approverNameText;

    /**
     * These six lists are parallel: index i in each holds the matching field of item row i. Index
     * 0 is the row found in the activity layout, and every later index comes from addItemRow, so
     * all six always have the same size.
     */
    private List<EditText> payeeInputs;
    private List<EditText> productInputs;
    private List<EditText> originInputs;
    private List<EditText> specInputs;
    private List<EditText> priceInputs;
    private List<EditText> quantityInputs;

    /**
     * Stays null until a contact is picked (request code 0) or a draft with a saved user is
     * restored; submit rejects a null approver or one without a username outside workflow mode.
     */
    private User currentApprover;
    /**
     * Rebuilt from the input rows on every saveDraft and submit call, then serialized to JSON.
     */
    private List<HuoKuanVo> items;

    /**
     * Private preferences file "sp_huo_kuan" holding the draft under the keys sp_title, sp_bz,
     * sp_user and sp_data.
     */
    private SharedPreferences draftPrefs;
    private Gson gson;

    // update object
    private boolean isUpdate = false;

    /**
     * importButton opens the list screen in import mode; the picked application is loaded through
     * loadDetail.
     */
    private LinearLayout importLayout;
    private Button importButton;

    private LinearLayout workflowLayout;
    private Spinner workflowSpinner;
    private FlowSpinnerAdapter flowAdapter;

    /**
     * Caches the company account value per login name, so the network lookup in loadCompanyAccount
     * runs only while no value is stored for that login.
     */
    private SPUtils spUtils = SPUtils.getInstance("SP_ENTERPRISE_ACCOUNT");

    private LinearLayout jkLayout;
    /**
     * Set when the company account equals "jkyy"; it shows jkLayout and makes submit add the
     * selected gsmc key to the request.
     */
    boolean jkyyMode = false;

    private Spinner gsmcSpinner;

    /**
     * Read from the "isgdlc" extra; it chooses between a workflow spinner and a single approver,
     * both in the UI and in submit's parameters.
     */
    private boolean isWorkflow = false;

    @Override
    public void onBackPressed() {
        // Only new applications keep a draft; edits of an existing application are discarded on
        // back.
        if (!this.isUpdate) saveDraft();
        super.onBackPressed();
    }

    private void saveDraft() {
        SharedPreferences.Editor editor = this.draftPrefs.edit();
        editor.putString("sp_title", this.titleEdit.getText().toString().trim());
        editor.putString("sp_bz", this.remarkEdit.getText().toString().trim());
        if (this.currentApprover != null) editor.putString("sp_user", this.gson.toJson(this.currentApprover));
        else editor.putString("sp_user", null);

        // Reset first so a second save does not append to rows from the previous one.
        this.items = null;
        for (int i = 0; i < this.payeeInputs.size(); i++) {
            String payee = this.payeeInputs.get(i).getText().toString().trim();
            String product = this.productInputs.get(i).getText().toString().trim();
            String origin = this.originInputs.get(i).getText().toString().trim();
            String spec = this.specInputs.get(i).getText().toString().trim();
            String price = this.priceInputs.get(i).getText().toString().trim();
            String quantity = this.quantityInputs.get(i).getText().toString().trim();

            // The draft keeps a total only when a price is present. For price "2.5" and quantity
            // "4" the total is "10.0"; if the quantity is empty or not an integer, q stays 0 and
            // the total becomes "0.0". Parsing errors are swallowed so a half-filled row can still
            // be saved.
            String total = null;
            if (!TextUtils.isEmpty(price)) {
                float p = 0;
                int q = 0;
                try {
                    p = Float.parseFloat(price);
                    q = Integer.parseInt(quantity);
                } catch (Exception e) {
                }
                total = p * q + "";
            }

            HuoKuanVo vo = new HuoKuanVo(payee, product, origin, spec, price, quantity, total);
            if (this.items == null) this.items = new ArrayList<HuoKuanVo>();
            this.items.add(vo);
        }

        // There is always at least one row (index 0 from the layout), so a list is stored even
        // when every field is blank.
        editor.putString("sp_data", this.gson.toJson(this.items));
        // commit writes synchronously, so the draft is on disk before super.onBackPressed closes
        // the screen.
        editor.commit();
    }

    private void restoreDraft() {
        // title、bz、visiter
        String title = this.draftPrefs.getString("sp_title", null);
        // On first use the stored value is null, which leaves the field empty.
        this.titleEdit.setText(title);
        String bz = this.draftPrefs.getString("sp_bz", null);
        this.remarkEdit.setText(bz);
        String user = this.draftPrefs.getString("sp_user", null);
        // Restores the approver object saved as JSON by saveDraft; an empty or absent value leaves
        // currentApprover null.
        if (!TextUtils.isEmpty(user)) {
            this.currentApprover = this.gson.fromJson(user, new TypeToken<User>() {
            }.getType());
            if (this.currentApprover != null) {
                this.approverNameText.setText(this.currentApprover.getNick());
            }
        }
        // items
        String data = this.draftPrefs.getString("sp_data", null);

        if (!TextUtils.isEmpty(data)) {
            List<HuoKuanVo> list = this.gson.fromJson(data, new TypeToken<List<HuoKuanVo>>() {
            }.getType());
            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    // Row 0 already exists from the layout; each later entry adds a row first, so
                    // index i is valid before the setText calls below.
                    if (i != 0) {
                        addItemRow();
                    }
                    this.payeeInputs.get(i).setText(list.get(i).getPayee());
                    this.productInputs.get(i).setText(list.get(i).getProduct());
                    this.originInputs.get(i).setText(list.get(i).getOrigin());
                    this.specInputs.get(i).setText(list.get(i).getSpec());
                    this.priceInputs.get(i).setText(list.get(i).getPrice());
                    this.quantityInputs.get(i).setText(list.get(i).getQuantity());
                }
            }
        }
    }

    @Override
    protected void initViews() {
        // The draft store and Gson are created before any restore or save runs.
        this.draftPrefs = getSharedPreferences("sp_huo_kuan", Context.MODE_PRIVATE);
        this.gson = new Gson();
        setContentView(R.layout.shenqing_huokuan_add_layout);
    }

    @Override
    protected void initListeners() {
        // These lookups need the layout set in initViews to be in place already.
        addButton = (Button) this.findViewById(R.id.btn_add);
        titleEdit = (EditText) this.findViewById(R.id.ed_title);
        itemContainer = (LinearLayout) findViewById(R.id.ll_content);
        addItemText = (TextView) this.findViewById(R.id.tv_add);
        remarkEdit = (EditText) this.findViewById(R.id.ed_bz);

        this.sendToLayout = (LinearLayout) this.findViewById(R.id.ll_sendTo);
        this.approverNameText = (TextView) this.findViewById(R.id.tv_name);

        this.jkLayout = (LinearLayout) this.findViewById(R.id.jk_ll);
        this.gsmcSpinner = (Spinner) this.findViewById(R.id.gsmc_spinner);

        this.payeeInputs = new ArrayList<>();
        this.productInputs = new ArrayList<>();
        this.originInputs = new ArrayList<>();
        this.specInputs = new ArrayList<>();
        this.priceInputs = new ArrayList<>();
        this.quantityInputs = new ArrayList<>();

        // The first item row belongs to the activity layout itself and becomes index 0 of every
        // input list.
        EditText payee = (EditText) this.findViewById(R.id.ed_payee);
        this.payeeInputs.add(payee);
        EditText product = (EditText) this.findViewById(R.id.ed_product);
        this.productInputs.add(product);
        EditText origin = (EditText) this.findViewById(R.id.ed_origin);
        this.originInputs.add(origin);
        EditText spec = (EditText) this.findViewById(R.id.ed_spec);
        this.specInputs.add(spec);
        EditText price = (EditText) this.findViewById(R.id.ed_price);
        this.priceInputs.add(price);
        // Each price field gets the same input filter, both here and in addItemRow.
        addPriceWatcher(price);
        EditText quantity = (EditText) this.findViewById(R.id.ed_quantity);
        this.quantityInputs.add(quantity);

        this.importLayout = (LinearLayout) this.findViewById(R.id.ll_import);
        this.importButton = (Button) this.findViewById(R.id.btn_import);

        this.workflowLayout = (LinearLayout) this.findViewById(R.id.ll_shenpi_liu_cheng);
        this.workflowSpinner = (Spinner) this.findViewById(R.id.splclx_spinner);
    }

    private void addPriceWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 删除多余小数位
                if (s.toString().contains(".")) {
                    // Trims to two decimals: for "1.234" the dot is at 1, so 5 - 1 - 1 = 3 > 2 and
                    // the text becomes "1.23". setText fires this listener again with the
                    // shortened text, which then passes the check.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                }

                // A lone "." is turned into "0." and the cursor is placed after it, at position 2.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    editText.setText(s);
                    editText.setSelection(2);
                }

                // Stops leading zeros before a digit: "05" is cut back to "0", while "0.5" is kept
                // because its second character is the dot.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {

                        editText.setText(s.subSequence(0, 1));
                        editText.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void loadData() {
        // This activity is the single click listener; onClick tells the views apart by id.
        this.addButton.setOnClickListener(this);
        this.addItemText.setOnClickListener(this);
        this.sendToLayout.setOnClickListener(this);
        this.importButton.setOnClickListener(this);
    }

    @Override
    protected void initLogic() {
        // Edit mode needs both the list item ("data") and its detail ("datas") in the intent.
        this.isUpdate = this
                .getIntent()
                .getBooleanExtra("update", false);
        if (this.isUpdate) {
            HuoKuanServerDataVo.HuoKuanListVo listVo = (HuoKuanServerDataVo.HuoKuanListVo) this.getIntent().getSerializableExtra("data");
            HuoKuanItemShowVo detailVo = (HuoKuanItemShowVo) this.getIntent().getSerializableExtra("datas");
            // If either extra is missing, only a toast is shown, and returning here also skips the
            // company-account lookup and the workflow/approver toggle below.
            if (listVo == null || detailVo == null) {
                ToastUtils.showToast(this.getApplicationContext(), "对象未找到！");
                return;
            }

            fillFromDetail(listVo, detailVo);

        } else {
            // 草稿
            restoreDraft();
        }

        // Runs in both modes; it decides whether the company-name spinner is shown.
        this.loadCompanyAccount();

        // Exactly one of the approver row and the workflow row is visible, matching what submit
        // validates.
        this.isWorkflow = this.getIntent().getBooleanExtra("isgdlc", false);
        if (this.isWorkflow) {
            this.sendToLayout.setVisibility(View.GONE);
            this.workflowLayout.setVisibility(View.VISIBLE);
        } else {
            this.sendToLayout.setVisibility(View.VISIBLE);
            this.workflowLayout.setVisibility(View.GONE);
        }
        if (this.isWorkflow)
            this.loadWorkflowList();
    }

    /**
     * Fetches the workflows available to this login for the "goods_fees" type and fills
     * workflowSpinner with them.
     */
    private void loadWorkflowList() {
        RequestParams rp = new RequestParams();
        rp.put("login", BaseApplication.getInstance().getLoginName());
        rp.put("gdlclx", "goods_fees");
        JsonResponseParser jsonResponseParser = new JsonResponseParser();
        RequestVo requestVo = new RequestVo("/Platform/ApplicationAndApproval/Manager/gdlc/mobile/SendGdlc.aspx", rp, jsonResponseParser);
        this.requestData(requestVo, new DataCallback() {
            @Override
            public void processData(Object paramObject, int status) {
                List<GuDingLiuChengVo> list = (List<GuDingLiuChengVo>) paramObject;
                // Status -3 and 1 are both handled as data arriving; a null list leaves the
                // spinner without an adapter, so submit finds no selected workflow.
                if (status == -3 || status == 1) {
                    if (list != null) {
                        ShenPingHuoKuanAddActivity.this.flowAdapter = new FlowSpinnerAdapter(android.R.layout.simple_spinner_item, getContext(), list);
                        ShenPingHuoKuanAddActivity.this.workflowSpinner.setAdapter(ShenPingHuoKuanAddActivity.this.flowAdapter);
                        ShenPingHuoKuanAddActivity.this.flowAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    }
                } else if (status == -2) {
                    ToastUtils.showToast(BaseApplication.getInstance(), "获取数据失败！");
                } else if (status == -4) {
                    ToastUtils.showToast(BaseApplication.getInstance(), "您的手机没有注册，请注册后使用！");
                }
                // The dialog is dismissed here for every status, including ones not handled above.
                dismissProgressDialog();
            }
        }, true, "正在加载数据．．．");
    }

    private void loadCompanyAccount() {
        // The cached account for the current login is used first; any non-empty value ends the
        // method without a request, and only "jkyy" changes the UI.
        String accountCache = spUtils.getString(BaseApplication.getInstance().getLoginName());
        if (!TextUtils.isEmpty(accountCache)) {
            if ("jkyy".equals(accountCache)) {
                this.jkyyMode = true;
                this.jkLayout.setVisibility(View.VISIBLE);
                this.initGsmcSpinner();
            }
            return;
        }

        RequestParams rp = new RequestParams();
        rp.put("login", BaseApplication.getInstance().getLoginName());
        // Without a cached value, the account is fetched over HTTP and stored in spUtils, so later
        // screens skip this request.
        NetworkUtils.getHttpClient().get("http://www.company.example/oa/Platform/mobile2/SendQyzh.aspx", rp, new AsyncHttpResponseHandler() {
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
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String result = new String(bytes, "UTF-8");
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        if ("success".equals(json.getString("result"))) {
                            String qyzh = json.getString("qyzh");
                            // The value is cached whatever it is, before checking whether it turns
                            // on the company-name spinner.
                            ShenPingHuoKuanAddActivity.this.spUtils.put(BaseApplication.getInstance().getLoginName(), qyzh);
                            if ("jkyy".equals(qyzh)) {
                                ShenPingHuoKuanAddActivity.this.jkyyMode = true;
                                ShenPingHuoKuanAddActivity.this.jkLayout.setVisibility(View.VISIBLE);
                                ShenPingHuoKuanAddActivity.this.initGsmcSpinner();
                            }
                        } else {
                            String msg = json.getString("msg");
                            ToastUtils.showToast(ShenPingHuoKuanAddActivity.this.getApplicationContext(), msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(ShenPingHuoKuanAddActivity.this.getApplicationContext(), "获取数据失败！");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // If the account lookup fails at the network level, the form is closed instead of
                // being left open.
                ToastUtils.showToast(ShenPingHuoKuanAddActivity.this.getApplicationContext(), "获取数据失败！code:" + i);
                ShenPingHuoKuanAddActivity.this.finish();
            }
        });
    }

    private void initGsmcSpinner() {
        // The adapter builds its own entries; submit reads the selected item back as a Map.Entry
        // and uses its key.
        GsmcSpinnerAdapter adapter = new GsmcSpinnerAdapter(this);
        this.gsmcSpinner.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Request code 0 is the contact picker and 1 is the import screen; onActivityResult
        // switches on the same codes.
        switch (v.getId()) {
            case R.id.btn_add:
                this.submit();
                break;
            case R.id.tv_add:
                this.addItemRow();
                break;
            case R.id.ll_sendTo:
                // 选择人员
                Intent intent = new Intent(this.context, ShenQingShenPiSelectContactsActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_import:
                this.openImport();
                break;
        }
    }

    private void openImport() {
        // Opens the list screen in import mode; a chosen item comes back under "data" with request
        // code 1.
        Intent intent = new Intent(this.context, FenjiuQingJiaMainActivity.class);
        intent.putExtra("type", 3);
        intent.putExtra("import", true);
        startActivityForResult(intent, 1);
    }

    private void submit() {
        // Read before the mode check so the same value can be cast to GuDingLiuChengVo later, when
        // building the request.
        Object workflow = this.workflowSpinner.getSelectedItem();
        if (this.isWorkflow) {
            if (workflow == null) {
                ToastUtils.showToast(this.getApplicationContext(),
                        "审批流程不能为空！");
                return;
            }
        } else {
            if (this.currentApprover == null || TextUtils.isEmpty(this.currentApprover.getUsername())) {
                ToastUtils.showToast(this.getApplicationContext(),
                        "审批人不能为空！");
                return;
            }
        }
        String title = this.titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showToast(this.getApplicationContext(),
                    "标题不能为空！");
            return;
        }
        String bz = this.remarkEdit.getText().toString().trim();
        if (TextUtils.isEmpty(bz)) {
            ToastUtils.showToast(this.getApplicationContext(),
                    "备注不能为空！");
            return;
        }

        // The overall total is the sum of each row's total after that row is rounded, not a
        // rounding of the raw products.
        this.items = null;
        BigDecimal totalDecimal = new BigDecimal(0);
        for (int i = 0; i < this.payeeInputs.size(); i++) {
            String payee = this.payeeInputs.get(i).getText().toString().trim();
            String product = this.productInputs.get(i).getText().toString().trim();
            String origin = this.originInputs.get(i).getText().toString().trim();
            String spec = this.specInputs.get(i).getText().toString().trim();
            String price = this.priceInputs.get(i).getText().toString().trim();
            String quantity = this.quantityInputs.get(i).getText().toString().trim();

            // A row with all six fields blank is skipped; a row with any field filled must have
            // all of them, checked in this order.
            if (!TextUtils.isEmpty(payee)
                    || !TextUtils.isEmpty(product)
                    || !TextUtils.isEmpty(origin)
                    || !TextUtils.isEmpty(spec)
                    || !TextUtils.isEmpty(price)
                    || !TextUtils.isEmpty(quantity)) {
                if (TextUtils.isEmpty(payee)) {
                    ToastUtils.showToast(this.getApplicationContext(),
                            "收款单位不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(product)) {
                    ToastUtils.showToast(this.getApplicationContext(),
                            "货物名称不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(origin)) {
                    ToastUtils.showToast(this.getApplicationContext(),
                            "产地不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(spec)) {
                    ToastUtils.showToast(this.getApplicationContext(),
                            "数量不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(price)) {
                    ToastUtils.showToast(this.getApplicationContext(),
                            "单价不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(quantity)) {
                    ToastUtils.showToast(this.getApplicationContext(),
                            "数量不能为空！");
                    return;
                }
                // Price must parse as a BigDecimal and quantity as an int, so "2.5" as a quantity
                // is rejected here.
                BigDecimal pDecimal;
                int q = 0;
                try {
                    pDecimal = new BigDecimal(price);
                    q = Integer.parseInt(quantity);
                } catch (Exception e) {
                    ToastUtils.showToast(this.getApplicationContext(),
                            "请填写正确的价格和数量");
                    this.dismissProgressDialog();
                    return;
                }
                // Row total is price times quantity rounded half-up to 2 places: "12.345" and "3"
                // give 37.035, which becomes "37.04" and is added to the overall total.
                BigDecimal qDecimal = new BigDecimal(q);
                pDecimal = pDecimal.multiply(qDecimal);
                String total = pDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
                BigDecimal dec = new BigDecimal(total);
                totalDecimal = totalDecimal.add(dec);

                HuoKuanVo vo = new HuoKuanVo(payee, product, origin, spec, price, quantity, total);
                if (this.items == null) this.items = new ArrayList<HuoKuanVo>();
                this.items.add(vo);
            }
        }

        // Reached when every row was blank.
        if (this.items == null || this.items.isEmpty()) {
            ToastUtils.showToast(this.getApplicationContext(),
                    "请填写货款信息后提交!");
            return;
        }

        if (this.gson == null) this.gson = new Gson();
        RequestParams rp = new RequestParams();
        rp.put("action", "Add");
        rp.put("login", BaseApplication.getInstance().getLoginName());
        rp.put("title", title);
        rp.put("note", bz);
        // The rounded overall total, the title, the note and the item list as JSON go in one POST.
        rp.put("totalAmount", totalDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        rp.put("detailInfo", this.gson.toJson(this.items));
        if (this.isWorkflow) {
            // Workflow mode sends the workflow id; otherwise the approver's username is sent
            // instead.
            GuDingLiuChengVo vo = (GuDingLiuChengVo) workflow;
            rp.put("gdlcId", vo.getGdlcId());
        } else rp.put("approverLogin", this.currentApprover.getUsername());

        if(this.jkyyMode){
            // The selected company entry is sent by key, and only when that key is non-empty.
            Map.Entry<String, String> entry = (Map.Entry<String, String>) this.gsmcSpinner.getSelectedItem();
            String gsmc = entry.getKey();
            if(!TextUtils.isEmpty(gsmc))
                rp.put("gsmc", gsmc);
        }

        // The path comes from the shenqing_huokuan string resource; loadDetail uses the same
        // resource with a different action.
        NetworkUtils.getHttpClient().post("http://www.company.example/oa"
                + getString(R.string.shenqing_huokuan), rp, new AsyncHttpResponseHandler() {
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

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String result = new String(bytes, "UTF-8");
                    if (TextUtils.isEmpty(result)) {
                        ToastUtils.showToast(ShenPingHuoKuanAddActivity.this.getApplicationContext(), "提交失败！");
                    } else {
                        JSONObject json = new JSONObject(result);
                        // Only the literal result "ok" counts as success; any other value shows
                        // the server's msg field.
                        if ("ok".equals(json.getString("result"))) {
                            ToastUtils.showToast(ShenPingHuoKuanAddActivity.this.getApplicationContext(), "提交成功！");
                            // 删除草稿
                            SharedPreferences.Editor editor = ShenPingHuoKuanAddActivity.this.draftPrefs.edit();
                            // Clearing the whole preferences file drops the saved title, remark,
                            // approver and items together.
                            editor.clear();
                            editor.commit();
                            ShenPingHuoKuanAddActivity.this.setResult(RESULT_OK);
                            ShenPingHuoKuanAddActivity.this.exitActivity();
                        } else {
                            String msg = json.getString("msg");
                            ToastUtils.showToast(ShenPingHuoKuanAddActivity.this.getApplicationContext(), msg + "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(ShenPingHuoKuanAddActivity.this.getApplicationContext(), "提交失败！");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // The error body, if any, is only printed; the user sees the status code in the
                // toast.
                if (bytes != null) {
                    try {
                        String result = new String(bytes, "UTF-8");
                        System.out.println(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ToastUtils.showToast(ShenPingHuoKuanAddActivity.this.getApplicationContext(), "提交失败！" + i);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for both request codes.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case 0:
                if (data == null) return;
                String account = data.getStringExtra("username");
                String nick = data.getStringExtra("nick");

                // The picker returns only username and nick, so an existing approver object is
                // reused and just these two fields are overwritten.
                if (this.currentApprover == null) this.currentApprover = new User();
                this.currentApprover.setUsername(account);
                this.currentApprover.setNick(nick);
                this.approverNameText.setText(nick);
                break;

            // An imported application is fetched again through loadDetail, which then refills the
            // form with its items.
            case 1:
                if (data != null) {
                    HuoKuanServerDataVo.HuoKuanListVo listVo = (HuoKuanServerDataVo.HuoKuanListVo) data.getSerializableExtra("data");
                    if (listVo != null)
                        this.loadDetail(listVo);
                }
                break;

            default:
                break;
        }
    }

    private void loadDetail(final HuoKuanServerDataVo.HuoKuanListVo listVo) {
        RequestParams rp = new RequestParams();
        rp.put("action", "GetSingleDetail");
        // Asks for a single application's detail by its id; HuoKuanDetailRequest turns the reply
        // into a HuoKuanItemShowVo.
        rp.put("appId", listVo.id);

        RequestVo requestVo = new RequestVo(getString(R.string.shenqing_huokuan), rp, new HuoKuanDetailRequest());
        this.requestData(requestVo, new DataCallback() {
            @Override
            public void processData(Object paramObject, int status) {
                onDetailLoaded((HuoKuanItemShowVo) paramObject, status);
            }

            // Status -3 and 1 both refill the form, here from the imported list item and its
            // freshly loaded detail.
            public void onDetailLoaded(HuoKuanItemShowVo detailVo, int status) {
                switch (status) {
                    case -3:
                    case 1:
                        if (detailVo != null) {
                            fillFromDetail(listVo, detailVo);
                        }
                        break;

                    case -2:
                        ToastUtils.showToast(ShenPingHuoKuanAddActivity.this.getApplicationContext(), "获取数据失败！");
                        break;

                    case -4:
                        ToastUtils.showToast(ShenPingHuoKuanAddActivity.this.getApplicationContext(), "手机没有注册！");
                        break;
                }
                ShenPingHuoKuanAddActivity.this.dismissProgressDialog();
            }

        }, true, "正在加载数据...");
    }

    private void addItemRow() {
        // Inflated without a parent and then added to itemContainer; its fields go into the six
        // lists in the same order as row 0.
        View view = getLayoutInflater().inflate(R.layout.huokuan_content_add_layout, null);
        EditText payee = (EditText) view.findViewById(R.id.ed_payee);
        this.payeeInputs.add(payee);
        EditText product = (EditText) view.findViewById(R.id.ed_product);
        this.productInputs.add(product);
        EditText origin = (EditText) view.findViewById(R.id.ed_origin);
        this.originInputs.add(origin);
        EditText spec = (EditText) view.findViewById(R.id.ed_spec);
        this.specInputs.add(spec);
        EditText price = (EditText) view.findViewById(R.id.ed_price);
        this.priceInputs.add(price);
        addPriceWatcher(price);
        EditText quantity = (EditText) view.findViewById(R.id.ed_quantity);
        this.quantityInputs.add(quantity);

        this.itemContainer.addView(view);
    }

    private void fillFromDetail(HuoKuanServerDataVo.HuoKuanListVo listVo,
                                HuoKuanItemShowVo detailVo) {
        // Title and remark are set even when the detail has no items, since the early returns come
        // after these two lines.
        titleEdit.setText(listVo.title);
        remarkEdit.setText(listVo.remark);

        // 只保留一条
        if (detailVo == null)
            return;
        List<HuoKuanVo> infos = detailVo.getDetailInfo();
        if(infos == null || infos.isEmpty())
            return;

        // Removes every child after the first, so later rows from earlier edits or drafts
        // disappear before the refill.
        int count = this.itemContainer.getChildCount();
        if(count > 1){
            this.itemContainer.removeViews(1, count - 1);
        }

        // Each list is trimmed from the end down to size 1, keeping index 0 so the refill loop
        // below can start at row 0 again.
        if(this.payeeInputs != null){
            int size = this.payeeInputs.size();
            for(int i = size; i > 1; i--){
                this.payeeInputs.remove(i - 1);
            }
        }

        if(this.productInputs != null){
            int size = this.productInputs.size();
            for(int i = size; i > 1; i--){
                this.productInputs.remove(i - 1);
            }
        }

        if(this.originInputs != null){
            int size = this.originInputs.size();
            for(int i = size; i > 1; i--){
                this.originInputs.remove(i - 1);
            }
        }

        if(this.specInputs != null){
            int size = this.specInputs.size();
            for(int i = size; i > 1; i--){
                this.specInputs.remove(i - 1);
            }
        }

        if(this.priceInputs != null){
            int size = this.priceInputs.size();
            for(int i = size; i > 1; i--){
                this.priceInputs.remove(i - 1);
            }
        }

        if(this.quantityInputs != null){
            int size = this.quantityInputs.size();
            for(int i = size; i > 1; i--){
                this.quantityInputs.remove(i - 1);
            }
        }

        // add
        for(int i = 0; i < infos.size(); i++){
            // As in restoreDraft, each entry after the first adds a row first, keeping the lists
            // and infos indexes in step.
            if(i != 0){
                addItemRow();
            }
            this.payeeInputs.get(i).setText(infos.get(i).getPayee());
            this.productInputs.get(i).setText(infos.get(i).getProduct());
            this.originInputs.get(i).setText(infos.get(i).getOrigin());
            this.specInputs.get(i).setText(infos.get(i).getSpec());
            this.priceInputs.get(i).setText(infos.get(i).getPrice());
            this.quantityInputs.get(i).setText(infos.get(i).getQuantity());
        }
    }
}

/*
 * Builds and submits a new application form: a title, content, either a picked approver or a fixed
 * approval flow, an optional attachment and, for one enterprise account code, a company choice,
 * all posted as multipart form params. initViews sets the layout and preference stores,
 * initListeners binds the views, initLogic either fills the form from passed-in data or restores a
 * draft, and loadData wires the clicks. Clicks launch pickers with request codes 0, 1 and 2, and
 * onActivityResult writes their results back into the fields that submitShenQing later reads. The
 * isGdlc intent flag swaps the approver row for a flow spinner filled from the server, and
 * checkEnterpriseAccount, cached per login name, decides whether the company spinner is shown and
 * sent. Drafts live in the sp_shi_xiang preferences: they are saved on back press when not editing
 * and cleared after a successful submit.
 */
package com.ixlevel.work.shenqing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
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
import com.ixlevel.utils.FileUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.shenqing.parser.JsonResponseParser;
import com.ixlevel.work.shenqing.adapter.GsmcSpinnerAdapter;
import com.ixlevel.work.shenqing.adapter.FlowSpinnerAdapter;
import com.ixlevel.work.shenqing.domain.GuDingLiuChengVo;
import com.ixlevel.work.shenqing.domain.ShenQingVo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Description:新增事项申请界面
 */

public class ShiXiangAddActivity extends BaseActivity {
    private EditText titleEdit;
    private EditText contentEdit;
    private LinearLayout selectedUserLayout;
    private TextView userText;
    private LinearLayout importLayout;
    private TextView fileText;
    private Button importButton;
    private Button submitButton;

    /**
     * Turns approver into JSON for the draft store and back again in restoreDraft.
     */
    private Gson gson;
    private SharedPreferences prefs;
    /**
     * Set by the contact picker (request code 0) or restored from the draft; unless isGdlc is set,
     * submit requires it to have a non-empty username.
     */
    private User approver;

    /**
     * Read from the "update" extra in initLogic; when true the form comes from the passed
     * ShenQingVo, and drafts are neither restored nor saved.
     */
    private boolean isUpdate = false;

    /**
     * Local path of the chosen attachment; it is set from the picker result and is only sent if it
     * is non-empty and the file exists at submit time.
     */
    private String filePath;

    /**
     * Set only when the enterprise account code is "jkyy"; it makes submit add the selected
     * company key as gsmc.
     */
    private boolean gsmcEnabled = false;
    private Spinner gsmcSpinner;

    /**
     * Read from the "isgdlc" extra; it picks between sending a flow id and sending an approver
     * username.
     */
    private boolean isGdlc = false;

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        switch (vid) {
            case R.id.ll_selected_user:
                startActivityForResult(new Intent(context, ShenQingShenPiSelectContactsActivity.class), 0);
                break;
            case R.id.btn_import:
                toLifecycleHost();
                break;
            case R.id.btn_submit:
                submitShenQing();
                break;
            case R.id.file_text:
                toActivityHost();
                break;
        }
    }

    /**
     * 打开选择文件界面
     */
    private void toActivityHost() {
        // Any MIME type is allowed, and the OPENABLE category limits the choices to content that
        // can be opened as a stream; the result arrives as request code 2.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(Intent.createChooser(intent, "请选择"), 2);
        } catch (ActivityNotFoundException ex) {
            ToastUtils.show(getApplicationContext(), "请安装一个文件管理器");
        }
    }

    private void toLifecycleHost() {
        // The screen is started with type 1 and the import flag; the form only changes if it
        // returns RESULT_OK with an "update" flag and a ShenQingVo.
        Intent intent = new Intent(context, FenjiuQingJiaMainActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("import", true);
        startActivityForResult(intent, 1);
    }

    /**
     * 将界面上需要保存的内容存入SharedPreferences
     */
    private void saveDraft() {
        // Fields are trimmed before saving, so a restored draft loses its leading and trailing
        // spaces.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sp_content", contentEdit.getText().toString().trim());
        editor.putString("sp_title", titleEdit.getText().toString().trim());
        if (approver != null) {
            editor.putString("sp_user", gson.toJson(approver));
        } else {
            // A null value removes the key, so a later restore finds no approver.
            editor.putString("sp_user", null);
        }
        // commit writes synchronously, so the draft is stored before the back press closes the
        // screen.
        editor.commit();
    }

    private void restoreDraft() {
        String content = prefs.getString("sp_content", null);
        String title = prefs.getString("sp_title", null);
        // When the store is empty both values are null, and setText shows them as empty text.
        titleEdit.setText(title);
        contentEdit.setText(content);

        String userstr = prefs.getString("sp_user", null);
        if (!TextUtils.isEmpty(userstr)) {
            // approver is replaced only when a saved JSON user exists, and the label then shows
            // its nick.
            approver = gson.fromJson(userstr, new TypeToken<User>() {
            }.getType());
            if (approver != null) {
                userText.setText(approver.getNick());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Drafts are kept only for new applications; when editing, pressing back drops the
        // changes.
        if (!isUpdate) {
            saveDraft();
        }
        super.onBackPressed();
    }

    /**
     * The checks run in order (title, content, flow or approver, network), and the first one that
     * fails shows a toast and stops the send.
     */
    private void submitShenQing() {
        String title = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.show(getApplicationContext(), "标题不能为空！");
            return;
        }
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(getApplicationContext(), "内容不能为空！");
            return;
        }
        // getSelectedItem returns null while the flow spinner has no adapter or no items, for
        // example before loadApprovalFlows has answered.
        Object gdlc = splclxSpinner.getSelectedItem();
        if (isGdlc) {
            if(gdlc == null){
                ToastUtils.show(getApplicationContext(), "审批流程不能为空！");
                return;
            }
        } else {
            if (approver == null || TextUtils.isEmpty(approver.getUsername())) {
                ToastUtils.show(getApplicationContext(), "审批人不能为空！");
                return;
            }
        }
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.show(getApplicationContext(), com.hyphenate.easeui.R.string.network_unavailable);
            return;
        }
        // msid carries the login name and action i_send selects the server operation; the
        // remaining params come from the form.
        RequestParams params = new RequestParams();
        params.put("msid", BaseApplication.getInstance().getLoginName());
        params.put("action", "i_send");
        params.put("content", content);
        params.put("title", title);
        if(isGdlc){
            // Exactly one of gdlcId or approver is sent, chosen by isGdlc; the casts and
            // dereferences are guarded by the checks above.
            params.put("gdlcId", ((GuDingLiuChengVo)gdlc).getGdlcId());
        } else {
            params.put("approver", approver.getUsername());
        }
        // A path whose file has since disappeared is skipped silently, so the form is submitted
        // without an attachment.
        if(!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if(file.exists()) {
                try {
                    params.put("file", file, "file");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        if (gsmcEnabled) {
            // The company adapter supplies Map.Entry items, and only a non-empty key is added as
            // gsmc.
            Map.Entry<String, String> item = (Map.Entry) gsmcSpinner.getSelectedItem();
            String key = item.getKey();
            if (!TextUtils.isEmpty(key)) {
                params.put("gsmc", key);
            }
        }
        // The progress dialog opens in onStart and is dismissed in onFinish, which runs after the
        // success or failure callback.
        NetworkUtils.getHttpClient().post("http://www.oa-server.example/oa" + getString(R.string.shenqing_shenpi), params, new AsyncHttpResponseHandler() {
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
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String strInfo = new String(response, "UTF-8");
                    JSONObject jsonObject = new JSONObject(strInfo);
                    String result = jsonObject.getString("result");
                    if ("success".equals(result)) {
                        setResult(RESULT_OK);
                        ToastUtils.show(getApplicationContext(), "提交成功");
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.clear();
                        editor.commit();
                        exitActivity();
                    } else {
                        String msg = jsonObject.getString("msg");
                        ToastUtils.show(getApplicationContext(), "" + msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(getApplicationContext(), "提交失败！");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Called for non-2xx responses or transport errors; the status code is appended so
                // the user can report it.
                ToastUtils.show(getApplicationContext(), "提交失败！" + statusCode);
            }
        });
    }

    @Override
    protected void initViews() {
        // The preference store and Gson must exist before initLogic restores a draft.
        prefs = getSharedPreferences("sp_shi_xiang", Context.MODE_PRIVATE);
        gson = new Gson();
        setContentView(R.layout.shixiang_add_layout);
    }

    @Override
    protected void initListeners() {
        // findViewById only finds these views once initViews has set shixiang_add_layout; the
        // later hooks dereference every one of them.
        submitButton = (Button) findViewById(R.id.btn_submit);
        contentEdit = (EditText) findViewById(R.id.content_et);
        selectedUserLayout = (LinearLayout) findViewById(R.id.ll_selected_user);
        userText = (TextView) findViewById(R.id.tv_user);
        importLayout = (LinearLayout) findViewById(R.id.ll_import);
        importButton = (Button) findViewById(R.id.btn_import);
        titleEdit = (EditText) findViewById(R.id.title_et);
        fileText = (TextView) findViewById(R.id.file_text);
        jkLayout = (LinearLayout) findViewById(R.id.jk_ll);
        gsmcSpinner = (Spinner) findViewById(R.id.gsmc_spinner);
        shenpiLayout = (LinearLayout) findViewById(R.id.ll_shenpi_liu_cheng);
        splclxSpinner = (Spinner) findViewById(R.id.splclx_spinner);
        submitButton.setText("提交");
    }

    @Override
    protected void initLogic() {
        isUpdate = getIntent().getBooleanExtra("update", false);
        if (isUpdate) {
            ShenQingVo data = (ShenQingVo) getIntent().getSerializableExtra("data");
            // Returning here also skips the enterprise check and the flow mode setup, so the
            // screen keeps its layout defaults.
            if (data == null) {
                ToastUtils.show(getApplicationContext(), "对象未找到！");
                return;
            }
            titleEdit.setText(data.getTitle());
            contentEdit.setText(data.getContent());
        } else {
            restoreDraft();
        }
        // The enterprise check runs for both new and edited applications.
        checkEnterpriseAccount();
        isGdlc = getIntent().getBooleanExtra("isgdlc", false);
        if (isGdlc) {
            selectedUserLayout.setVisibility(View.GONE);
            shenpiLayout.setVisibility(View.VISIBLE);
        } else {
            selectedUserLayout.setVisibility(View.VISIBLE);
            shenpiLayout.setVisibility(View.GONE);
        }
        if (isGdlc) {
            // Flows are requested only in flow mode; otherwise the flow spinner stays empty and
            // hidden.
            loadApprovalFlows();
        }
    }

    /**
     * Holds the flow list shown by splclxSpinner; submitShenQing casts its selected item to
     * GuDingLiuChengVo.
     */
    private FlowSpinnerAdapter flowAdapter;

    private void loadApprovalFlows() {
        RequestParams params = new RequestParams();
        params.put("login", BaseApplication.getInstance().getLoginName());
        params.put("gdlclx", "items");
        JsonResponseParser parser = new JsonResponseParser();
        requestData(new RequestVo("/Platform/ApplicationAndApproval/Manager/gdlc/mobile/SendGdlc.aspx", params, parser), new DataCallback() {

            @Override
            public void processData(Object object, int modeId) {
                // The parser's result is cast unchecked to a list of flows.
                onFlowsLoaded((List<GuDingLiuChengVo>)object, modeId);
            }

            public void onFlowsLoaded(List<GuDingLiuChengVo> data, int modeId) {
                switch (modeId) {
                    // modeIds 1 and -3 are handled alike; a null list leaves the spinner empty, so
                    // submit later reports that the flow is missing.
                    case -3:
                    case 1:
                        if (data != null) {
                            flowAdapter = new FlowSpinnerAdapter(android.R.layout.simple_spinner_item, getContext(), data);
                            splclxSpinner.setAdapter(flowAdapter);
                            flowAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        }
                        dismissProgressDialog();
                        break;
                    // Every branch, including default, dismisses the progress dialog so it cannot
                    // stay open.
                    case -2:
                        ToastUtils.show(BaseApplication.getInstance(), "获取数据失败！");
                        dismissProgressDialog();
                        break;
                    case -4:
                        ToastUtils.show(BaseApplication.getInstance(),
                                "您的手机没有注册，请注册后使用！");
                        dismissProgressDialog();
                        break;
                    default:
                        dismissProgressDialog();
                        break;
                }
            }
        }, true, "正在加载数据．．．");
    }

    private LinearLayout jkLayout;
    /**
     * Per-login cache of enterprise account codes, so the lookup request is made only while no
     * code is stored for the current login name.
     */
    private SPUtils spu = SPUtils.getInstance("SP_ENTERPRISE_ACCOUNT");

    private void checkEnterpriseAccount() {
        String qyzh = spu.getString(BaseApplication.getInstance().getLoginName());
        // Any stored non-empty code returns here without a request, and only "jkyy" turns on the
        // company spinner.
        if (!TextUtils.isEmpty(qyzh)) {
            if ("jkyy".equals(qyzh)) {
                gsmcEnabled = true;
                jkLayout.setVisibility(View.VISIBLE);
                initGsmcSpinner();
            }
            return;
        }
        RequestParams params = new RequestParams();
        params.put("login", BaseApplication.getInstance().getLoginName());
        NetworkUtils.getHttpClient().get("http://www.oa-server.example/oa/Platform/mobile2/SendQyzh.aspx", params, new AsyncHttpResponseHandler() {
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
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String str = new String(response, "UTF-8");
                    // An empty body is ignored, leaving the company spinner hidden and gsmcEnabled
                    // false.
                    if (!TextUtils.isEmpty(str)) {
                        JSONObject jsonObject = new JSONObject(str);
                        String result = jsonObject.getString("result");
                        if ("success".equals(result)) {
                            String qyzh = jsonObject.getString("qyzh");
                            // The code is cached before it is checked, so the next visit with this
                            // login uses the cache whatever the value.
                            spu.put(BaseApplication.getInstance().getLoginName(), qyzh);
                            if ("jkyy".equals(qyzh)) {
                                gsmcEnabled = true;
                                jkLayout.setVisibility(View.VISIBLE);
                                initGsmcSpinner();
                            }
                        } else {
                            String msg = jsonObject.getString("msg");
                            ToastUtils.show(getApplicationContext(), msg);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                ToastUtils.show(getApplicationContext(), "获取数据失败！code:" + statusCode);
                // A failed lookup closes the screen, so nothing can be submitted without a known
                // account code.
                finish();
            }
        });
    }

    private void initGsmcSpinner() {
        // submitShenQing casts the selected item to Map.Entry and sends its key.
        GsmcSpinnerAdapter adapter = new GsmcSpinnerAdapter(this);
        gsmcSpinner.setAdapter(adapter);
    }

    private LinearLayout shenpiLayout;
    private Spinner splclxSpinner;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:
                if (data == null) {
                    return;
                }
                String username = data.getStringExtra("username");
                String nick = data.getStringExtra("nick");
                // An existing approver, for example one restored from a draft, is reused and
                // overwritten rather than replaced.
                if (approver == null) {
                    approver = new User();
                }
                approver.setUsername(username);
                approver.setNick(nick);
                userText.setText(nick);
                break;
            case 1:
                if (data == null) {
                    return;
                }
                // This local variable reads the returned intent and leaves the activity's isUpdate
                // field unchanged, so draft saving on back press is unaffected.
                boolean isUpdate = data.getBooleanExtra("update", false);
                if (isUpdate) {
                    ShenQingVo shenQingVo = (ShenQingVo) data.getSerializableExtra("data");
                    if (shenQingVo != null) {
                        titleEdit.setText(shenQingVo.getTitle());
                        contentEdit.setText(shenQingVo.getContent());
                    }
                }
                break;
            case 2:   // 选择文件
                Uri uri = data.getData();
                // filePath is assigned before it is checked, so an unresolved URI leaves it empty
                // and submit then skips the attachment.
                filePath = FileUtils.getPath(this, uri);
                if (TextUtils.isEmpty(filePath)) {
                    ToastUtils.show(getApplicationContext(), "文件不存在！");
                    return;
                }
                File file = new File(filePath);
                // The limit is 20 × 1024 × 1024 = 20,971,520 bytes: a 21,000,000-byte file is
                // rejected, while one of exactly 20,971,520 bytes passes.
                if (file.length() > 20 * 1024 * 1024) {
                    ToastUtils.show(getApplicationContext(), "上传单个文件最大20M！");
                    // too large files must not be attached on submit
                    filePath = null;
                    return;
                }
                // The last path segment is the shown name, for example "/storage/Download/a.pdf"
                // gives "a.pdf".
                String[] segs = filePath.split("/");
                String filename = segs[segs.length - 1];
                fileText.setText("附件名称：" + filename);
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadData() {
        // Listeners are attached here, so clicks reach onClick only after the views are bound and
        // the form's starting state is set.
        submitButton.setOnClickListener(this);
        selectedUserLayout.setOnClickListener(this);
        importButton.setOnClickListener(this);
        fileText.setOnClickListener(this);
    }
}

/*
 * Shows one expense approval request passed in through the intent and lets the current user
 * approve, transfer or reject it. initLogic fills the header from the intent's record and picks
 * the workflow mode, and loadFeeDetail fetches the fee lines and approval history. The user writes
 * an opinion and may attach a handwritten signature image from a drawing screen. The agree and
 * reject buttons then post that opinion and image to the server. Fixed-workflow requests post one
 * pass action, while free-workflow requests ask whether to end approval or transfer to a contact
 * picked in another screen; the fields filePath, choice and toApproverName carry state across
 * those screens and dialogs.
 */
package com.ixlevel.work.shenpi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.ExpandListView;
import com.ixlevel.widget.MyDialog;
import com.ixlevel.work.shenpi.domain.ShenPiFeiYongListVo;
import com.ixlevel.work.shenqing.ShenQingShenPiSelectContactsActivity;
import com.ixlevel.work.shenqing.parser.FeiYongDetailParser;
import com.ixlevel.work.shenqing.adapter.FeiYongDetailAdapter;
import com.ixlevel.work.shenqing.adapter.ApprovalStateAdapter;
import com.ixlevel.work.shenqing.domain.FeiYongItemShowVo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The BaseActivity hooks split the setup here: initViews sets the layout and image options,
 * initListeners binds the views, loadData attaches click handlers, and initLogic fills in data, so
 * initLogic depends on the other three having run first.
 */
public class ShenPiFeiyongShowActivity extends BaseActivity {
    private ImageView avatarImage;
    private TextView nameText;
    private TextView deptText;
    private TextView dateText;
    private TextView typeText;
    private TextView titleText;
    private TextView reasonText;
    private TextView leftText;
    private TextView rightText;
    private ExpandListView contentList;
    private EditText contentEdit;
    private ImageView attachImage;
    private TextView signText;
    private LinearLayout buttonsLayout;
    private LinearLayout contentsLayout;
    private Button agreeButton;
    private Button rejectButton;
    private ExpandListView stateList;

    /**
     * Request record read from the intent extra "data"; it stays null when the extra is missing,
     * and initLogic then stops before loading details.
     */
    private ShenPiFeiYongListVo listVo;
    private FeiYongDetailAdapter detailAdapter;
    private ApprovalStateAdapter stateAdapter;

    /**
     * Options for the signature attachment preview; avatarOptions differs only by rounding the
     * corners.
     */
    private DisplayImageOptions imageOptions;
    private DisplayImageOptions avatarOptions;
    /**
     * Path of the signature image returned by ShenPiPaintActivity. When non-empty it is uploaded
     * as "file" with every submission, makes back press ask for confirmation, and is deleted on
     * exit.
     */
    private String filePath;
    /**
     * Selected branch of the agree dialog: 0 ends the approval through submitPassEnd, 1 transfers
     * it through submitPassTo; showAgreeDialog resets it to 1 each time it opens.
     */
    private int choice = 1;
    private RadioGroup rgFunction;
    private RadioButton rbAgree;
    private RadioButton rbTransfer;
    /**
     * User name returned by the contact picker under "username" and sent as toApproverId.
     */
    private String toApproverName;
    /**
     * True when the record names a fixed workflow; set in initLogic and decides whether agree
     * posts submitGdlcPass directly or opens the end/transfer dialog.
     */
    private boolean hasWorkflow = false;

    /**
     * Dispatches the three clickable views registered in loadData; any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_qianziyijian:
                // The screen size is measured and stored in static fields of ShenPiShowActivity so
                // the values are in place before the drawing screen is launched.
                DisplayMetrics outMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                ShenPiShowActivity.screenWidth = outMetrics.widthPixels;
                ShenPiShowActivity.screenHeight = outMetrics.heightPixels;
                Intent intent = new Intent(context, ShenPiPaintActivity.class);
                // Request code 100 routes the returned image path to the first branch of
                // onActivityResult.
                startActivityForResult(intent, 100);
                break;
            case R.id.btn_tongyi:
                // Fixed-workflow requests skip the end/transfer choice and post the pass at once.
                if (hasWorkflow) {
                    submitGdlcPass();
                } else {
                    showAgreeDialog();
                }
                break;
            case R.id.btn_bohui:
                // Reject goes through a confirmation dialog before anything is sent.
                confirmReject();
                break;
            default:
                break;
        }

    }

    /**
     * Approves a fixed-workflow request in one call. It uses its own parameter names (msid, sqId,
     * gdlcId) and the endpoint resource shenqing_shenpi, and treats only a "result" of "success"
     * as approval, whereas the other submissions here expect "ok".
     */
    private void submitGdlcPass() {
        String suggestion = contentEdit.getText().toString().trim();
        // Trim runs first, so an opinion made only of whitespace is rejected here too and no
        // request is sent.
        if (TextUtils.isEmpty(suggestion)) {
            ToastUtils.showToast(getApplicationContext(), "审批意见不能为空！");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("action", "fees_gdlc_pass");
        params.put("msid", BaseApplication.getInstance().getLoginName());
        params.put("sqId", listVo.getAppId());
        params.put("offer", suggestion);
        params.put("gdlcId", listVo.getGdlcId());
        // If the file is gone when it is attached, FileNotFoundException is logged and the request
        // still goes out without the image.
        if (!TextUtils.isEmpty(filePath)) {
            try {
                params.put("file", new File(filePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        AsyncHttpClient client = NetworkUtils.getHttpClient();
        // The endpoint is the server base address followed by a path taken from string resources.
        client.post("http://www.oa-server.example/oa" + getString(R.string.shenqing_shenpi),
                params, new AsyncHttpResponseHandler() {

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
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {

                        try {
                            // The body is decoded as UTF-8; an empty body is reported as a failure
                            // without being parsed.
                            String response = new String(responseBody, "UTF-8");
                            if (TextUtils.isEmpty(response)) {
                                ToastUtils.showToast(
                                        getApplicationContext(),
                                        "提交失败！");
                                return;
                            }

                            JSONObject obj = new JSONObject(response);
                            // getString throws when "result" or "msg" is absent; that case, like
                            // malformed JSON, lands in the catch below and shows the generic
                            // failure toast.
                            String result = obj.getString("result");
                            if ("success".equals(result)) {
                                ToastUtils.showToast(getApplicationContext(),
                                        "审批成功！");
                                // RESULT_OK tells the caller the request was handled; exitActivity
                                // then also deletes the signature file.
                                setResult(RESULT_OK);
                                exitActivity();
                            } else {
                                String msg = obj.getString("msg");
                                ToastUtils.showToast(getApplicationContext(),
                                        "" + msg);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(getApplicationContext(),
                                    "提交失败！");
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {

                        // Transport or HTTP errors show the failure text with the status code
                        // appended; for example, a 500 response shows the message followed by 500.
                        ToastUtils.showToast(getApplicationContext(),
                                "提交失败！" + statusCode);

                    }
                });
    }

    @Override
    public void onBackPressed() {
        String suggestion = contentEdit.getText().toString().trim();
        // hasInputContent is false only when both the trimmed opinion and the signature path are
        // empty.
        boolean hasInputContent = TextUtils.isEmpty(suggestion)
                && TextUtils.isEmpty(filePath) ? false : true;
        if (hasInputContent) {
            createMessageDialog("提示", "您填写的数据还未提交，确定退出吗?", new MyDialog.MyDialogListener() {

                @Override
                public void onClickListener() {
                    // Confirming leaves through exitActivity, which discards the signature file.
                    exitActivity();
                }
            }).show();
        } else {
            exitActivity();
        }
    }

    /**
     * Validates the opinion and asks for confirmation before submitReject posts anything; the
     * dialog body is a plain TextView built in code rather than inflated from a layout.
     */
    private void confirmReject() {
        String suggestion = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(suggestion)) {
            ToastUtils.showToast(getApplicationContext(), "审批意见不能为空！");
            return;
        }

        TextView tv = new TextView(context);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setText("确定驳回吗？");
        tv.setTextSize(20);
        MyDialog dialog = new MyDialog(context, "提示", tv,
                new MyDialog.MyDialogListener() {

                    @Override
                    public void onClickListener() {
                        submitReject();
                    }
                });
        dialog.show();
    }

    /**
     * Posts a Reject action to the shenpi_feiyong resource. It rereads the opinion without
     * checking it again and relies on the check in confirmReject. Success is a "result" of "ok".
     */
    protected void submitReject() {
        String suggestion = contentEdit.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.put("action", "Reject");
        params.put("login", BaseApplication.getInstance().getLoginName());
        params.put("appId", listVo.getAppId());
        params.put("objection", suggestion);
        // Same optional attachment rule as every submission: a missing file is logged and skipped.
        if (!TextUtils.isEmpty(filePath)) {
            try {
                params.put("file", new File(filePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        AsyncHttpClient client = NetworkUtils.getHttpClient();
        client.post("http://www.oa-server.example/oa" + getString(R.string.shenpi_feiyong),
                params, new AsyncHttpResponseHandler() {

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
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {

                        try {
                            String response = new String(responseBody, "UTF-8");
                            if (TextUtils.isEmpty(response)) {
                                ToastUtils.showToast(
                                        getApplicationContext(),
                                        "提交失败！");
                                return;
                            }

                            JSONObject obj = new JSONObject(response);
                            String result = obj.getString("result");
                            // Any other result shows the server's msg text, and the screen stays
                            // open so the user can retry.
                            if ("ok".equals(result)) {
                                ToastUtils.showToast(getApplicationContext(),
                                        "审批成功！");
                                setResult(RESULT_OK);
                                exitActivity();
                            } else {
                                String msg = obj.getString("msg");
                                ToastUtils.showToast(getApplicationContext(),
                                        "" + msg);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(getApplicationContext(),
                                    "提交失败！");
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {

                        ToastUtils.showToast(getApplicationContext(),
                                "提交失败！" + statusCode);

                    }
                });

    }

    /**
     * Validates the opinion, then shows the inflated choice layout and, when the dialog is
     * confirmed, runs the branch stored in choice.
     */
    private void showAgreeDialog() {
        String suggestion = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(suggestion)) {
            ToastUtils.showToast(getApplicationContext(), "审批意见不能为空！");
            return;
        }
        // Reset so a selection from an earlier dialog does not carry over; if the selection is
        // never changed, confirming transfers.
        choice = 1;
        View v = LayoutInflater.from(context).inflate(
                R.layout.shenpi_tongyi_dialog, null);
        rbAgree = (RadioButton) v.findViewById(R.id.rb_tongyi);
        rbTransfer = (RadioButton) v.findViewById(R.id.rb_zhuanjiao);
        rgFunction = (RadioGroup) v.findViewById(R.id.rg_funtion);
        // The listener runs only when the checked button changes, so choice keeps its reset value
        // of 1 until the user picks another option.
        rgFunction.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_tongyi:
                        choice = 0;
                        break;
                    case R.id.rb_zhuanjiao:
                        choice = 1;
                        break;
                    default:
                        break;
                }
            }
        });

        MyDialog dialog = new MyDialog(context, "请选择", v,
                new MyDialog.MyDialogListener() {

                    @Override
                    public void onClickListener() {
                        // 0 posts PassEnd at once; 1 first opens the contact picker, and the post
                        // happens later in onActivityResult.
                        switch (choice) {
                            case 0:
                                submitPassEnd();
                                break;
                            case 1:
                                submitPassTo();
                                break;
                            default:
                                break;

                        }
                    }
                });
        dialog.show();
    }

    @Override
    public void exitActivity() {
        deleteAttachment();
        super.exitActivity();
    }

    private void deleteAttachment() {
        // Deletes only when a path was recorded and the file still exists; otherwise nothing
        // happens.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Starts the contact picker with request code 101; submitPassToApprover sends the PassTo
     * request once a non-empty user name comes back.
     */
    protected void submitPassTo() {
        Intent intent = new Intent(context,
                ShenQingShenPiSelectContactsActivity.class);
        startActivityForResult(intent, 101);
    }

    /**
     * Posts a PassEnd action that ends approval with the current opinion. The emptiness check was
     * made in showAgreeDialog, and success is a "result" of "ok".
     */
    protected void submitPassEnd() {
        String suggestion = contentEdit.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.put("action", "PassEnd");
        params.put("login", BaseApplication.getInstance().getLoginName());
        params.put("appId", listVo.getAppId());
        params.put("offer", suggestion);
        if (!TextUtils.isEmpty(filePath)) {
            try {
                params.put("file", new File(filePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        AsyncHttpClient client = NetworkUtils.getHttpClient();
        client.post("http://www.oa-server.example/oa" + getString(R.string.shenpi_feiyong),
                params, new AsyncHttpResponseHandler() {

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
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {

                        try {
                            String response = new String(responseBody, "UTF-8");
                            if (TextUtils.isEmpty(response)) {
                                ToastUtils.showToast(
                                        getApplicationContext(),
                                        "提交失败！");
                                return;
                            }

                            JSONObject obj = new JSONObject(response);
                            String result = obj.getString("result");
                            if ("ok".equals(result)) {
                                ToastUtils.showToast(getApplicationContext(),
                                        "审批成功！");
                                setResult(RESULT_OK);
                                exitActivity();
                            } else {
                                String msg = obj.getString("msg");
                                ToastUtils.showToast(getApplicationContext(),
                                        "" + msg);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(getApplicationContext(),
                                    "提交失败！");
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {

                        ToastUtils.showToast(getApplicationContext(),
                                "提交失败！" + statusCode);

                    }
                });
    }

    @Override
    protected void initLogic() {
        Intent intent = getIntent();
        listVo = (ShenPiFeiYongListVo) intent.getSerializableExtra("data");
        // Without a record nothing is filled in and no detail request is made.
        if (null == listVo) {
            ToastUtils.showToast(getApplicationContext(), "对象未找到！");
            return;
        }
        String gdlcmc = listVo.getGdlcmc();
        String lclx = listVo.getLclx();
        String liucheng;
        // An empty type, or the free-workflow label, means free workflow. Any other type is a
        // fixed workflow whose name goes into the workflow line of the title.
        if (TextUtils.isEmpty(lclx) || lclx.equals("自由流程")) {
            hasWorkflow = false;
            liucheng = "审批流程：自由流程" + "\n";
        } else {
            hasWorkflow = true;
            liucheng = "审批流程：" + gdlcmc + "\n";
        }
        String headUrl = listVo.getHead();
        // The avatar URL is the server base plus the relative path from the record; with no path,
        // the view keeps its layout image.
        if (!TextUtils.isEmpty(headUrl)) {
            ImageLoader.getInstance().displayImage(
                    "http://www.oa-server.example/oa" + headUrl, avatarImage,
                    avatarOptions);
        }
        String state = listVo.getState();

        // The opinion input and action buttons appear only for the state "untreated". Any other
        // state, including null, hides them and leaves the screen read-only.
        if ("untreated".equals(state)) {
            contentsLayout.setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.VISIBLE);
        } else {
            contentsLayout.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.GONE);
        }

        // Concatenating with "" turns a null value into the text "null" rather than throwing.
        nameText.setText("" + listVo.getProposerName());
        deptText.setText("" + listVo.getDept());
        dateText.setText("" + listVo.getSendTime());
        typeText.setText("费用审批");
        // The company code comes from the intent extra "gsmc", separate from the record.
        String companyName = getIntent().getStringExtra("gsmc");
        companyName = getCompanyName(companyName);
        // With no company, the title shows the workflow line and then the title. With a company,
        // it shows the company line and the title but not the workflow line. For example, the code
        // "abc" is not in the map, so the company line reads abc.
        if (TextUtils.isEmpty(companyName)) {
            titleText.setText(liucheng + "标题：" + listVo.getTitle());

        } else {
            titleText.setText("公司名称：" + companyName + "\n" + "标题："
                    + listVo.getTitle());
        }
        // The reason row is hidden, and the list headers are set for the content and amount
        // columns of the fee lines.
        reasonText.setVisibility(View.GONE);
        leftText.setText("内容");
        rightText.setText("金额");

        loadFeeDetail();

    }

    // Maps a company code to its display name; unknown codes are returned unchanged
    private String getCompanyName(String gsmc) {
        // Null or empty input returns an empty string, which initLogic treats as no company.
        if (TextUtils.isEmpty(gsmc)) return "";
        String companyName = gsmc;
        switch (gsmc) {
            case "yyjt":
                companyName = "示例控股总部";
                break;
            case "jkyy":
                companyName = "样本商贸行";
                break;
            default:
                break;
        }
        return companyName;
    }

    /**
     * Requests the fee lines and approval history for the record's appId through requestData, with
     * FeiYongDetailParser turning the response into a FeiYongItemShowVo. The call passes true and
     * a loading message, and every branch of the callback dismisses the progress dialog.
     */
    private void loadFeeDetail() {
        RequestParams params = new RequestParams();
        params.put("action", "GetSingleDetail");
        params.put("appId", listVo.getAppId());

        RequestVo requestVo = new RequestVo(
                getString(R.string.shenqing_feiyong), params,
                new FeiYongDetailParser());

        requestData(requestVo, new DataCallback() {

            @Override
            public void processData(Object object, int errorCode) {

                // A null object passes the cast and is skipped in the success branch.
                handleFeeDetail((FeiYongItemShowVo) object, errorCode);
            }

            public void handleFeeDetail(FeiYongItemShowVo object,
                                        int errorCode) {

                // Codes: -4 reports an unregistered phone, 1 and -3 fill the lists, -2 reports a
                // load failure, and any other code only closes the dialog.
                switch (errorCode) {
                    case -4:
                        ToastUtils.showToast(getApplicationContext(),
                                "您的手机未注册");
                        dismissProgressDialog();
                        break;
                    // -3 is shown like a successful result
                    case -3:
                    case 1:

                        if (null != object) {
                            // Replaces the send time set in initLogic with the time from the
                            // detail response.
                            dateText.setText("" + object.getTime());
                            // The detail adapter is rebuilt for every result.
                            detailAdapter = new FeiYongDetailAdapter(context,
                                    object.getDetailInfo());
                            contentList.setAdapter(detailAdapter);
                            // The state adapter is created once in mode 1 and afterwards only
                            // given new states, so a repeated load keeps the same adapter.
                            if (null == stateAdapter) {
                                stateAdapter = new ApprovalStateAdapter(context,
                                        object.getAprlInfo().getStateInfo());
                                stateAdapter.setMode(1);
                                stateList.setAdapter(stateAdapter);
                            } else {
                                stateAdapter.setStates(object.getAprlInfo()
                                        .getStateInfo());
                            }
                        }
                        dismissProgressDialog();
                        break;
                    case -2:
                        ToastUtils.showToast(getApplicationContext(),
                                "获取数据失败！");
                        dismissProgressDialog();
                        break;
                    default:
                        dismissProgressDialog();
                        break;
                }

            }

        }, true, "正在加载数据...");

    }

    @Override
    protected void loadData() {
        // Registers this activity as the click handler for the signature, agree and reject views,
        // which onClick tells apart by id.
        signText.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        avatarImage = (ImageView) findViewById(R.id.iv_avatar);
        nameText = (TextView) findViewById(R.id.tv_name);
        deptText = (TextView) findViewById(R.id.tv_bm);
        dateText = (TextView) findViewById(R.id.date_tv);

        typeText = (TextView) findViewById(R.id.tv_shenpi_type);
        titleText = (TextView) findViewById(R.id.tv_qingjia_shijian);
        reasonText = (TextView) findViewById(R.id.tv_liyou);
        leftText = (TextView) findViewById(R.id.tv_left);
        rightText = (TextView) findViewById(R.id.tv_right);

        contentList = (ExpandListView) findViewById(R.id.listview_content);

        contentEdit = (EditText) findViewById(R.id.content_et);
        attachImage = (ImageView) findViewById(R.id.image);

        signText = (TextView) findViewById(R.id.btn_qianziyijian);

        buttonsLayout = (LinearLayout) findViewById(R.id.ll_btns);
        agreeButton = (Button) findViewById(R.id.btn_tongyi);
        rejectButton = (Button) findViewById(R.id.btn_bohui);

        stateList = (ExpandListView) findViewById(R.id.listview);
        contentsLayout = (LinearLayout) findViewById(R.id.ll_contents);
    }

    @Override
    protected void initViews() {
        // Sets the layout and builds both image option sets, which initLogic and onActivityResult
        // use later.
        setContentView(R.layout.shenpi_feiyong_show_layout);

        // Both sets show the same placeholder for loading, an empty URI and failure, cache in
        // memory and on disk, and follow EXIF orientation. They decode to RGB_565, which uses two
        // bytes per pixel instead of four and drops alpha.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.noteice_icon)
                .showImageForEmptyUri(R.drawable.noteice_icon)
                .showImageOnFail(R.drawable.noteice_icon).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();// 构建完成

        // Same as imageOptions, but draws the avatar with rounded corners of radius 50.
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.noteice_icon)
                .showImageForEmptyUri(R.drawable.noteice_icon)
                .showImageOnFail(R.drawable.noteice_icon).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(50))
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();// 构建完成
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 100:
                if (data == null) {
                    return;
                }
                // Request 100 stores the image path from the drawing screen; the preview, a local
                // file URI, is shown only when the path is non-empty.
                filePath = data.getStringExtra("path");
                if (!TextUtils.isEmpty(filePath)) {
                    ImageLoader.getInstance().displayImage("file:///" + filePath,
                            attachImage, imageOptions);
                    attachImage.setVisibility(View.VISIBLE);
                }
                break;
            case 101:
                if (data == null) {
                    return;
                }
                // Request 101 silently drops a missing or empty user name; otherwise PassTo is
                // sent at once.
                toApproverName = data.getStringExtra("username");
                if (TextUtils.isEmpty(toApproverName)) {
                    return;
                }
                submitPassToApprover();
                break;
            default:
                break;
        }
    }

    /**
     * Posts a PassTo action that forwards the request to the picked user, with toApproverName sent
     * as toApproverId. The opinion is reread here, after the return from the picker, and success
     * is a "result" of "ok".
     */
    private void submitPassToApprover() {
        String suggestion = contentEdit.getText().toString().trim();
        RequestParams params = new RequestParams();
        params.put("action", "PassTo");
        params.put("login", BaseApplication.getInstance().getLoginName());
        params.put("appId", listVo.getAppId());
        params.put("offer", suggestion);
        params.put("toApproverId", toApproverName);
        if (!TextUtils.isEmpty(filePath)) {
            try {
                params.put("file", new File(filePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        AsyncHttpClient client = NetworkUtils.getHttpClient();
        client.post("http://www.oa-server.example/oa" + getString(R.string.shenpi_feiyong),
                params, new AsyncHttpResponseHandler() {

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
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {

                        try {
                            String response = new String(responseBody, "UTF-8");
                            if (TextUtils.isEmpty(response)) {
                                ToastUtils.showToast(
                                        getApplicationContext(),
                                        "提交失败！");
                                return;
                            }

                            JSONObject obj = new JSONObject(response);
                            String result = obj.getString("result");
                            // A successful transfer closes the screen with RESULT_OK like the
                            // other actions; any other result leaves it open and shows the
                            // server's msg text.
                            if ("ok".equals(result)) {
                                ToastUtils.showToast(getApplicationContext(),
                                        "审批成功！");
                                setResult(RESULT_OK);
                                exitActivity();
                            } else {
                                String msg = obj.getString("msg");
                                ToastUtils.showToast(getApplicationContext(),
                                        "" + msg);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(getApplicationContext(),
                                    "提交失败！");
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {

                        ToastUtils.showToast(getApplicationContext(),
                                "提交失败！" + statusCode);

                    }
                });
    }
}

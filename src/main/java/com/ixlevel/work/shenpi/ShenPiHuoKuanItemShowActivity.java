/*
 * Shows one payment approval request and lets the current user sign, approve, forward or reject
 * it. initViews sets the layout and image options, initListeners binds the views, loadData wires
 * the three buttons, and initLogic fills the header from the serialized item passed in the intent,
 * then loadDetail fetches the line items and approval history. The agree button branches on
 * hasFlow: fixed flows post at once, while free flows ask whether to finish or to forward, and
 * forwarding first picks a contact through an activity result. Every submit shares the opinion
 * text and imagePath, and on success sets RESULT_OK and leaves through exitActivity, which deletes
 * the signature file.
 */
package com.ixlevel.work.shenpi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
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
import com.ixlevel.work.shenpi.domain.ShenPiHuoKuanListVo;
import com.ixlevel.work.shenqing.ShenQingShenPiSelectContactsActivity;
import com.ixlevel.work.shenqing.parser.HuoKuanDetailRequest;
import com.ixlevel.work.shenqing.adapter.ApprovalStateAdapter;
import com.ixlevel.work.shenqing.adapter.HuoKuanDetailAdapter;
import com.ixlevel.work.shenqing.domain.HuoKuanItemShowVo;
import com.ixlevel.work.shenqing.domain.HuoKuanVo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 货款审批详情页
 */
public class ShenPiHuoKuanItemShowActivity extends BaseActivity {

    //头像
    private ImageView avatarView;
    //发送人姓名
    private TextView nameView;
    //发送人部门
    private TextView deptView;
    //请求日期
    private TextView dateView;
    //审批类型
    private TextView typeView;
    //审批流程、公司名称及标题
    private TextView contentView;
    //总金额
    private TextView amountView;
    //备注
    private TextView remarkView;
    //货款明细列表
    private ExpandListView contentListView;
    /**
     * Built anew on each detail load from the returned line items.
     */
    private HuoKuanDetailAdapter detailAdapter;
    //批准状态列表
    private ExpandListView listView;
    /**
     * Lists the approval steps from the detail response and is set to mode 2 before it is
     * attached.
     */
    private ApprovalStateAdapter stateAdapter;
    //审批意见
    private EditText contentEdit;
    //图片框
    private ImageView imageView;
    //签字意见按钮
    private TextView submitButton;
    //按钮布局
    private LinearLayout buttonsLayout;
    /**
     * Holds the opinion input area; it is shown together with buttonsLayout only while the item
     * state is untreated.
     */
    private LinearLayout contentsLayout;
    //同意，驳回按钮
    private Button agreeButton;
    private Button rejectButton;
    /**
     * Item read from the data extra in initLogic; its app id keys every request here, so the load
     * and submit methods assume it is not null.
     */
    private ShenPiHuoKuanListVo itemVo;

    /**
     * Built in initViews and used for the signature preview loaded from a local path.
     */
    private DisplayImageOptions displayOptions;//签名图片显示配置
    private DisplayImageOptions roundedOptions;//头像圆角图片显示配置
    /**
     * Local path of the signature returned by the paint screen; when set, it is attached as file
     * to every submit, counts as unsaved input on back, and its file is deleted on exit.
     */
    private String imagePath;
    /**
     * Request code for the signature painter, whose result carries the image path.
     */
    private static final int CANCEL_IMAGE_CODE = 100;
    /**
     * Request code for the contact picker that runs before a forward submit.
     */
    private static final int REQUEST_CONTACT_CODE = 101;
    /**
     * Holds the username returned by the contact picker, sent as toApproverId in submitPassTo.
     */
    private String approverName;//转交人id
    /**
     * Set in initLogic to true when the flow type is present and is not the free flow, which makes
     * the agree button submit directly.
     */
    private boolean hasFlow = false;//是否为固定审批流程
    /**
     * 通知转交方式（0：通知同意 1：通知转交）
     */
    private int passType = 1;//默认转交
    /**
     * Runs when the pass dialog is confirmed: passType 0 finishes the approval, 1 opens the
     * contact picker to forward, and any other value does nothing.
     */
    private MyDialog.MyDialogListener myDialogListener = new MyDialog.MyDialogListener() {
        @Override
        public void onClickListener() {
            switch (passType) {
                case 0:
                    submitPassEnd();
                    break;
                case 1:
                    selectNextApprover();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Dispatches the three buttons wired in loadData.
        switch (v.getId()) {
            case R.id.btn_qianziyijian:
                //调用手写签名画板
                DisplayMetrics dm = new DisplayMetrics();
                // Width and half the height of the screen go into static fields of
                // ShenPiShowActivity before the painter starts; a 1080 by 1920 display gives 1080
                // by 960.
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                ShenPiShowActivity.screenWidth = dm.widthPixels;
                ShenPiShowActivity.screenHeight = dm.heightPixels / 2;
                Intent paintIntent = new Intent(context, ShenPiPaintActivity.class);
                // The drawn image path returns through onActivityResult under CANCEL_IMAGE_CODE.
                startActivityForResult(paintIntent, CANCEL_IMAGE_CODE);
                break;
            case R.id.btn_tongyi:
                // Fixed flows skip the choice dialog and post the gdlc pass action at once.
                if (hasFlow) {
                    submitGdlcPass();
                } else {
                    showPassDialog();
                }
                break;
            case R.id.btn_bohui:
                confirmReject();
                break;
        }
    }

    /**
     * Posts the fixed-flow pass with the opinion, the gdlc id and, if present, the signature file;
     * an empty opinion stops it with a toast before any request.
     */
    private void submitGdlcPass() {
        String suggestion = contentEdit.getText().toString().trim();

        if (TextUtils.isEmpty(suggestion)) {
            ToastUtils.show(getApplicationContext(), "审批意见不能为空！");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("action", "goods_fees_gdlc_pass");
        // This action sends the login as msid and the app id as sqId, while the other submits use
        // login and appId.
        params.put("msid", BaseApplication.getInstance().getLoginName());
        params.put("sqId", itemVo.getAppId());
        params.put("offer", suggestion);
        params.put("gdlcId", itemVo.getGdlcId());

        // A missing file is only logged, so the request still goes out without the signature.
        if (!TextUtils.isEmpty(imagePath)) {
            try {
                params.put("file", new File(imagePath));
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
        }

        // Posts to the path from the shenqing_shenpi string, while reject, pass end and forward
        // use the shenpi_huokuan path.
        NetworkUtils.getClient().post("http://www.oa-server.example/oa" + getString(R.string.shenqing_shenpi), params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog opens here and closes in onFinish, which the handler calls
                // after either success or failure.
                showProgressDialog("正在提交数据...");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is decoded as UTF-8; an empty body, unparsable JSON or a missing
                    // result key all end in the generic failure toast.
                    String jsonStr = new String(responseBody, "UTF-8");
                    if (TextUtils.isEmpty(jsonStr)) {
                        ToastUtils.show(getApplicationContext(), "提交失败！");
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String statusCode1 = jsonObject.getString("result");
                    // Success here is the result value success; the other three submits compare
                    // against ok.
                    if ("success".equals(statusCode1)) {
                        ToastUtils.show(getApplicationContext(), "审批成功！");
                        setResult(RESULT_OK);
                        exitActivity();
                    } else {
                        // getString throws if msg is absent, which lands in the catch and shows
                        // the failure toast instead.
                        String msg = jsonObject.getString("msg");
                        ToastUtils.show(getApplicationContext(), "" + msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(getApplicationContext(), "提交失败！");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP errors append the status code to the failure text, so a 500
                // reply shows the message followed by 500.
                ToastUtils.show(getApplicationContext(), "提交失败！" + statusCode);
            }
        });
    }

    @Override
    public void onBackPressed() {
        String suggestion = contentEdit.getText().toString().trim();
        // Any non-empty opinion or a signature path counts as unsaved input; only when both are
        // empty does back leave without asking.
        boolean isEdit = TextUtils.isEmpty(suggestion) && TextUtils.isEmpty(imagePath) ? false : true;
        if (isEdit) {
            createMessageDialog("提示", "您填写的数据还未提交，确定退出吗?", new MyDialog.MyDialogListener() {
                @Override
                public void onClickListener() {
                    // Confirming leaves through exitActivity, which also deletes the signature
                    // file.
                    exitActivity();
                }
            }).show();
        } else {
            exitActivity();
        }
    }

    /**
     * 确定驳回
     */
    private void confirmReject() {
        // An empty opinion blocks the reject before the confirmation dialog is shown.
        String suggestion = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(suggestion)) {
            ToastUtils.show(getApplicationContext(), "审批意见不能为空！");
            return;
        }
        // MyDialog takes a content view, so the question is built as a plain TextView at text size
        // 20.
        TextView textview = new TextView(context);
        textview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textview.setText("确定驳回吗？");
        textview.setTextSize(20);

        MyDialog dialog = new MyDialog(context, "提示", textview, new MyDialog.MyDialogListener() {
            @Override
            public void onClickListener() {
                // The reject request is sent only after the user confirms.
                submitReject();
            }
        });

        dialog.show();
    }

    /**
     * 提交驳回
     */
    protected void submitReject() {
        // Reads the opinion again at send time; confirmReject already checked that it is not
        // empty.
        String suggestion = contentEdit.getText().toString().trim();

        RequestParams params = new RequestParams();
        // Reject sends the text as objection rather than offer.
        params.put("action", "Reject");
        params.put("login", BaseApplication.getInstance().getLoginName());
        params.put("appId", itemVo.getAppId());
        params.put("objection", suggestion);
        if (!TextUtils.isEmpty(imagePath)) {
            try {
                params.put("file", new File(imagePath));
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
        }

        NetworkUtils.getClient().post("http://www.oa-server.example/oa" + getString(R.string.shenpi_huokuan), params, new AsyncHttpResponseHandler() {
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
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String jsonStr = new String(responseBody, "UTF-8");
                    if (TextUtils.isEmpty(jsonStr)) {
                        ToastUtils.show(getApplicationContext(), "提交失败！");
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String statusCode1 = jsonObject.getString("result");
                    // Any result other than ok shows the server's msg and keeps the screen open so
                    // the user can retry.
                    if ("ok".equals(statusCode1)) {
                        ToastUtils.show(getApplicationContext(), "审批成功！");
                        setResult(RESULT_OK);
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
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.show(getApplicationContext(), "提交失败！" + statusCode);
            }
        });
    }


    private void showPassDialog() {
        // Validates the opinion, then offers agree or forward; passType is reset to 1 each time,
        // so forwarding runs unless the agree radio is picked.
        String s = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(s)) {
            ToastUtils.show(getApplicationContext(), "审批意见不能为空！");
            return;
        }
        passType = 1;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent because it becomes the body of MyDialog.
        View view = inflater.inflate(R.layout.shenpi_tongyi_dialog, null);
        agreeRadio = (RadioButton) view.findViewById(R.id.rb_tongyi);
        transferRadio = (RadioButton) view.findViewById(R.id.rb_zhuanjiao);
        radioGroup = (RadioGroup) view.findViewById(R.id.rg_funtion);
        // The listener only records the choice; the action runs later when the dialog's confirm
        // triggers myDialogListener.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_tongyi:
                        passType = 0;
                        break;
                    case R.id.rb_zhuanjiao:
                        passType = 1;
                        break;
                }
            }
        });
        MyDialog passDialog = new MyDialog(context, "请选择", view, myDialogListener);
        passDialog.show();
    }

    /**
     * Views from the most recent pass dialog, reassigned each time showPassDialog runs.
     */
    private RadioGroup radioGroup;
    private RadioButton agreeRadio, transferRadio;


    /**
     * 提交通过
     */
    protected void submitPassEnd() {
        // Finishes a free-flow approval; it is reached only through the pass dialog with passType
        // 0, after showPassDialog checked the opinion.
        String suggestion = contentEdit.getText().toString().trim();

        RequestParams params = new RequestParams();
        // PassEnd posts to the same path as Reject and PassTo and differs only in action and
        // fields.
        params.put("action", "PassEnd");
        params.put("login", BaseApplication.getInstance().getLoginName());
        params.put("appId", itemVo.getAppId());
        params.put("offer", suggestion);
        if (!TextUtils.isEmpty(imagePath)) {
            try {
                params.put("file", new File(imagePath));
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
        }

        NetworkUtils.getClient().post("http://www.oa-server.example/oa" + getString(R.string.shenpi_huokuan), params, new AsyncHttpResponseHandler() {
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
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String jsonStr = new String(responseBody, "UTF-8");
                    if (TextUtils.isEmpty(jsonStr)) {
                        ToastUtils.show(getApplicationContext(), "提交失败！");
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String statusCode1 = jsonObject.getString("result");
                    if ("ok".equals(statusCode1)) {
                        ToastUtils.show(getApplicationContext(), "审批成功！");
                        setResult(RESULT_OK);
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
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.show(getApplicationContext(), "提交失败！" + statusCode);
            }
        });
    }

    @Override
    public void exitActivity() {
        // Deleting before the base exit means every exit here, both after a successful submit and
        // from back, removes the signature file.
        deleteImageFile();

        super.exitActivity();
    }

    /**
     * 删除添加的图片文件
     */
    private void deleteImageFile() {
        // Does nothing when no signature was drawn or the file is already gone; the result of
        // delete is ignored.
        if (!TextUtils.isEmpty(imagePath)) {
            File file = new File(imagePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results from either screen are ignored, keeping any earlier signature or
        // approver.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CANCEL_IMAGE_CODE:
                if (data == null) {
                    return;
                }
                // A new result overwrites imagePath; an empty path still overwrites it but leaves
                // the preview as it was.
                imagePath = data.getStringExtra("path");
                if (!TextUtils.isEmpty(imagePath)) {
                    ImageLoader.getInstance().displayImage("file:///" + imagePath, imageView, displayOptions);
                    imageView.setVisibility(View.VISIBLE);
                }
                break;
            case REQUEST_CONTACT_CODE:
                if (data == null) {
                    return;
                }
                // Forwarding is sent right away once a non-empty username returns; an empty one
                // stops without a message.
                approverName = data.getStringExtra("username");
                if (TextUtils.isEmpty(approverName)) {
                    return;
                }
                submitPassTo();
                break;
        }
    }

    /**
     * 通知转交
     */
    private void submitPassTo() {
        String suggestion = contentEdit.getText().toString().trim();

        RequestParams params = new RequestParams();
        params.put("action", "PassTo");
        params.put("login", BaseApplication.getInstance().getLoginName());
        params.put("appId", itemVo.getAppId());
        params.put("offer", suggestion);
        // The chosen approver's username goes under toApproverId.
        params.put("toApproverId", approverName);
        if (!TextUtils.isEmpty(imagePath)) {
            try {
                params.put("file", new File(imagePath));
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
        }

        NetworkUtils.getClient().post("http://www.oa-server.example/oa" + getString(R.string.shenpi_huokuan), params, new AsyncHttpResponseHandler() {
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
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String jsonStr = new String(responseBody, "UTF-8");
                    if (TextUtils.isEmpty(jsonStr)) {
                        ToastUtils.show(getApplicationContext(), "提交失败！");
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    String statusCode1 = jsonObject.getString("result");
                    if ("ok".equals(statusCode1)) {
                        ToastUtils.show(getApplicationContext(), "审批成功！");
                        setResult(RESULT_OK);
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
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtils.show(getApplicationContext(), "提交失败！" + statusCode);
            }
        });
    }

    /**
     * 转交
     */
    protected void selectNextApprover() {
        // The picked contact returns in onActivityResult under REQUEST_CONTACT_CODE, which then
        // calls submitPassTo.
        Intent intent = new Intent(context, ShenQingShenPiSelectContactsActivity.class);
        startActivityForResult(intent, REQUEST_CONTACT_CODE);
    }

    @Override
    protected void initLogic() {
        // Without the data extra a toast is shown and nothing is filled or loaded, so hasFlow
        // stays false.
        itemVo = (ShenPiHuoKuanListVo) getIntent().getSerializableExtra("data");
        if (itemVo == null) {
            ToastUtils.show(getApplicationContext(), "对象未找到！");
            return;
        }

        String gdlcmc = itemVo.getGdlcmc();
        String lclx = itemVo.getLclx();

        String str;
        // Any non-empty flow type other than the free-flow label marks a fixed flow and shows its
        // flow name; an empty type or the free label shows the free-flow line.
        if (!TextUtils.isEmpty(lclx) && (!lclx.equals("自由流程"))) {
            hasFlow = true;
            str = "审批流程：" + gdlcmc + "<br/>";
        } else {
            hasFlow = false;
            str = "审批流程：自由流程<br/>";
        }

        String head = itemVo.getHead();
        if (!TextUtils.isEmpty(head)) {
            // The avatar path is appended to the server base address; with no head the view keeps
            // its layout image.
            ImageLoader.getInstance().displayImage("http://www.oa-server.example/oa" + head, avatarView, roundedOptions);
        }
        // Concatenating with an empty string turns a null value into the text null rather than
        // throwing.
        nameView.setText("" + itemVo.getProposerName());
        deptView.setText("" + itemVo.getDept());
        dateView.setText("" + itemVo.getSendTime());
        typeView.setText("货款审批");
        // The company code is mapped to a display name; with none, the company line is left out of
        // the HTML.
        String gsmc = getCompanyName(itemVo.getGsmc());
        if (TextUtils.isEmpty(gsmc)) {
            // Html.fromHtml renders the br tags as line breaks between flow, company and title.
            contentView.setText(Html.fromHtml(str + "标题：" + itemVo.getTitle()));
        } else {
            contentView.setText(Html.fromHtml(str + "公司名称：" + gsmc + "<br/>标题：" + itemVo.getTitle()));
        }

        String bz = itemVo.getRemark();
        // A missing remark shows only the label.
        if (TextUtils.isEmpty(bz)) {
            bz = "";
        }
        remarkView.setText(Html.fromHtml("备注：" + bz));

        remarkView.setVisibility(View.VISIBLE);

        amountView.setText("总金额：" + itemVo.getTotalAmount());

        // Only untreated items show the opinion area and action buttons; any other state is read
        // only.
        if ("untreated".equals(itemVo.getState())) {
            contentsLayout.setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.VISIBLE);
        } else {
            contentsLayout.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.GONE);
        }

        // Details load in every state, so handled items still show line items and history.
        loadDetail();
    }

    /**
     * Returns an empty string for null or empty input, a display name for the two known codes, and
     * any other code unchanged.
     */
    private String getCompanyName(String gsmc) {
        if (TextUtils.isEmpty(gsmc)) {
            return "";
        }
        switch (gsmc) {
            case "jkyy":
                gsmc = "乙方示例单位";
                break;
            case "yyjt":
                gsmc = "甲方示例单位";
                break;
        }
        return gsmc;
    }

    /**
     * 加载详情数据
     */
    private void loadDetail() {
        // requestData gets the shenqing_huokuan path, the action and app id, and a
        // HuoKuanDetailRequest; the callback receives the result with a code.
        RequestParams params = new RequestParams();
        params.put("action", "GetSingleDetail");
        params.put("appId", itemVo.getAppId());
        requestData(new RequestVo(getString(R.string.shenqing_huokuan), params, new HuoKuanDetailRequest()), new DataCallback() {
            @Override
            public void processData(Object object, int resultCode) {
                // The cast assumes the result is a HuoKuanItemShowVo or null.
                handleDetailResult((HuoKuanItemShowVo) object, resultCode);
            }

            public void handleDetailResult(HuoKuanItemShowVo vo, int resultCode) {
                switch (resultCode) {
                    // Codes 1 and -3 both fill the lists when a vo is present; -2 and -4 show an
                    // error, and every branch dismisses the progress dialog opened for the
                    // request.
                    case 1:
                    case -3:
                        if (vo != null) {
                            List<HuoKuanVo> list = vo.getDetailInfo();
                            detailAdapter = new HuoKuanDetailAdapter(context, list);
                            contentListView.setAdapter(detailAdapter);

                            // Assumes a non-null vo carries approval info; a null one throws here.
                            stateAdapter = new ApprovalStateAdapter(context, vo.getAprlInfo().getStateInfo());
                            stateAdapter.setMode(2);
                            listView.setAdapter(stateAdapter);
                        }

                        dismissProgressDialog();
                        break;
                    case -2:
                        ToastUtils.show(getApplicationContext(), "获取数据失败！");
                        dismissProgressDialog();
                        break;
                    case -4:
                        ToastUtils.show(getApplicationContext(), "手机没有注册！");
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
        // Wires the three action buttons to onClick; the views must already be bound by
        // initListeners or this throws.
        submitButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // Binds the layout's views to fields; the layout must already be set by initViews.
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        nameView = (TextView) findViewById(R.id.tv_name);
        deptView = (TextView) findViewById(R.id.tv_bm);
        dateView = (TextView) findViewById(R.id.date_tv);
        typeView = (TextView) findViewById(R.id.tv_shenpi_type);
        contentView = (TextView) findViewById(R.id.tv_qingjia_shijian);
        amountView = (TextView) findViewById(R.id.tv_liyou);
        remarkView = (TextView) findViewById(R.id.tv_bz);
        // contentListView holds the line items and listView the approval steps.
        contentListView = (ExpandListView) findViewById(R.id.listview_content);
        contentEdit = (EditText) findViewById(R.id.content_et);
        imageView = (ImageView) findViewById(R.id.image);
        submitButton = (TextView) findViewById(R.id.btn_qianziyijian);
        buttonsLayout = (LinearLayout) findViewById(R.id.ll_btns);
        agreeButton = (Button) findViewById(R.id.btn_tongyi);
        rejectButton = (Button) findViewById(R.id.btn_bohui);
        listView = (ExpandListView) findViewById(R.id.listview);
        contentsLayout = (LinearLayout) findViewById(R.id.ll_contents);
    }

    @Override
    protected void initViews() {
        // Sets the layout, then builds two image option sets that differ only in the rounded
        // displayer used for the avatar.
        setContentView(R.layout.shenpi_huokuan_item_show_layout);
        // Signature preview options: the placeholder icon while loading, for an empty uri and on
        // failure, memory and disk caching, and RGB_565 to halve bitmap memory.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.noteice_icon)
                .showImageForEmptyUri(R.drawable.noteice_icon)
                .showImageOnFail(R.drawable.noteice_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Same settings as displayOptions plus a 50 pixel corner radius for the avatar.
        roundedOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.noteice_icon)
                .showImageForEmptyUri(R.drawable.noteice_icon)
                .showImageOnFail(R.drawable.noteice_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(50))//圆角
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

}

/*
 * Shows one price application. It reads the list entry passed in the launching intent and labels
 * its approval process. It then fetches the full detail from the server by the entry's appId and
 * fills the header, line items and approval-state list. The view fields must be bound by
 * initListeners, and imageOptions built by initViews, before initLogic runs, because initLogic
 * writes to processLabel and the request callback draws into every field. showInfo keeps the last
 * fetched detail so that a rejected application can be handed, with its list entry, to
 * JiaGeAddActivity for editing.
 */
package com.ixlevel.work.shenqing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.ExpandListView;
import com.ixlevel.work.shenqing.parser.JiaGeDetailParser;
import com.ixlevel.work.shenqing.adapter.ApprovalStateAdapter;
import com.ixlevel.work.shenqing.adapter.DetailAdapter;
import com.ixlevel.work.shenqing.domain.JiaGeListServerDataInfoVo;
import com.ixlevel.work.shenqing.domain.JiageShowInfo;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * @description: 查看价格申请单
 */

public class JiaGeShowActivity extends BaseActivity {

    private ImageView avatar;
    private TextView proposerName;
    private TextView deptName;
    private TextView timeText;
    private TextView processLabel;
    private TextView customerName;
    private TextView priceType;
    private TextView includeTax;
    private TextView gist;
    private TextView paymentMethod;
    private ExpandListView contentList;
    private Button sendButton;
    private ExpandListView stateList;
    private JiaGeListServerDataInfoVo.JiaGeListInfo listInfo;
    private DisplayImageOptions imageOptions;
    private ApprovalStateAdapter stateAdapter;
    private JiageShowInfo showInfo;
    /**
     * Comes from the "isxs" extra. When true, the avatar is taken from the list entry instead of
     * the current user, and a rejected application is never wired for editing.
     */
    private boolean isViewOnly = false;
    private boolean hasApprovalFlow = false;

    @Override
    public void onClick(View v) {
        // The button only gets this listener from showDetail when the state is rejected and the
        // screen is not view-only. This path opens the add screen in update mode with both the
        // list entry and the fetched detail, then closes this screen.
        if (v.getId() == R.id.btn_send) {
            Intent intent = new Intent(context, JiaGeAddActivity.class);
            intent.putExtra("update", true);
            intent.putExtra("data", listInfo);
            intent.putExtra("datas", showInfo);
            startActivity(intent);
            exitActivity();
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initLogic() {
        listInfo = (JiaGeListServerDataInfoVo.JiaGeListInfo) getIntent().getSerializableExtra("data");
        isViewOnly = getIntent().getBooleanExtra("isxs", false);
        // Without a list entry there is no id to request, so the screen reports it and closes. The
        // return keeps the label and request code below from dereferencing null.
        if (listInfo == null) {
            ToastUtils.showToast(getApplicationContext(), "对象未找到！");
            exitActivity();
            return;
        }
        String processName = listInfo.getGdlcmc();
        String processType = listInfo.getLclx();
        String newName;
        // Any non-empty type other than the free-flow value counts as a fixed process: a type X
        // with process name N gives "审批流程：N". An empty or null type, or the free-flow value
        // itself, always gives the free-flow label.
        if (!TextUtils.isEmpty(processType) && !processType.equals("自由流程")) {
            hasApprovalFlow = true;
            newName = "审批流程：" + processName;
        } else {
            hasApprovalFlow = false;
            newName = "审批流程：自由流程";
        }
        processLabel.setText(newName);
        loadDetail();
    }

    private void loadDetail() {
        RequestParams params = new RequestParams();
        // 服务方法
        params.put("action", "GetSingleDetail");
        //申请编号
        params.put("id", listInfo.appId);
        RequestVo requestVo = new RequestVo(getString(R.string.shenqing_jiage),
                params, new JiaGeDetailParser());
        // The request opens a progress dialog with the loading text, and every branch of the
        // callback closes it.
        requestData(requestVo, new DataCallback() {
            @Override
            public void processData(Object paramObject, int whichData) {
                handleResult((JiageShowInfo) paramObject, whichData);
            }

            public void handleResult(JiageShowInfo info, int whichData) {
                // Stored before the code is checked, so after a failure it may be null, and that
                // value is what onClick later forwards.
                showInfo = info;
                switch (whichData) {
                    // Codes 1 and -3 both render the detail when it is non-null, then leave the
                    // switch and dismiss the dialog.
                    case 1:
                    case -3:
                        if (info != null) {
                            showDetail(info);
                        }
                        break;
                    // -2 shows the failure toast and then falls through into default, which
                    // dismisses the dialog and returns. Any other code only dismisses.
                    case -2:
                        ToastUtils.showToast(getApplicationContext(), "获取数据失败！");
                    default:
                        dismissProgressDialog();
                        return;
                }
                dismissProgressDialog();
            }
        }, true, "正在加载数据...");
    }

    private void showDetail(JiageShowInfo info) {
        // 申请人
        proposerName.setText("" + info.getProposer());
        // 申请人部门
        deptName.setText("" + info.getProposerDept());
        // 头像
        String head;
        // In view-only mode the avatar path is the one carried by the list entry. Otherwise it is
        // the logged-in user's head path.
        if (isViewOnly) {
            head = listInfo.head;
        } else {
            head = BaseApplication.getInstance().loadCurrentUser().getF_Head();
        }
        // An empty or null path skips loading and leaves the layout's image. A non-empty relative
        // path is appended to a fixed server prefix.
        if (!TextUtils.isEmpty(head)) {
            ImageLoader.getInstance().displayImage("http://www.server.example/oa" + head, avatar, imageOptions);
        }
        // 申请时间
        timeText.setText("" + info.getTime());
        // 明细
        DetailAdapter detailAdapter = new DetailAdapter(context, info.getDetailInfo());
        contentList.setAdapter(detailAdapter);
        // 客户名称
        customerName.setText("" + info.getCustomer());
        // 价格类型
        priceType.setText("价格类型：" + info.getPriceType());
        // 是否含税
        includeTax.setText("是否含税：" + info.getIncludeTax());
        // 宗旨
        gist.setText(Html.fromHtml("" + info.getGist()));
        // 付款方式
        paymentMethod.setText(Html.fromHtml("付款方式：" + info.getPaymentMethod()));
        // 审批状态
        String processState = info.getAprlInfo().getProcessState();
        // Only a rejected state in editable mode wires the button and swaps its text for a prompt
        // to revise. In view-only mode it stays red and inert, showing the raw state. The other
        // known states only change the background, and an unknown state keeps the layout's
        // background while showing its text.
        if (processState.equals("拒绝")) {
            sendButton.setBackgroundResource(R.drawable.btn_red_style);
            if (!isViewOnly) {
                sendButton.setOnClickListener(this);
                processState = "已被驳回，请修改申请";
            }

        } else if (processState.equals("进行中")) {
            sendButton.setBackgroundResource(R.drawable.btn_shenpi_selector);
        } else if (processState.equals("批准")) {
            sendButton.setBackgroundResource(R.drawable.btn_lv_style);
        }
        sendButton.setText(processState);
        // 审批状态列表
        stateAdapter = new ApprovalStateAdapter(context,
                info.getAprlInfo().getStateInfo());
        stateList.setAdapter(stateAdapter);
    }

    @Override
    protected void initListeners() {
        // Despite its name, this method only binds views; every other method assumes these fields
        // are already set.
        avatar = (ImageView) findViewById(R.id.iv_avatar);
        proposerName = (TextView) findViewById(R.id.tv_name);
        deptName = (TextView) findViewById(R.id.tv_bm);
        timeText = (TextView) findViewById(R.id.date_tv);
        contentList = (ExpandListView) findViewById(R.id.listview_content);
        sendButton = (Button) findViewById(R.id.btn_send);
        stateList = (ExpandListView) findViewById(R.id.listview);
        customerName = (TextView) findViewById(R.id.tv_khmc);
        priceType = (TextView) findViewById(R.id.tv_jglx);
        includeTax = (TextView) findViewById(R.id.tv_hs);
        gist = (TextView) findViewById(R.id.tv_zz);
        paymentMethod = (TextView) findViewById(R.id.tv_fkfs);
        processLabel = (TextView) findViewById(R.id.tv_splc);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.shenqing_jiage_show_layout);
        // The same placeholder covers loading, empty and failed avatars. Images are cached in
        // memory and on disk and drawn with rounded corners of radius 50. RGB_565 uses 2 bytes per
        // pixel instead of the 4 used by ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.noteice_icon)
                .showImageForEmptyUri(R.drawable.noteice_icon)
                .showImageOnFail(R.drawable.noteice_icon).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(50))
                .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }
}

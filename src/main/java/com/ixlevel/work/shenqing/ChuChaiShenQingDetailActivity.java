/*
 * Shows one of the user's business-trip applications, passed as the "data" extra: proposer,
 * time, flow, the trip's fields and the approval steps (cc_approval_state_data). The state button
 * shows the overall state; a rejected trip makes it reopen the trip in EvectionAddActivity for
 * editing. An approved trip shows the check-in buttons, which open ChuChaiQianDaoActivity and
 * ChuChaiQianDaoListActivity with the same record.
 */
package com.ixlevel.work.shenqing;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.ExpandListView;
import com.ixlevel.work.shenqing.adapter.ApprovalStateAdapter;
import com.ixlevel.work.shenqing.domain.ChuChaiListVo;
import com.ixlevel.work.shenqing.domain.ShenQingProgressVo;
import com.ixlevel.work.shenqing.parser.ShenQingApprovalParser;
import com.loopj.android.http.RequestParams;

/**
 * 出差申请详情
 */
public class ChuChaiShenQingDetailActivity extends BaseActivity {
    private TextView nameView;
    private TextView deptView;
    private TextView dateView;
    private TextView flowView;
    private TextView contentView;
    private Button sendButton;
    private LinearLayout btnsLayout;
    private Button qianDaoButton;
    private Button qianDaoListButton;
    private ExpandListView listView;

    /**
     * The trip being shown, from the data extra. It is passed on unchanged to the edit and
     * check-in screens.
     */
    private ChuChaiListVo.DataBean item;
    /**
     * True when the flow type is set and is not the free flow; sent to the edit screen as isgdlc.
     */
    private boolean isGdlc = false;

    @Override
    protected void initViews() {
        setContentView(R.layout.sq_chuchai_detail_layout);
    }

    @Override
    protected void initListeners() {
        nameView = (TextView) findViewById(R.id.tv_name);
        deptView = (TextView) findViewById(R.id.tv_bm);
        dateView = (TextView) findViewById(R.id.date_tv);
        flowView = (TextView) findViewById(R.id.tv_splc);
        contentView = (TextView) findViewById(R.id.tv_msg);
        sendButton = (Button) findViewById(R.id.btn_send);
        btnsLayout = (LinearLayout) findViewById(R.id.ll_btns);
        qianDaoButton = (Button) findViewById(R.id.btn_qiandao);
        qianDaoListButton = (Button) findViewById(R.id.btn_qiandao_list);
        listView = (ExpandListView) findViewById(R.id.listview);
    }

    @Override
    protected void loadData() {
        // The check-in buttons get their listeners here, while the state button's listener is set
        // and cleared by showState.
        qianDaoButton.setOnClickListener(this);
        qianDaoListButton.setOnClickListener(this);
    }

    @Override
    protected void initLogic() {
        item = (ChuChaiListVo.DataBean) getIntent().getSerializableExtra("data");
        // Without a record there is nothing to show or request, so the screen closes before any
        // field is read.
        if (item == null) {
            ToastUtils.show(getApplicationContext(), "对象未找到！");
            exitActivity();
            return;
        }
        nameView.setText("" + item.getProposerName());
        deptView.setText(item.getDept() == null ? "" : item.getDept());
        dateView.setText("" + item.getSqsj());
        String lclx = item.getLclx();
        // Any non-empty flow type other than 自由流程 counts as a fixed flow and shows its name; an
        // empty type falls back to the free flow.
        if (!TextUtils.isEmpty(lclx) && !lclx.equals("自由流程")) {
            isGdlc = true;
            flowView.setText("审批流程：" + item.getGdlcmc());
        } else {
            isGdlc = false;
            flowView.setText("审批流程：自由流程");
        }
        contentView.setText("出差事由：" + item.getCcsy()
                + "\n出差路线：" + item.getZylx()
                + "\n出差地点：" + item.getCcdd()
                + "\n开始时间：" + item.getKssj()
                + "\n结束时间：" + item.getJssj()
                + "\n交通工具：" + item.getJtgj()
                + "\n是否公车：" + ("1".equals(item.getSfgc()) ? "是" : "否")
                + "\n是否住宿：" + ("1".equals(item.getSfzs()) ? "是" : "否"));
        // The row's own state shows first. loadApprovalState may replace it with the server's
        // processState once that arrives.
        showState(item.getState());
        loadApprovalState();
    }

    /**
     * 按审批状态设置状态按钮和签到按钮
     */
    private void showState(String state) {
        // A null state is treated as empty, so it takes the default style and an empty label.
        if (state == null) {
            state = "";
        }
        // The check-in buttons and the state button's listener are both reset first, so a later
        // call with a new state never keeps an earlier rejected or approved setting.
        btnsLayout.setVisibility(View.GONE);
        sendButton.setOnClickListener(null);
        if (state.equals("拒绝")) {
            sendButton.setBackgroundResource(R.drawable.btn_red_style);
            sendButton.setOnClickListener(this);
            // Only a rejected trip keeps a click listener, and its label becomes the prompt to
            // edit the application.
            state = "已被驳回，请修改申请";
        } else if (state.equals("批准")) {
            sendButton.setBackgroundResource(R.drawable.btn_lv_style);
            btnsLayout.setVisibility(View.VISIBLE);
        } else {
            sendButton.setBackgroundResource(R.drawable.btn_shenpi_selector);
        }
        sendButton.setText(state);
    }

    private void loadApprovalState() {
        RequestParams params = new RequestParams();
        params.put("action", "cc_approval_state_data");
        params.put("msid", BaseApplication.getInstance().getLoginName());
        // The trip id and its current approver pick out the steps to fetch.
        params.put("ccsqId", item.getCcsqId());
        params.put("sprId", item.getApprover());
        // The request shows a progress dialog, which the callback closes for every code.
        requestData(new RequestVo("/Platform/Mobile/Application_Approval.ashx", params,
                new ShenQingApprovalParser()), new DataCallback() {
            @Override
            public void processData(Object object, int code) {
                handleResult((ShenQingProgressVo) object, code);
            }

            public void handleResult(ShenQingProgressVo vo, int code) {
                switch (code) {
                    case 1:
                    case -3:
                        // Codes 1 and -3 both show the result. An empty processState keeps the
                        // state already shown from the row, and the step list is set only when
                        // something was parsed.
                        if (vo != null) {
                            if (!TextUtils.isEmpty(vo.getProcessState())) {
                                showState(vo.getProcessState());
                            }
                            listView.setAdapter(new ApprovalStateAdapter(context, vo.getStateInfo()));
                        }
                        break;
                    // Only -2 shows a failure message. Other codes do nothing here, though the
                    // dialog still closes below.
                    case -2:
                        ToastUtils.show(getApplicationContext(), "获取数据失败！");
                        break;
                    default:
                        break;
                }
                dismissProgressDialog();
            }
        }, true, "正在加载数据...");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // 驳回的申请重新编辑后提交
                Intent edit = new Intent(context, EvectionAddActivity.class);
                edit.putExtra("data", item);
                edit.putExtra("isgdlc", isGdlc);
                startActivity(edit);
                exitActivity();
                break;
            case R.id.btn_qiandao:
                startActivity(new Intent(context, ChuChaiQianDaoActivity.class).putExtra("data", item));
                break;
            case R.id.btn_qiandao_list:
                startActivity(new Intent(context, ChuChaiQianDaoListActivity.class).putExtra("data", item));
                break;
        }
    }
}

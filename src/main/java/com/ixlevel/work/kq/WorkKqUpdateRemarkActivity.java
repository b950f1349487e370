/*
 * Edits the log text "rz" of one attendance record passed in the "data" extra by launch. The text
 * is posted with the record's "kqid" and "kqsj" and the signed-in user name. initLogic needs
 * contentEdit from initListeners, and the submit button reaches the network call through
 * onSubmitClick and submitRemark. On success the screen sets RESULT_OK, flags
 * WorkKQMainActivity.dataChanged so that list reloads when shown again, and closes.
 */
package com.ixlevel.work.kq;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.kq.domain.KqRecordVo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

import xin.lsxjh.baselibrary.response.BaseResponse;
import xin.lsxjh.baselibrary.utils.GsonUtils;

/**
 * 修改考勤备注
 */
public class WorkKqUpdateRemarkActivity extends BaseActivity {

    private EditText contentEdit;
    private Button submitButton;

    /**
     * Read from the intent in initLogic. Every later step assumes it is non-null.
     */
    private KqRecordVo record;

    public static void launch(Context context, KqRecordVo kqRecordVo) {
        Intent intent = new Intent(context, WorkKqUpdateRemarkActivity.class);
        // KqRecordVo travels as a Serializable extra, matching getSerializableExtra in initLogic.
        intent.putExtra("data", kqRecordVo);
        context.startActivity(intent);
    }

    @Override
    protected void initLogic() {
        record = (KqRecordVo) getIntent().getSerializableExtra("data");
        // Without a record the screen shows a toast and closes. The return keeps setText from
        // running on null.
        if (record == null) {
            ToastUtils.showToast(getApplicationContext(), "对象未找到！");
            exitActivity();
            return;
        }
        contentEdit.setText(record.getRz());
    }

    private void onSubmitClick(View view) {
        submitRemark();
    }

    @Override
    protected void loadData() {
        // Taps on submit go through this lambda to onSubmitClick.
        submitButton.setOnClickListener(view -> onSubmitClick(view));
    }

    @Override
    protected void initListeners() {
        contentEdit = findViewById(R.id.content_et);
        submitButton = findViewById(R.id.btn_submit);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.work_kq_update_remark_activity_layout);
    }

    @Override
    public void onClick(View view) {

    }

    // 提交修改后的考勤日志
    private void submitRemark() {
        String content = contentEdit.getText().toString().trim();
        // Whitespace-only text is rejected before the progress dialog appears.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(getApplicationContext(), "日志内容不能为空！");
            return;
        }
        showProgressDialog("正在提交数据...");
        RequestParams requestParams = new RequestParams();
        requestParams.put("login", BaseApplication.getInstance().getUserName());
        requestParams.put("kqid", record.getKqid());
        requestParams.put("kqsj", record.getKqsj());
        requestParams.put("rz", content);
        NetworkUtils.getHttpClient().post("http://www.oa-host.example/oa/Platform/kq/mobile/UpdateKqrz.aspx", requestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        try {
                            // The body is decoded as UTF-8 and parsed into BaseResponse; its
                            // isSuccess flag picks the branch.
                            String rep = new String(bytes, "UTF-8");
                            BaseResponse r = GsonUtils.fromJson(rep, BaseResponse.class);
                            if (r.isSuccess()) {
                                ToastUtils.showToast(getApplicationContext(), "修改成功！");
                                setResult(RESULT_OK);
                                // Makes WorkKQMainActivity reload from the server on its next
                                // onResume.
                                WorkKQMainActivity.dataChanged = true;
                                exitActivity();
                            } else {
                                // The server's message is shown and the screen stays open, so the
                                // user can edit and submit again.
                                ToastUtils.showToast(getApplicationContext(), r.getMsg());
                            }
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        // The toast shows the status code the HTTP callback reported.
                        ToastUtils.showToast(getApplicationContext(), "修改失败！code：" + i);
                        dismissProgressDialog();
                    }
                });

    }

}

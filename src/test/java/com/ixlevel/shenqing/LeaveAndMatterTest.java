package com.ixlevel.shenqing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.shenqing.FenjiuQingJiaMainActivity;
import com.ixlevel.work.shenqing.QingJiaAddActivity;
import com.ixlevel.work.shenqing.ShenQingShenPiProgressActivity;
import com.ixlevel.work.shenqing.ShiXiangAddActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import backend.ShenqingArea;
import backend.Store;

/** Issue 12: leave and matter requests, approvers, progress, extension and cancelling. */
public class LeaveAndMatterTest extends ShenQingTestBase {

    /** Fills and sends a leave from tomorrow 9:00 to the day after, to 李四. */
    private void submitLeave() {
        FenjiuQingJiaMainActivity list = openList("请假申请");
        QingJiaAddActivity form = start(openAddForm(list, false));
        type(form, R.id.et_qing_jia_tian_shu, "1");
        type(form, R.id.content_et, "家中有事");
        pickDate(form, R.id.btn_start_date, 1);
        pickTime(form, R.id.btn_start_time, 9, 0);
        pickDate(form, R.id.btn_end_date, 2);
        pickTime(form, R.id.btn_end_time, 9, 0);
        pickApprover(form, R.id.ll_selected_user, "李四");
        assertEquals("李四", ((TextView) form.findViewById(R.id.tv_user)).getText().toString());
        click(form, R.id.btn_submit);
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    private ShenQingShenPiProgressActivity openProgressOfFirstLeave() {
        FenjiuQingJiaMainActivity list = openList("请假申请");
        assertEquals(1, rowCount(list));
        tapFirstRow(list);
        ShenQingShenPiProgressActivity progress = start(nextStarted(list));
        waitFor(() -> ((ListView) progress.findViewById(R.id.listview)).getAdapter() != null);
        return progress;
    }

    @Test
    public void leaveToAnApproverShowsInMyListWithItsProgress() {
        submitLeave();
        List<JsonObject> leaves = all(ShenqingArea.LEAVE);
        assertEquals(1, leaves.size());
        JsonObject leave = leaves.get(0);
        assertEquals(ZHANG, Store.str(leave, "proposer"));
        assertEquals(LI, Store.str(leave, "approver"));
        assertEquals("家中有事", Store.str(leave, "reason"));
        assertTrue(Store.str(leave, "startTime").contains(" 09:00:"));

        ShenQingShenPiProgressActivity progress = openProgressOfFirstLeave();
        assertEquals("进行中", ((Button) progress.findViewById(R.id.btn_send)).getText().toString());
        assertEquals("请假申请", ((TextView) progress.findViewById(R.id.tv_shenpi_type)).getText().toString());
        assertEquals(1, ((ListView) progress.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void anApprovedLeaveIsExtended() {
        submitLeave();
        store().update(ShenqingArea.LEAVE, o -> true, o -> o.addProperty("state", "passed"));

        ShenQingShenPiProgressActivity progress = openProgressOfFirstLeave();
        assertEquals(View.VISIBLE, progress.findViewById(R.id.ll_btns).getVisibility());
        click(progress, R.id.btn_xu_jia);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choose).clickOnItem(0); // 自由流程
        Intent extendIntent = nextStarted(progress);
        assertEquals(102, extendIntent.getIntExtra("type", 0));
        QingJiaAddActivity form = start(extendIntent);
        assertEquals("续假申请", ((TextView) form.findViewById(R.id.tv_title)).getText().toString());
        type(form, R.id.et_qing_jia_tian_shu, "1");
        type(form, R.id.content_et, "还需一天");
        pickDate(form, R.id.btn_end_date, 3);
        pickApprover(form, R.id.ll_selected_user, "李四");
        click(form, R.id.btn_submit);
        waitFor(form::isFinishing);

        JsonObject leave = all(ShenqingArea.LEAVE).get(0);
        assertEquals(1, Store.array(leave, "xujia").size());
        JsonObject x = Store.array(leave, "xujia").get(0).getAsJsonObject();
        assertEquals("还需一天", Store.str(x, "xjReason"));
        assertEquals("underway", Store.str(x, "state"));

        ShenQingShenPiProgressActivity again = openProgressOfFirstLeave();
        assertEquals("续假处理中", ((Button) again.findViewById(R.id.btn_send)).getText().toString());
        assertEquals(1, ((android.widget.LinearLayout) again.findViewById(R.id.ll_xujia_layout)).getChildCount());
    }

    @Test
    public void anApprovedLeaveIsCancelled() {
        submitLeave();
        store().update(ShenqingArea.LEAVE, o -> true, o -> o.addProperty("state", "passed"));

        ShenQingShenPiProgressActivity progress = openProgressOfFirstLeave();
        click(progress, R.id.btn_xiao_jia);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditText note = findEditText(dialog.getWindow().getDecorView());
        note.setText("提前回来了");
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
        waitFor(progress::isFinishing);

        JsonObject leave = all(ShenqingArea.LEAVE).get(0);
        assertEquals("1", Store.str(leave, "destroyState"));
        assertEquals("提前回来了", Store.str(leave, "xjbz"));

        ShenQingShenPiProgressActivity again = openProgressOfFirstLeave();
        assertEquals("已销假", ((Button) again.findViewById(R.id.btn_send)).getText().toString());
    }

    @Test
    public void matterWithAFileReachesTheServer() throws Exception {
        File file = new File(RuntimeEnvironmentHolder.cacheDir(), "plan.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("活动方案".getBytes("UTF-8"));
        }
        FenjiuQingJiaMainActivity list = openList("事项申请");
        ShiXiangAddActivity form = start(openAddForm(list, false));
        type(form, R.id.title_et, "参加展会");
        type(form, R.id.content_et, "下月参加糖酒会");
        click(form, R.id.file_text);
        Intent chooser = nextStarted(form);
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(((TextView) form.findViewById(R.id.file_text)).getText().toString().contains("plan.txt"));
        pickApprover(form, R.id.ll_selected_user, "李四");
        click(form, R.id.btn_submit);
        waitFor(form::isFinishing);

        JsonObject item = all(ShenqingArea.ITEM).get(0);
        assertEquals("参加展会", Store.str(item, "title"));
        String fjPath = Store.str(item, "fjPath");
        assertTrue(fjPath, fjPath.endsWith("plan.txt"));
        Store.StoredFile stored = store().file(fjPath.split("/")[2]);
        assertEquals("活动方案", new String(stored.data, "UTF-8"));

        FenjiuQingJiaMainActivity again = openList("事项申请");
        assertEquals(1, rowCount(again));
    }

    @Test
    public void leaveWithoutApproverOrFlowIsRefused() {
        FenjiuQingJiaMainActivity list = openList("请假申请");
        QingJiaAddActivity form = start(openAddForm(list, false));
        type(form, R.id.et_qing_jia_tian_shu, "1");
        type(form, R.id.content_et, "家中有事");
        click(form, R.id.btn_submit);
        assertEquals("审批人不能为空！", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(0, all(ShenqingArea.LEAVE).size());
    }

    private static EditText findEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEditText(g.getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    private static final class RuntimeEnvironmentHolder {
        static File cacheDir() {
            return org.robolectric.RuntimeEnvironment.getApplication().getCacheDir();
        }
    }
}

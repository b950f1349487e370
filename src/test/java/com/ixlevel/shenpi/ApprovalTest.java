/*
 * Drives the approvals side of the application flow. Each test first submits an application as
 * ZHANG using ApplicationTest's statically imported helpers, then changes the login name to LI or
 * ZHAO and opens the matching list from FenjiuShenPiMainActivity. Decisions are made with the show
 * screen's buttons and the confirmation dialogs they raise. Outcomes are checked in two places:
 * the server store's state and approver fields, and what the lists and progress screens display.
 * After every change of user the tests open the screens again rather than reusing ones built
 * earlier.
 */
package com.ixlevel.shenpi;

import static backend.ShenqingArea.*;
import static com.ixlevel.shenqing.ApplicationTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixlevel.AppTestBase;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.shenpi.FenjiuShenPiMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import backend.Store;

/** 张三 applies; 李四 (and 赵六 when forwarded) decide through the approvals menu. */
public class ApprovalTest extends AppTestBase {

    @Before
    public void login() {
        // A fresh server and login before each test keep earlier tests' records from breaking
        // only(), which requires exactly one record.
        loginFresh();
    }

    /** Acts as another seeded user: the login name as the app keeps it. */
    private static void as(String login) {
        BaseApplication.getInstance().setLoginName(login);
    }

    private static Activity approvals(String kind) {
        // kind is the row title in the approvals menu, such as "请假审批"; the screen that row opens
        // is returned.
        return openFrom(FenjiuShenPiMainActivity.class, kind);
    }

    /** Writes an opinion and taps 同意, then 完成 in the dialog, or 转交 to the user named. */
    private static void agree(Activity show, String forwardTo) {
        type(show, R.id.content_et, "同意");
        click(show, R.id.btn_tongyi);
        // The latest dialog is the one the 同意 tap just opened.
        Dialog d = ShadowDialog.getLatestDialog();
        if (forwardTo == null) {
            // With no forwarding target, rb_tongyi is chosen before confirming; otherwise the
            // confirm button is handed to pick, which opens the user picker and returns the chosen
            // user to the show screen.
            d.findViewById(R.id.rb_tongyi).performClick();
            d.findViewById(R.id.btn_dialog_ok).performClick();
        } else {
            pick(show, d.findViewById(R.id.btn_dialog_ok), forwardTo);
        }
        // The show screen finishing is the sign that the decision has been sent, so callers can
        // read the store right after.
        waitFor(show::isFinishing);
    }

    /** The rows of the already-approved screen that the list's 已审批 opens. */
    private static int handled(Activity list) {
        click(list, R.id.tv_yishenpi);
        Activity screen = start(nextStarted(list));
        // rows counts 0 while the adapter is null, so the wait for a non-null adapter keeps an
        // unloaded screen from being counted as empty.
        waitFor(() -> ((ListView) screen.findViewById(R.id.listview)).getAdapter() != null);
        return rows(screen);
    }

    @Test
    public void leaveApprovedByLiShowsPassedAndZhangCancelsIt() {
        submitLeave();
        as(LI);
        agree(openFirst(approvals("请假审批")), null);
        assertEquals("passed", Store.str(only(LEAVE), "state"));
        Activity list = approvals("请假审批");
        waitFor(() -> ((ListView) list.findViewById(R.id.listview)).getAdapter() != null);
        // After the approval the pending list is empty, and the same item must then appear once
        // the list switches to the handled view.
        assertEquals(0, rows(list));
        click(list, R.id.tv_yishenpi); // switches to the ones I handled
        waitFor(() -> rows(list) == 1);

        as(ZHANG);
        Activity progress = openFirst(mine("请假申请"));
        // state reads the label of btn_send, which the progress screen uses to show the
        // application's status.
        waitFor(() -> "未销假".equals(state(progress)));
        assertTrue(shown(progress).contains("同意"));
        click(progress, R.id.btn_xiao_jia);
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) ((ViewGroup) d.findViewById(R.id.fl_dialog_content)).getChildAt(0)).setText("提前回来");
        d.findViewById(R.id.btn_dialog_ok).performClick();
        waitFor(progress::isFinishing);
        // Two fields are joined into one string: destroyState must be "1" and xjbz the reason
        // typed above.
        assertEquals("1提前回来", Store.str(only(LEAVE), "destroyState") + Store.str(only(LEAVE), "xjbz"));
    }

    @Test
    public void matterForwardedByLiShowsInZhaosList() {
        submitMatter(null);
        as(LI);
        agree(openFirst(approvals("事项审批")), "赵六");
        // Forwarding leaves the item with ZHAO as its approver, which is why ZHAO's list then
        // holds it.
        assertEquals(ZHAO, Store.str(only(ITEM), "approver"));
        as(ZHAO);
        Activity list = approvals("事项审批");
        waitFor(() -> rows(list) == 1);
        assertTrue(shown(list).contains("参加展会"));
    }

    /** 李四 rejects 张三's first application of that kind; 张三 reopens it from its progress screen. */
    private static Activity rejectedAndReopened(String kind, String opinion) {
        as(LI);
        Activity show = openFirst(approvals(kind + "审批"));
        type(show, R.id.content_et, opinion);
        click(show, R.id.btn_bohui);
        // Confirming the rejection requires the opinion typed above; the expense test shows the
        // check for an empty opinion.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        waitFor(show::isFinishing);

        as(ZHANG);
        Activity detail = openFirst(mine(kind + "申请"));
        waitFor(() -> state(detail).contains("驳回"));
        click(detail, R.id.btn_send);
        // On a rejected application btn_send opens a new form filled from it; that form is
        // returned for the caller to resend.
        return start(nextStarted(detail));
    }

    @Test
    public void rejectedMatterReopensWithItsTitleAndIsResent() {
        submitMatter(null);
        Activity form = rejectedAndReopened("事项", "时间冲突");
        pick(form, form.findViewById(R.id.ll_selected_user), "李四");
        click(form, R.id.btn_submit);
        // Resending adds a second record rather than changing the first, so index 1 is the resent
        // one.
        waitFor(() -> server.store().all(ITEM).size() == 2);
        assertEquals("参加展会", Store.str(server.store().all(ITEM).get(1), "title"));
    }

    @Test
    public void expenseRejectionNeedsAnOpinionAndShowsOnBothSides() {
        submitFee();
        as(LI);
        Activity list = approvals("费用审批");
        Activity show = openFirst(list);
        // The latest dialog is remembered so that the next checks can prove a rejection with an
        // empty opinion shows only a toast and opens no dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        click(show, R.id.btn_bohui);
        assertEquals("审批意见不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
        type(show, R.id.content_et, "超出标准");
        click(show, R.id.btn_bohui);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        waitFor(show::isFinishing);
        assertEquals("rejected", Store.str(only(FEE), "state"));
        assertEquals(1, handled(list));

        as(ZHANG);
        Activity fee = openFirst(mine("费用申请"));
        waitFor(() -> state(fee).contains("驳回"));
        assertTrue(shown(fee).contains("超出标准"));
    }

    @Test
    public void goodsPassedAndPriceForwardedShowInLisHandledLists() {
        submitGoods();
        submitPrice();
        as(LI);
        // Each pair holds a list title and a forwarding target, where null means approve outright:
        // goods is passed, price is forwarded to ZHAO.
        for (String[] c : new String[][]{{"货款审批", null}, {"价格审批", "赵六"}}) {
            Activity list = approvals(c[0]);
            agree(openFirst(list), c[1]);
            assertEquals(1, handled(list));
        }
        assertEquals("passed", Store.str(only(GOODS), "state"));
        // state and approver are joined: the forwarded price stays "underway" with ZHAO as its
        // approver.
        assertEquals("underway" + ZHAO, Store.str(only(PRICE), "state") + Store.str(only(PRICE), "approver"));
        as(ZHAO);
        Activity list = approvals("价格审批");
        waitFor(() -> rows(list) == 1);
    }

    @Test
    public void rejectedTripReopensWithItsChoicesAndIsResentSo() {
        submitTrip();
        Activity form = rejectedAndReopened("出差", "路线不对");
        // The reopened form must carry the radio choices made in submitTrip, and the resent record
        // must store "0" for both sfgc and sfzs.
        assertTrue(((RadioButton) form.findViewById(R.id.rb_fgs)).isChecked());
        assertTrue(((RadioButton) form.findViewById(R.id.rb_f)).isChecked());
        pick(form, form.findViewById(R.id.ll_selected_user), "李四");
        click(form, R.id.btn_send);
        waitFor(form::isFinishing);
        waitFor(() -> server.store().all(TRIP).size() == 2);
        assertEquals("00", Store.str(server.store().all(TRIP).get(1), "sfgc") + Store.str(server.store().all(TRIP).get(1), "sfzs"));
    }

    @Test
    public void tripApprovedIsCheckedInWithTwoPhotos() throws Exception {
        submitTrip();
        assertEquals("太原" + LI, Store.str(only(TRIP), "ccdd") + Store.str(only(TRIP), "approver"));
        as(LI);
        Activity list = approvals("出差审批");
        agree(openFirst(list), null);
        assertEquals(1, handled(list));

        as(ZHANG);
        Activity detail = openFirst(mine("出差申请"));
        waitFor(() -> "批准".equals(state(detail)));
        assertTrue(shown(detail).contains("出差路线：郑州-太原-郑州"));
        click(detail, R.id.btn_qiandao);
        Activity checkIn = start(nextStarted(detail));
        // A location fix is fed in before the photos are added; the check-in's wz field later
        // holds that fix twice with six decimals, e.g. 37.87 becomes "37.870000".
        feedLocation(37.87, 112.55);
        AdapterView<?> grid = (AdapterView<?>) checkIn.findViewById(R.id.img_list_GV);
        for (int photos = 0; photos < 2; photos++) {
            // The add cell sits after the photos taken so far: index 0 with no photo, then index
            // 1; each photo adds one cell, so the grid grows to photos + 2 cells.
            grid.getAdapter().getView(photos, null, grid).findViewById(R.id.iv_image).performClick(); // the add cell
            File photo = File.createTempFile("trip", ".jpg");
            // A real 8×8 JPEG file is written, so the path handed back points at a decodable
            // image.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
            // The path is delivered as the result of the activity the add cell started, just as a
            // camera or gallery screen would return it.
            shadowOf(checkIn).receiveResult(nextStarted(checkIn), Activity.RESULT_OK,
                    new Intent().putExtra("path", photo.getPath()));
            int cells = photos + 2;
            waitFor(() -> grid.getAdapter().getCount() == cells);
        }
        click(checkIn, R.id.btn_send);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        waitFor(() -> server.store().all(CHECKINS).size() == 1);
        assertEquals(2, Store.array(only(CHECKINS), "photos").size());
        assertEquals("37.870000,112.550000,37.870000,112.550000", Store.str(only(CHECKINS), "wz"));
        click(detail, R.id.btn_qiandao_list);
        Activity records = start(nextStarted(detail));
        waitFor(() -> rows(records) == 1);
    }
}

/*
 * Checks the attendance flow end to end against a fresh backend started before each test, with the
 * main attendance screen already built for account 13800000001. check() drives the add screen: it
 * waits for the form and the address, attaches a camera photo when asked, then types a note, sends
 * and confirms. It waits until the screen either finishes or shows the refusal dialog, and on
 * finishing it passes the result code back to the main screen. row() then polls the main list
 * until the stored record appears. The tests cover a check with a photo sent over TLS, editing a
 * note, and a second check inside the gap.
 */
package com.ixlevel.kq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixlevel.AppTestBase;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.AttendanceUtils;
import com.ixlevel.utils.CameraCaptureActivity;
import com.ixlevel.work.kq.WorkKQAddActivityV2;
import com.ixlevel.work.kq.WorkKQMainActivity;
import com.ixlevel.work.kq.WorkKqUpdateRemarkActivity;
import com.ixlevel.work.kq.domain.KqRecordVo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import backend.BackendServer;
import backend.KqArea;
import backend.Store;

/** 张三 (dept 3: attendance point, log note asked, one minute between checks). */
public class AttendanceTest extends AppTestBase {
    /**
     * Kept as a field so a test can pause and resume the main screen and force its list to reload.
     */
    private ActivityController<WorkKQMainActivity> mainCtl;
    private WorkKQMainActivity main;

    @Before
    public void freshServer() {
        // Replacing the server empties the store, so all(KqArea.RECORDS).get(0) in each test is
        // the record made by that test.
        server.stop();
        server = BackendServer.start();
        // The login name is set before the main screen is built, so it is already in place when
        // that screen starts.
        BaseApplication.getInstance().setLoginName("13800000001");
        mainCtl = Robolectric.buildActivity(WorkKQMainActivity.class).setup();
        main = mainCtl.get();
        settle();
    }

    /** The add button's screen, filled with a note (and a photo when asked), sent and confirmed. */
    private WorkKQAddActivityV2 check(boolean photo) throws Exception {
        click(main, R.id.iv_new_contact);
        Intent add = nextStarted(main);
        WorkKQAddActivityV2 a = Robolectric.buildActivity(WorkKQAddActivityV2.class, add).setup().get();
        // The form is only ready once the remark section is visible; feeding a location earlier
        // could be missed.
        waitFor(() -> a.findViewById(R.id.ll_remak).getVisibility() == View.VISIBLE);
        feedLocation(34.7467, 113.6254);
        // A non-null tag on the address view is the signal that the fed location has been resolved
        // into an address.
        waitFor(() -> a.findViewById(R.id.tv_addr).getTag() != null);
        if (photo) {
            click(a, R.id.btn_photo);
            Intent camera = nextStarted(a);
            assertEquals(CameraCaptureActivity.class.getName(), camera.getComponent().getClassName());
            // A real 64x48 JPEG is written so the add screen gets an image it can decode at the
            // returned "path".
            File f = File.createTempFile("kqphoto", ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", f.getPath()));
            // The delete icon of the first image slot only appears once the photo is attached.
            waitFor(() -> a.findViewById(R.id.del_img1).getVisibility() == View.VISIBLE);
        }
        type(a, R.id.content_et, "早会");
        click(a, R.id.btn_send);
        // The latest dialog is the send confirmation; its OK button does the actual submit.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        // Accepts either outcome, so the same helper serves an accepted check (screen finishes)
        // and a refused one (dialog text contains "连续考勤").
        waitFor(() -> a.isFinishing() || dialogText().contains("连续考勤"));
        if (a.isFinishing()) {
            // The add screen was built on its own, so its result code is handed to the main screen
            // explicitly; a refused check skips this and leaves the main list unchanged.
            shadowOf(main).receiveResult(add, shadowOf(a).getResultCode(), null);
        }
        return a;
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Yields "" when there is no dialog, no content frame, or an empty frame; otherwise the
        // first child is read as a TextView.
        FrameLayout content = d == null ? null : d.findViewById(R.id.fl_dialog_content);
        return content == null || content.getChildCount() == 0 ? "" : ((TextView) content.getChildAt(0)).getText().toString();
    }

    /** The shown row of this stored record with this note, waiting for it (cached pages of earlier runs may show first). */
    private int row(JsonObject r, String rz) {
        ListView list = (ListView) main.findViewById(R.id.jh_listview);
        // A one-element array lets the polling lambda report the matching index.
        int[] at = {-1};
        waitFor(() -> {
            // The adapter null check sits in the loop condition because the list may not have an
            // adapter yet on early polls.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object o = list.getItemAtPosition(i);
                // Note, id and check time must all match, so rows from cached pages of earlier
                // runs are skipped even if they carry the same note.
                if (o instanceof KqRecordVo && rz.equals(((KqRecordVo) o).getRz())
                        && Store.str(r, "id").equals(((KqRecordVo) o).getKqid())
                        && Store.str(r, "kqsj").equals(((KqRecordVo) o).getKqsj())) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        return at[0];
    }

    @Test
    public void checkInWithAPhotoShowsInThisMonthsRecords() throws Exception {
        // Registered before the check, so the list collects one entry per request to the
        // attendance area; List.of(true) means exactly one request, over TLS.
        List<Boolean> secure = overTls(KqArea.KAOQIN);
        WorkKQAddActivityV2 a = check(true);
        assertEquals("the check goes over TLS", List.of(true), secure);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JsonObject r = server.store().all(KqArea.RECORDS).get(0);
        assertEquals("上午上班", Store.str(r, "kqlx"));
        assertEquals("早会", Store.str(r, "rz"));
        assertEquals("1", Store.str(r, "ddjg"));
        assertEquals(1, Store.array(r, "photos").size());
        // The last check type is also kept on the device, read back here through the add screen's
        // context.
        assertEquals("上午上班", AttendanceUtils.getLastKqType(a));
        ListView list = (ListView) main.findViewById(R.id.jh_listview);
        KqRecordVo vo = (KqRecordVo) list.getItemAtPosition(row(r, "早会"));
        assertEquals("上午上班", vo.getKqlx());
        assertEquals(Store.str(r, "wz"), vo.getWz());
        assertEquals(Store.array(r, "photos").get(0).getAsString(), vo.getP1());
    }

    @Test
    public void editedNoteIsStoredAndShown() throws Exception {
        check(false);
        JsonObject r = server.store().all(KqArea.RECORDS).get(0);
        ListView list = (ListView) main.findViewById(R.id.jh_listview);
        int at = row(r, "早会");
        // getView builds a fresh row. Its "load more" control must be clicked before the update
        // control is used.
        View item = list.getAdapter().getView(at, null, list);
        item.findViewById(R.id.tv_load_more).performClick();
        item.findViewById(R.id.tv_update).performClick();
        Intent edit = nextStarted(main);
        WorkKqUpdateRemarkActivity u = Robolectric.buildActivity(WorkKqUpdateRemarkActivity.class, edit).setup().get();
        assertEquals("早会", ((TextView) u.findViewById(R.id.content_et)).getText().toString());
        type(u, R.id.content_et, "早会后拜访客户");
        click(u, R.id.btn_submit);
        waitFor(u::isFinishing);
        assertEquals("早会后拜访客户", Store.str(server.store().all(KqArea.RECORDS).get(0), "rz"));
        // Pausing and resuming makes the main screen reload, and row() then waits until the edited
        // note is shown.
        mainCtl.pause().resume();
        row(r, "早会后拜访客户");
    }

    @Test
    public void secondCheckInsideTheGapIsRefused() throws Exception {
        check(false);
        // Because check() also stops on the refusal dialog, it returns here with the screen still
        // open instead of timing out.
        WorkKQAddActivityV2 again = check(false);
        assertTrue(dialogText().contains("请不要在短时间内连续考勤"));
        assertFalse(again.isFinishing());
        // The refused check stores nothing, so the store still holds only the first record.
        assertEquals(1, server.store().all(KqArea.RECORDS).size());
    }
}

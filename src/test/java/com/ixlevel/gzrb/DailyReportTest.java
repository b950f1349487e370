/*
 * Drives the daily-report screens with Robolectric against a backend server that is restarted
 * before each test, with the login set before the list screen is built. One test writes a report
 * with a summary, a morning plan line and a camera photo. It checks the record the server stored,
 * hands the add screen's result back to the list, and opens the row's detail screen. The other
 * test picks today as the plan date and expects a toast with the date text left unchanged.
 * Robolectric does not run started screens on its own, so each started screen is built from its
 * intent and its result is passed back with receiveResult.
 */
package com.ixlevel.gzrb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixlevel.AppTestBase;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.CameraCaptureActivity;
import com.ixlevel.widget.CalendarView;
import com.ixlevel.work.gzrb.FenjiuGzrbMainActivity;
import com.ixlevel.work.gzrb.FenjiuGzrbShowDataBcsmActivity;
import com.ixlevel.work.gzrb.GzrbAddActivity;
import com.ixlevel.work.gzrb.domain.FenjiuGzrbVo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import backend.BackendServer;
import backend.GzrbArea;
import backend.Store;

/** 李四 (13800000002), whose department plans in the slots 上午 and 下午. */
public class DailyReportTest extends AppTestBase {
    /**
     * List screen, built anew in each setup; the add screen's result is handed back to it against
     * addIntent.
     */
    private FenjiuGzrbMainActivity main;
    /**
     * Set by openAdd so the first test can answer the exact request the add button made.
     */
    private Intent addIntent;

    @Before
    public void freshServer() {
        // Replacing the server gives each test an empty report area, which the first test relies
        // on when it reads the first stored report as its own.
        server.stop();
        server = BackendServer.start();
        // Set before main is built, so the list and every screen opened from it work as this
        // login.
        BaseApplication.getInstance().setLoginName("13800000002");
        main = Robolectric.buildActivity(FenjiuGzrbMainActivity.class).setup().get();
        settle();
    }

    private GzrbAddActivity openAdd() {
        click(main, R.id.btn_add);
        addIntent = nextStarted(main);
        GzrbAddActivity a = Robolectric.buildActivity(GzrbAddActivity.class, addIntent).setup().get();
        // The add screen is ready once ll_plan holds its two slot rows; row 0 is the 上午 slot,
        // which is why the stored plan line's span is expected to be 上午.
        waitFor(() -> ((ViewGroup) a.findViewById(R.id.ll_plan)).getChildCount() == 2);
        return a;
    }

    /** Picks a day in the calendar screen the date text opens; returns its "date". */
    private static String pickDate(GzrbAddActivity a, long day) {
        click(a, R.id.tv_date);
        Intent i = nextStarted(a);
        CalendarView cal = Robolectric.buildActivity(CalendarView.class, i).setup().get();
        ((android.widget.CalendarView) cal.findViewById(R.id.calendar_view)).setDate(day);
        click(cal, R.id.btn_calendar_ok);
        // The calendar's result goes back to the add screen as the answer to intent i, so the add
        // screen sees the same "date" string this method returns.
        shadowOf(a).receiveResult(i, shadowOf(cal).getResultCode(), shadowOf(cal).getResultIntent());
        return shadowOf(cal).getResultIntent().getStringExtra("date");
    }

    @Test
    public void writtenReportIsStoredListedAndOpens() throws Exception {
        GzrbAddActivity a = openAdd();
        type(a, R.id.et_today_conclusion, "拜访三家客户");
        ViewGroup slots = (ViewGroup) a.findViewById(R.id.ll_plan);
        ((TextView) slots.getChildAt(0).findViewById(R.id.et_content)).setText("回访东方烟酒店");
        // Two days ahead is 2 × 86,400,000 = 172,800,000 ms; the L keeps the product in long. A
        // later day is needed because today is refused.
        String day = pickDate(a, System.currentTimeMillis() + 2 * 86400000L);

        // The photo button first asks in a dialog, and only confirming it starts the camera
        // capture screen.
        click(a, R.id.btn_zj_pz);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        Intent camera = nextStarted(a);
        assertEquals(CameraCaptureActivity.class.getName(), camera.getComponent().getClassName());
        // A real 64×48 JPEG is written so that the "path" handed back names a file the add screen
        // can decode.
        File photo = File.createTempFile("gzrb", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        GridView grid = (GridView) a.findViewById(R.id.egv_zj_img);
        // One thumbnail in the grid shows the photo was taken in as a summary attachment.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

        click(a, R.id.btn_add);
        // Sending also goes through a confirmation dialog; the screen finishes only after the
        // server has taken the report.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        waitFor(a::isFinishing);
        JsonObject r = server.store().all(GzrbArea.REPORTS).get(0);
        assertEquals(day, Store.str(r, "planDate"));
        JsonObject plan = Store.array(r, "plan").get(0).getAsJsonObject();
        assertEquals("上午", Store.str(plan, "span"));
        assertEquals("回访东方烟酒店", Store.str(plan, "content"));
        assertEquals(1, Store.array(r, "summaryAttach").size());

        // Passing the add screen's result to main is what makes the list load the new report.
        shadowOf(main).receiveResult(addIntent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        ListView list = (ListView) main.findViewById(R.id.listview);
        // Positions start after the header views, so the wait ends only when the first real row
        // holds a report object.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && list.getItemAtPosition(list.getHeaderViewsCount()) instanceof FenjiuGzrbVo);
        int at = list.getHeaderViewsCount();
        View row = list.getAdapter().getView(at, null, list);
        // The row joins the plan span and content with a full-width colon.
        assertEquals("上午：回访东方烟酒店", ((TextView) row.findViewById(R.id.tv_plan)).getText().toString());
        row.findViewById(R.id.ll_today).performClick();
        FenjiuGzrbShowDataBcsmActivity detail = Robolectric.buildActivity(FenjiuGzrbShowDataBcsmActivity.class,
                nextStarted(main)).setup().get();
        assertEquals("拜访三家客户", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        // The single summary photo shows up in the detail screen's egv_jh_img grid.
        assertEquals(1, ((GridView) detail.findViewById(R.id.egv_jh_img)).getAdapter().getCount());
    }

    @Test
    public void planDateNotAfterTodayIsRefused() {
        GzrbAddActivity a = openAdd();
        TextView date = (TextView) a.findViewById(R.id.tv_date);
        String before = date.getText().toString();
        String today = pickDate(a, System.currentTimeMillis());
        // The calendar still returns today's date as yyyy-MM-dd; the refusal happens in the add
        // screen.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), today);
        assertEquals("请选择正确的时间！", ShadowToast.getTextOfLatestToast());
        // The refused pick leaves the date text as it was before the calendar opened.
        assertEquals(before, date.getText().toString());
    }
}

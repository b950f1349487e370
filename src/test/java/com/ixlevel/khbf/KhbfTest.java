/*
 * Walks a customer visit from the customer list through the start screen, the visit screen and its
 * sub-forms, against a server restarted before each test with the login set to ZHANG. tap waits
 * for a list item that passes a predicate and taps it. open builds the screen the last click
 * started and checks its class. back returns a sub-screen's result keyed by that screen's own
 * intent. The tests go customer, then startVisit, then finish, where finish waits until exactly
 * one visit is stored and the visit screen returned RESULT_OK. They check resuming an open visit,
 * the stored fields, history and detail, and lookup for a salesperson.
 */
package com.ixlevel.khbf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixlevel.AppTestBase;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.khbf.*;
import com.ixlevel.work.khbf.domain.FenjiuDanKhFindVo;
import com.ixlevel.work.khbf.domain.KhbfDataVo;
import com.ixlevel.work.khda.KhDaShowActivity;
import com.ixlevel.work.khda.KhdafenjiuMainActivity;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import java.util.function.Predicate;

import backend.BackendServer;
import backend.KhbfArea;
import backend.Store;

/** 张三 (13800000001) visits 东方烟酒店 (customer 1). */
public class KhbfTest extends AppTestBase {
    /**
     * Login of the visiting user; also passed as username when finding that person's visits.
     */
    private static final String ZHANG = "13800000001";

    @Before
    public void freshServer() {
        server.stop();
        server = BackendServer.start();
        BaseApplication.getInstance().setLoginName(ZHANG);
    }

    /** Waits for the list to show an item that passes the test, and taps its row. */
    private static void tap(ListView list, Predicate<Object> test) {
        int[] at = {-1};
        waitFor(() -> {
            // Scans from position 0, headers included; null items such as header positions are
            // skipped.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object o = list.getItemAtPosition(i);
                if (o != null && test.test(o)) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The tap uses item id 0 regardless of the adapter's ids.
        list.performItemClick(null, at[0], 0);
    }

    /** The screen the last click started. */
    private static <T extends Activity> T open(Activity from, Class<T> c) {
        Intent i = nextStarted(from);
        // Fails at once if the click started a different screen than expected.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static void back(Activity to, Activity sub) {
        // The sub-screen's own intent is the one open built it from, which is what receiveResult
        // matches on the caller.
        shadowOf(to).receiveResult(sub.getIntent(), shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
    }

    /** 东方烟酒店's screen, opened from its row in the customer list. */
    private static KhDaShowActivity customer() {
        KhdafenjiuMainActivity main = Robolectric.buildActivity(KhdafenjiuMainActivity.class).setup().get();
        // Picks the customer whose id is "1", the one the stored visit's khdaid is later checked
        // against.
        tap((ListView) main.findViewById(R.id.listview), o -> o instanceof FenJiuKhdaVo && "1".equals(((FenJiuKhdaVo) o).getId()));
        KhDaShowActivity show = open(main, KhDaShowActivity.class);
        settle();
        return show;
    }

    /** 开始拜访 on the customer's screen; 开始 once the start screen shows where the user is. */
    private static KhbfAddActivitya startVisit() {
        KhDaShowActivity show = customer();
        click(show, R.id.btn_khbj);
        KhbfStartActivity start = open(show, KhbfStartActivity.class);
        // The start screen shows an address only after a location arrives, and the wait below
        // depends on that.
        feedLocation(34.7466, 113.6253);
        waitFor(() -> ((TextView) start.findViewById(R.id.tv_addr)).getText().length() > 0);
        click(start, R.id.btn_start);
        // The start screen does not start the visit screen right away, so this waits for a pending
        // started activity.
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        KhbfAddActivitya visit = open(start, KhbfAddActivitya.class);
        // The visit screen is ready once the ll_cyhd entry is visible.
        waitFor(() -> visit.findViewById(R.id.ll_cyhd).getVisibility() == View.VISIBLE);
        return visit;
    }

    /** Types the summary, ends the visit and waits for the upload queue to deliver it. */
    private static JsonObject finish(KhbfAddActivitya visit) {
        type(visit, R.id.et_content, "客户要求补货");
        click(visit, R.id.btn_stop_khbf);
        // Both conditions are needed: the visit reaching the server, and the visit screen having
        // set RESULT_OK.
        waitFor(() -> server.store().all(KhbfArea.VISITS).size() == 1 && shadowOf(visit).getResultCode() == Activity.RESULT_OK);
        return server.store().all(KhbfArea.VISITS).get(0);
    }

    @Test
    public void startsAVisitAndResumesTheOpenOne() {
        KhbfAddActivitya visit = startVisit();
        assertEquals("东方烟酒店", ((TextView) visit.findViewById(R.id.tv_khmc)).getText().toString());
        KhDaShowActivity show = customer();
        // Starting again for the same customer goes through the start screen into the visit
        // screen; open's class checks fail if it leads elsewhere.
        click(show, R.id.btn_khbj);
        // the customer's open visit: straight back to the visit screen
        open(open(show, KhbfStartActivity.class), KhbfAddActivitya.class);
    }

    @Test
    public void recordedVisitIsStoredThroughTheUploadQueue() throws Exception {
        KhbfAddActivitya visit = startVisit();
        click(visit, R.id.ll_cyhd);
        KHBFCYHDaddActivity cyhd = open(visit, KHBFCYHDaddActivity.class);
        ((RadioGroup) cyhd.findViewById(R.id.rg_hd)).check(R.id.rb_yhd);
        type(cyhd, R.id.et_hdfabh, "HD-01");
        click(cyhd, R.id.btn_submit);
        back(visit, cyhd);

        click(visit, R.id.ll_jpsb);
        KHBFJPSBaddActivity jp = open(visit, KHBFJPSBaddActivity.class);
        click(jp, R.id.btn_submit);
        // Submitting before any competitor product is picked is refused with this toast and the
        // form stays open.
        assertEquals("请添加竞品后提交！", ShadowToast.getTextOfLatestToast());
        click(jp, R.id.ll_select_spmc);
        JPSearchProductActivity search = open(jp, JPSearchProductActivity.class);
        // Takes the first non-null item in the search list.
        tap((ListView) search.findViewById(R.id.listview), o -> true);
        back(jp, search);
        type(jp, R.id.et_hdnr, "买二送一");
        click(jp, R.id.btn_submit);
        back(visit, jp);

        click(visit, R.id.ll_jia_huo_cuan_huo);
        CuanHuoJiaHuoActivity ch = open(visit, CuanHuoJiaHuoActivity.class);
        ((RadioGroup) ch.findViewById(R.id.rg_ch)).check(R.id.rb_ych);
        type(ch, R.id.et_chbz, "外地货");
        click(ch, R.id.btn_submit);
        back(visit, ch);

        GridView grid = (GridView) visit.findViewById(R.id.img_list_GV);
        // Tapping the image in the grid's first cell starts the camera screen that the next step
        // answers.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_image).performClick();
        File photo = File.createTempFile("photo", ".jpg");
        // A real 8×8 JPEG file is written so the visit screen gets a readable image at "path".
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(visit).receiveResult(nextStarted(visit), Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        // The grid grows from its one cell to two once the photo is added.
        waitFor(() -> grid.getAdapter().getCount() == 2);

        JsonObject v = finish(visit);
        assertEquals("1", Store.str(v, "khdaid"));
        assertEquals("1", Store.str(v, "hasHuoDong"));
        assertEquals("HD-01", Store.str(v, "hdfabh"));
        assertTrue(Store.str(v, "jpqk"), Store.str(v, "jpqk").contains("买二送一"));
        assertEquals("1", Store.str(v, "hasCuanHuo"));
        assertEquals("外地货", Store.str(v, "cuanHuoBz"));
        assertEquals("客户要求补货", Store.str(v, "bfzj"));
        // The fed coordinates appear twice, each printed to six decimals, e.g. 34.7466 →
        // 34.746600.
        assertEquals("34.746600,113.625300,34.746600,113.625300", Store.str(v, "wz"));
        // The photo was uploaded; the stored ImgPath0 is a server path under /files/.
        assertTrue(Store.str(v, "ImgPath0").startsWith("/files/"));
    }

    @Test
    public void visitShowsInTheCustomersHistoryAndDetail() {
        String id = Store.str(finish(startVisit()), "id");
        KhDaShowActivity show = customer();
        click(show, R.id.btn_khbf);
        FenjiuKhbfMainActivity history = open(show, FenjiuKhbfMainActivity.class);
        // The history row is matched by the stored visit's id.
        tap((ListView) history.findViewById(R.id.listview), o -> id.equals(((FenjiuDanKhFindVo) o).getKhbfId()));
        FenjiuKhbfItemShowActivity detail = open(history, FenjiuKhbfItemShowActivity.class);
        // The detail screen loads its content after it opens, so this waits for the summary text.
        waitFor(() -> "客户要求补货".contentEquals(((TextView) detail.findViewById(R.id.et_content)).getText()));
        assertEquals("东方烟酒店", ((TextView) detail.findViewById(R.id.tv_khmc)).getText().toString());
    }

    @Test
    public void salespersonsVisitsAreFound() {
        finish(startVisit());
        // as 下属工作 → 客户拜访 opens it for the picked subordinate
        KhBfFindActivity find = Robolectric.buildActivity(KhBfFindActivity.class, new Intent()
                .putExtra("type", 1).putExtra("name", "张三").putExtra("username", ZHANG)).setup().get();
        tap((ListView) find.findViewById(R.id.listview), o -> o instanceof KhbfDataVo && "东方烟酒店".equals(((KhbfDataVo) o).getKhmc()));
        // The title is built from the name extra.
        assertEquals("张三的客户拜访记录", ((TextView) find.findViewById(R.id.tv_title)).getText().toString());
    }
}

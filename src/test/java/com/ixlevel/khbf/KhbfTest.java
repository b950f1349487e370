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

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.Predicate;

import backend.BackendServer;
import backend.KhbfArea;
import backend.Store;

/** Issue 7: 张三 (13800000001) visits 东方烟酒店 (customer 1). */
public class KhbfTest extends AppTestBase {
    private static final String ZHANG = "13800000001";
    private Intent last;

    @Before
    public void freshServer() {
        server.stop();
        server = BackendServer.start();
        BaseApplication.getInstance().setLoginName(ZHANG);
    }

    /** The row of a list whose item passes the test; waits for it. */
    private static int row(ListView list, Predicate<Object> test) {
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (list.getItemAtPosition(i) != null && test.test(list.getItemAtPosition(i))) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        return at[0];
    }

    /** Clicks a view (or a list row) and opens the screen it starts. */
    private <T extends Activity> T open(Activity from, View v, Class<T> c) {
        v.performClick();
        last = nextStarted(from);
        assertEquals(c.getName(), last.getComponent().getClassName());
        return Robolectric.buildActivity(c, last).setup().get();
    }

    private void back(Activity to, Activity sub) {
        shadowOf(to).receiveResult(last, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
    }

    /** 东方烟酒店's screen, opened from its row in the customer list. */
    private KhDaShowActivity customer() {
        KhdafenjiuMainActivity main = Robolectric.buildActivity(KhdafenjiuMainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.listview);
        int at = row(list, o -> o instanceof FenJiuKhdaVo && "1".equals(((FenJiuKhdaVo) o).getId()));
        list.performItemClick(null, at, 0);
        KhDaShowActivity show = Robolectric.buildActivity(KhDaShowActivity.class, nextStarted(main)).setup().get();
        settle();
        return show;
    }

    /** 开始拜访 on the customer's screen; 开始 on the start screen once it shows where the user is. */
    private KhbfAddActivitya startVisit() {
        KhDaShowActivity show = customer();
        KhbfStartActivity start = open(show, show.findViewById(R.id.btn_khbj), KhbfStartActivity.class);
        waitFor(() -> ((TextView) start.findViewById(R.id.tv_addr)).getText().length() > 0);
        click(start, R.id.btn_start);
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        last = nextStarted(start);
        assertEquals(KhbfAddActivitya.class.getName(), last.getComponent().getClassName());
        KhbfAddActivitya visit = Robolectric.buildActivity(KhbfAddActivitya.class, last).setup().get();
        waitFor(() -> visit.findViewById(R.id.ll_cyhd).getVisibility() == View.VISIBLE);
        return visit;
    }

    /** Types the summary, ends the visit and waits for the upload queue to deliver it. */
    private JsonObject finish(KhbfAddActivitya visit) {
        type(visit, R.id.et_content, "客户要求补货");
        click(visit, R.id.btn_stop_khbf);
        waitFor(() -> server.store().all(KhbfArea.VISITS).size() == 1 && shadowOf(visit).getResultCode() == Activity.RESULT_OK);
        return server.store().all(KhbfArea.VISITS).get(0);
    }

    @Test
    public void startsAVisitAndResumesTheOpenOne() {
        KhbfAddActivitya visit = startVisit();
        assertEquals("东方烟酒店", ((TextView) visit.findViewById(R.id.tv_khmc)).getText().toString());
        KhDaShowActivity show = customer();
        KhbfStartActivity again = open(show, show.findViewById(R.id.btn_khbj), KhbfStartActivity.class);
        // the open visit of this customer: straight back to the visit screen
        assertEquals(KhbfAddActivitya.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void recordedVisitIsStoredThroughTheUploadQueue() throws Exception {
        KhbfAddActivitya visit = startVisit();
        KHBFCYHDaddActivity cyhd = open(visit, visit.findViewById(R.id.ll_cyhd), KHBFCYHDaddActivity.class);
        ((RadioGroup) cyhd.findViewById(R.id.rg_hd)).check(R.id.rb_yhd);
        type(cyhd, R.id.et_hdfabh, "HD-01");
        type(cyhd, R.id.et_hdje, "500");
        click(cyhd, R.id.btn_submit);
        back(visit, cyhd);

        KHBFJPSBaddActivity jp = open(visit, visit.findViewById(R.id.ll_jpsb), KHBFJPSBaddActivity.class);
        Intent jpIntent = last;
        click(jp, R.id.btn_submit);
        assertEquals("请添加竞品后提交！", ShadowToast.getTextOfLatestToast());
        JPSearchProductActivity search = open(jp, jp.findViewById(R.id.ll_select_spmc), JPSearchProductActivity.class);
        ListView products = (ListView) search.findViewById(R.id.listview);
        products.performItemClick(null, row(products, o -> true), 0);
        back(jp, search);
        type(jp, R.id.et_hdnr, "买二送一");
        click(jp, R.id.btn_submit);
        last = jpIntent;
        back(visit, jp);

        CuanHuoJiaHuoActivity ch = open(visit, visit.findViewById(R.id.ll_jia_huo_cuan_huo), CuanHuoJiaHuoActivity.class);
        ((RadioGroup) ch.findViewById(R.id.rg_ch)).check(R.id.rb_ych);
        type(ch, R.id.et_chbz, "外地货");
        click(ch, R.id.btn_submit);
        back(visit, ch);

        GridView grid = (GridView) visit.findViewById(R.id.img_list_GV);
        {
            grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_image).performClick();
            last = nextStarted(visit);
            File photo = File.createTempFile("photo", ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            }
            shadowOf(visit).receiveResult(last, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
            waitFor(() -> grid.getAdapter().getCount() == 2);
        }

        JsonObject v = finish(visit);
        assertEquals("1", Store.str(v, "khdaid"));
        assertEquals("1", Store.str(v, "hasHuoDong"));
        assertEquals("HD-01", Store.str(v, "hdfabh"));
        assertTrue(Store.str(v, "jpqk"), Store.str(v, "jpqk").contains("买二送一"));
        assertEquals("1", Store.str(v, "hasCuanHuo"));
        assertEquals("外地货", Store.str(v, "cuanHuoBz"));
        assertEquals("客户要求补货", Store.str(v, "bfzj"));
        assertTrue(Store.str(v, "ImgPath0").startsWith("/files/"));
    }

    @Test
    public void visitShowsInTheCustomersHistoryAndDetail() {
        String id = Store.str(finish(startVisit()), "id");
        KhDaShowActivity show = customer();
        FenjiuKhbfMainActivity history = open(show, show.findViewById(R.id.btn_khbf), FenjiuKhbfMainActivity.class);
        ListView list = (ListView) history.findViewById(R.id.listview);
        int at = row(list, o -> id.equals(((FenjiuDanKhFindVo) o).getKhbfId()));
        list.performItemClick(null, at, 0);
        last = nextStarted(history);
        FenjiuKhbfItemShowActivity detail = Robolectric.buildActivity(FenjiuKhbfItemShowActivity.class, last).setup().get();
        waitFor(() -> "客户要求补货".contentEquals(((TextView) detail.findViewById(R.id.et_content)).getText()));
        assertEquals("东方烟酒店", ((TextView) detail.findViewById(R.id.tv_khmc)).getText().toString());
    }

    @Test
    public void salespersonsVisitsAreFound() {
        finish(startVisit());
        // as 下属工作 → 客户拜访 opens it for the picked subordinate
        KhBfFindActivity find = Robolectric.buildActivity(KhBfFindActivity.class, new Intent()
                .putExtra("type", 1).putExtra("name", "张三").putExtra("username", ZHANG)).setup().get();
        ListView list = (ListView) find.findViewById(R.id.listview);
        row(list, o -> o instanceof KhbfDataVo && "东方烟酒店".equals(((KhbfDataVo) o).getKhmc()));
        assertEquals("张三的客户拜访记录", ((TextView) find.findViewById(R.id.tv_title)).getText().toString());
    }
}

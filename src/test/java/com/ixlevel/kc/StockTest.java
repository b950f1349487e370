/*
 * Tests customer stock reporting and the product stock overview against a restarted server, with
 * the customer cache cleared and the login set before each test. The public static helpers walk
 * screens: start builds whatever activity an intent names, row reads a drawn row as text, find
 * waits for a row containing a text, and back returns a started screen's result to its caller.
 * openForm and addProduct chain from the stock form through the customer picker, the product
 * picker and the quantity screen, handing each result back in reverse order. The tests check the
 * stored stock lines and summed stock, totals after a deletion, and refusal of a report with no
 * products while its draft is kept.
 */
package com.ixlevel.kc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixlevel.AppTestBase;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.CustomerCache;
import com.ixlevel.work.kc.KcAddActivity;
import com.ixlevel.work.kc.KcMainActivity;
import com.ixlevel.work.shangpingkucun.ShangPinKuCunMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/** Customer stock (库存) and product stock (商品库存), as 张三. */
public class StockTest extends AppTestBase {

    @Before
    public void asZhang() {
        server.stop();
        server = BackendServer.start();
        // Cleared so that customers loaded by an earlier test against the old server are not
        // reused.
        CustomerCache.getInstance().clear();
        BaseApplication.getInstance().setLoginName("13800000001");
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent i) {
        try {
            T a = (T) Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
                    .setup().get();
            settle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of a list row, as drawn. */
    public static String row(ListView l, int pos) {
        // Joins the visible TextView texts of the row as the adapter draws it, each followed by
        // '|', in depth-first view order.
        StringBuilder b = new StringBuilder();
        texts(l.getAdapter().getView(pos, null, l), b);
        return b.toString();
    }

    private static void texts(View v, StringBuilder b) {
        // Only visibility of the TextView itself is checked. Hidden TextViews are skipped, while a
        // hidden ViewGroup is still descended into.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            b.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    /** Position of the row showing this text, waiting for it to appear. */
    public static int find(ListView l, String text) {
        // One-element array, because the lambda can only write to an effectively final variable.
        int[] pos = {-1};
        waitFor(() -> {
            // Scans only the rows between header and footer views. While the adapter is null the
            // loop ends at once and the condition reports false.
            for (int i = l.getHeaderViewsCount(); l.getAdapter() != null && i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
                if (row(l, i).contains(text)) {
                    pos[0] = i;
                    return true;
                }
            }
            return false;
        });
        return pos[0];
    }

    public static void tap(ListView l, int pos) {
        // Passes the adapter's own item id so the click listener receives the id a real tap would
        // give.
        l.performItemClick(null, pos, l.getAdapter().getItemId(pos));
    }

    public static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.listview);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Hands what the screen started by intent i returned back to its caller. */
    public static void back(Activity caller, Intent i, Activity started) {
        shadowOf(caller).receiveResult(i, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    private KcAddActivity openForm(String customer) {
        KcMainActivity main = Robolectric.buildActivity(KcMainActivity.class).setup().get();
        click(main, R.id.search);
        // The search button on the stock list opens the stock form.
        KcAddActivity form = start(nextStarted(main));
        click(form, R.id.rl_khmc);
        Intent i = nextStarted(form);
        Activity picker = start(i);
        // Tapping the customer's row in the picker selects it; the form learns of it only through
        // back.
        tap(list(picker), find(list(picker), customer));
        back(form, i, picker);
        assertEquals(customer, text(form, R.id.tv_khmc));
        return form;
    }

    /** The product picker, then the quantity screen for the product it opens. */
    private static void addProduct(KcAddActivity form, String name, String amount) {
        click(form, R.id.rl_sale);
        Intent i = nextStarted(form);
        Activity products = start(i);
        tap(list(products), find(list(products), name));
        // Tapping a product opens the quantity screen straight from the product picker.
        Intent numIntent = nextStarted(products);
        Activity num = start(numIntent);
        type(num, R.id.et_kc_num, amount);
        type(num, R.id.et_bz, "货架");
        click(num, R.id.btn_send);
        // The quantity must reach the product picker before the product picker's result is handed
        // to the form, so the two back calls keep this order.
        back(products, numIntent, num);
        back(form, i, products);
    }

    private void reportTwoProducts() {
        KcAddActivity form = openForm("东方烟酒店");
        addProduct(form, "53度", "20");
        addProduct(form, "配制酒", "10");
        // The second 53度 entry merges into the existing line, 20 + 6 = 26, so the form still
        // counts two products.
        addProduct(form, "53度", "6");
        assertEquals("商品:2", text(form, R.id.tv_sp));
        click(form, R.id.btn_location_send);
        waitFor(form::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportedStockIsStoredAndShownForThatCustomer() {
        reportTwoProducts();
        // The reported customer has khdaid "1"; only its lines are selected from the stock area.
        List<JsonObject> lines = server.store().where("stock", o -> "1".equals(o.get("khdaid").getAsString()));
        assertEquals(2, lines.size());
        // 26.0 is the merged 20 + 6, compared with zero tolerance.
        assertEquals(26.0, lines.get(0).get("amount").getAsDouble(), 0);
        assertEquals("103", lines.get(1).get("pid").getAsString());
        // After a successful send, the draft key sp_productsvo is gone from the sp_khda
        // preferences.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("sp_khda", 0).contains("sp_productsvo"));

        KcMainActivity main = Robolectric.buildActivity(KcMainActivity.class).setup().get();
        tap(list(main), find(list(main), "东方烟酒店"));
        ListView stock = list(start(nextStarted(main)));
        assertTrue(row(stock, find(stock, "53度")).contains("库存：26瓶"));
        assertTrue(row(stock, find(stock, "配制酒")).contains("库存：10瓶"));
        // The customer's stock list holds exactly the two reported products.
        assertEquals(2, stock.getAdapter().getCount());
    }

    @Test
    public void productStockAddsUpTheCustomersReports() {
        reportTwoProducts();
        ShangPinKuCunMainActivity screen = Robolectric.buildActivity(ShangPinKuCunMainActivity.class).setup().get();
        ListView l = list(screen);
        String row = row(l, find(l, "配制酒"));
        // 配制酒 shows an internal stock of 240 next to the market stock of 10 that this report
        // added.
        assertTrue(row, row.contains("内部库存：240瓶") && row.contains("市场库存：10瓶"));
        // 42度 is in stock at 迎宾大酒店 only (seed: 30)
        assertTrue(row(l, find(l, "42度")).contains("市场库存：30瓶"));

        ((TextView) l.getAdapter().getView(l.getHeaderViewsCount() - 1, null, l).findViewById(R.id.query)).setText("露酒");
        // The filter is done once exactly one row remains between the headers and footers.
        waitFor(() -> l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() == 1);
        assertTrue(row(l, l.getHeaderViewsCount()).contains("露酒 40度"));
    }

    @Test
    public void deletedLineLeavesTheLaterProductsInPlace() {
        KcAddActivity form = openForm("东方烟酒店");
        addProduct(form, "53度", "5");
        addProduct(form, "配制酒", "6");
        addProduct(form, "露酒", "7");
        ListView lines = list(form);
        // The middle line, 配制酒, is deleted, leaving 53度 × 5 and 露酒 × 7.
        lines.getAdapter().getView(find(lines, "配制酒"), null, lines).findViewById(R.id.tv_delete).performClick();
        assertEquals("商品:2", text(form, R.id.tv_sp));
        // From the two totals, 3 more 露酒 add 2220.00 − 1956.00 = 264.00, so 88.00 each; 7 × 88 =
        // 616 leaves 1340.00 for 5 of 53度.
        assertEquals("总计:1956.00", text(form, R.id.tv_zongji));
        addProduct(form, "露酒", "3");
        // The new 露酒 entry merges into the line kept after the deletion: 7 + 3 = 10.
        assertTrue(row(lines, find(lines, "露酒")).contains("库存数量：10"));
        assertEquals("总计:2220.00", text(form, R.id.tv_zongji));
    }

    @Test
    public void reportWithoutProductIsRefusedAndKeptAsDraft() {
        KcAddActivity form = openForm("迎宾大酒店");
        click(form, R.id.btn_location_send);
        // Nothing finishes to wait for, so settle lets the refusal and its toast happen.
        settle();
        assertEquals("商品不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // Only the two seeded stock rows exist; the refused report stored nothing.
        assertEquals(2, server.store().all("stock").size());
        // the draft is kept for the next opening
        form.onBackPressed();
        // A form built with no intent reopens showing the drafted customer.
        KcAddActivity again = Robolectric.buildActivity(KcAddActivity.class).setup().get();
        assertEquals("迎宾大酒店", text(again, R.id.tv_khmc));
    }
}

/*
 * Drives each data-analysis screen through Robolectric against a newly started backend. Each test
 * seeds its store with visits, stock reports, a price application or customer records, then reads
 * the ranking rows or chart points the screen shows. Screens are opened with open, which sets the
 * logged-in user and passes the type and isBm extras. Tests poll with waitFor because lists and
 * charts fill asynchronously after the screen is set up. The rows helper flattens a list into
 * "a|b|c" strings so a whole ranking fits in one assertion, and points reads a chart's first line.
 */
package com.ixlevel.sjfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixlevel.AppTestBase;
import com.ixlevel.activity.DataAnalysisMainFragment;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.sjfx.DataAnalysisChangJiaTouRuJineActivity;
import com.ixlevel.work.sjfx.DataAnalysisDanDianDanPinJiaGeActivity;
import com.ixlevel.work.sjfx.DataAnalysisDanPinKuCunActivity;
import com.ixlevel.work.sjfx.DataAnalysisSaleTongJiActivity;
import com.ixlevel.work.sjfx.DataAnalysisShowSJFXActivity;
import com.ixlevel.work.sjfx.DataAnalysisShowSJFX_DPKHJXLActivity;
import com.ixlevel.work.sjfx.DataAnalysisYeWuYuanBaiFangCiShuActivity;
import com.ixlevel.work.sjfx.DataAnalysisYeWuYuanBaiFangShiChangActivity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import backend.KcArea;
import backend.KhbfArea;
import backend.ShenqingArea;
import backend.Store;

/**
 * 数据分析：每个界面按它的启动方式打开，显示后台从保存的拜访、订单、库存、价格申请和客户档案算出的排名或走势。
 * 张三（13800000001，销售一部）和李四（13800000002，销售部，含销售一部）各有一次今天的拜访：
 * 张三在东方烟酒店（客户 1）订 2 瓶 101（536 元），上报 101 进货 10、销售 4、库存 20，102 进货 3、销售 8；
 * 李四在迎宾大酒店（客户 2）订 10 瓶 102（1580 元），上报 101 进货 1、销售 9、库存 7。
 */
public class DataAnalysisTest extends AppTestBase {

    /**
     * Login names used as the owner of seeded records and as the user a screen runs as; which one
     * a screen runs as, together with isBm, decides whose records it ranks.
     */
    private static final String ZHANG = "13800000001";
    private static final String LI = "13800000002";

    /**
     * The static server field is replaced here, so code must reach the store through store() after
     * this runs rather than keep an earlier reference.
     */
    @Before
    public void freshServer() {
        // each test starts from the seed data only
        server.stop();
        server = BackendServer.start();
    }

    /**
     * Reads the server field on each call, so it always points at the server restarted for the
     * current test.
     */
    private static Store store() {
        return server.store();
    }

    private static void storeVisits() {
        // Today's date keeps the visits inside the range the screens show by default;
        // orderAmountRankingBySalespersonAndEmptyRange checks the other side by picking an earlier
        // month and getting no rows.
        String now = LocalDate.now() + " 10:00:00";
        // xlsb holds per-product purchase (jhl), sales (xsl) and stock (kcl) counts, and ddmx
        // holds order lines whose price times amount give order totals; both are passed as JSON
        // text inside a string property, not as nested arrays.
        store().insert(KhbfArea.VISITS, visit(ZHANG, "1", "sjfx-1", now, "600",
                "[{\"pid\":\"101\",\"jhl\":\"10\",\"xsl\":\"4\",\"kcl\":\"20\"},{\"pid\":\"102\",\"jhl\":\"3\",\"xsl\":\"8\",\"kcl\":\"5\"}]",
                "[{\"pid\":\"101\",\"productName\":\"清香型白酒 53度 500ml\",\"price\":\"268\",\"amount\":\"2\"}]"));
        store().insert(KhbfArea.VISITS, visit(LI, "2", "sjfx-2", now, "1800",
                "[{\"pid\":\"101\",\"jhl\":\"1\",\"xsl\":\"9\",\"kcl\":\"7\"}]",
                "[{\"pid\":\"102\",\"productName\":\"清香型白酒 42度 475ml\",\"price\":\"158\",\"amount\":\"10\"}]"));
    }

    /**
     * Every field, including the nested report and order JSON, is stored as a string property;
     * salespersonVisitCountsAndDurations passes empty strings for a visit with no report and no
     * order.
     */
    private static JsonObject visit(String login, String khdaid, String dataId, String start, String duration,
                                    String xlsb, String ddmx) {
        JsonObject v = new JsonObject();
        v.addProperty("login", login);
        v.addProperty("khdaid", khdaid);
        v.addProperty("dataId", dataId);
        v.addProperty("startTime", start);
        v.addProperty("bfDuration", duration);
        v.addProperty("xlsb", xlsb);
        v.addProperty("ddmx", ddmx);
        return v;
    }

    /**
     * The login name is set before the intent and activity exist, so it is already in place when
     * setup() takes the screen through create, start and resume. type selects the screen's variant
     * and isBm the department-wide view.
     */
    private static <T extends Activity> T open(Class<T> cls, String login, int type, boolean isBm) {
        BaseApplication.getInstance().setLoginName(login);
        Intent intent = new Intent(BaseApplication.getInstance(), cls);
        intent.putExtra("type", type);
        intent.putExtra("isBm", isBm);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The rows a list shows: each row's texts of the given views, joined with "|". */
    private static List<String> rows(ListView list, int... ids) {
        // Unwrapping the header adapter keeps header and footer views out of both the count and
        // the rendered rows.
        Adapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<String> out = new ArrayList<>();
        // A list whose adapter is not set yet gives an empty result instead of throwing, so
        // callers can poll on its size.
        if (adapter == null) {
            return out;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, so rows
            // are read even when they are not laid out on screen.
            View row = adapter.getView(i, null, list);
            StringBuilder sb = new StringBuilder();
            for (int id : ids) {
                // With ids tv_mc, tv_name and tv_pm_msg a row reads like "1|name|1580". The cast
                // requires every given id to be a TextView in the row.
                sb.append(sb.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
            }
            out.add(sb.toString());
        }
        return out;
    }

    private static List<PointValue> points(Activity a) {
        LineChartView chart = (LineChartView) a.findViewById(R.id.chart);
        // The chart's data is set only once loading finishes, so this waits for it. Only the first
        // line's values are returned.
        waitFor(() -> chart.getLineChartData() != null);
        return chart.getLineChartData().getLines().get(0).getValues();
    }

    @Test
    public void dataTabListsDepartmentScreensAndOpensThem() {
        // A bare FragmentActivity hosts the fragment, so the menu is tested without the app's main
        // screen.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its list can be read on the next line.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, DataAnalysisMainFragment.newInstance(2)).commitNow();
        ListView list = (ListView) host.findViewById(R.id.listview);
        List<String> names = rows(list, R.id.tv_name);
        assertEquals("商品订单金额排名", names.get(0));
        assertTrue(names.contains("业务员拜访次数排名"));
        // Tapping the first entry must start the order-amount ranking screen with type 0 and isBm
        // true.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(DataAnalysisSaleTongJiActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("type", -1));
        assertTrue(started.getBooleanExtra("isBm", false));

        // newInstance(3) yields no entries: the list count is 0 and the empty view is shown.
        FragmentActivity none = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        none.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, DataAnalysisMainFragment.newInstance(3)).commitNow();
        assertEquals(0, ((ListView) none.findViewById(R.id.listview)).getCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void orderAmountRankingBySalespersonAndEmptyRange() {
        storeVisits();
        // As LI with type 2 and isBm true, salespeople are ranked by order amount: LI's 10 × 158 =
        // 1580 comes above ZHANG's 2 × 268 = 536.
        DataAnalysisSaleTongJiActivity a = open(DataAnalysisSaleTongJiActivity.class, LI, 2, true);
        ListView list = (ListView) a.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("业务员订单金额排名", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("[1|李四|1580, 2|张三|536]", rows(list, R.id.tv_mc, R.id.tv_name, R.id.tv_pm_msg).toString());

        // a month without orders
        pickDate(a, R.id.tv_start_date, 2020, 0, 1);
        pickDate(a, R.id.tv_end_date, 2020, 0, 31);
        // The picked range only takes effect after search is clicked; the list then empties and
        // the empty view turns visible.
        click(a, R.id.search);
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_empty).getVisibility());
    }

    /**
     * Month is zero-based as in DatePickerDialog, so (2020, 0, 31) must appear as "2020-01-31".
     * Waiting on that text confirms the date listener ran before the caller continues.
     */
    private static void pickDate(Activity a, int id, int year, int month, int day) {
        click(a, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the dialog hands the click on through the main looper
        waitFor(() -> ((TextView) a.findViewById(id)).getText().toString().equals(
                String.format("%04d-%02d-%02d", year, month + 1, day)));
    }

    @Test
    public void productPurchaseAndSalesRanking() {
        // Opened before any visits exist, the list gets an adapter with no rows; settle() lets
        // pending work finish so the zero count is final.
        DataAnalysisShowSJFXActivity empty = open(DataAnalysisShowSJFXActivity.class, ZHANG, 1, false);
        ListView emptyList = (ListView) empty.findViewById(R.id.listview);
        waitFor(() -> emptyList.getAdapter() != null);
        settle();
        assertEquals(0, rows(emptyList, R.id.tv_name).size());

        storeVisits();
        // As ZHANG with isBm false only ZHANG's visit counts. Product 101 ranks by purchase with
        // 10, not 11, so LI's purchase of 1 is left out.
        DataAnalysisShowSJFXActivity a = open(DataAnalysisShowSJFXActivity.class, ZHANG, 1, false);
        ListView list = (ListView) a.findViewById(R.id.listview);
        waitFor(() -> rows(list, R.id.tv_name).size() == 2);
        assertEquals("[清香型白酒 53度 500ml|10, 清香型白酒 42度 475ml|3]", rows(list, R.id.tv_name, R.id.tv_stocks).toString());

        // The sales button re-sorts by xsl, putting 102 with 8 above 101 with 4, and switches the
        // column label.
        click(a, R.id.btn_xslpm);
        waitFor(() -> rows(list, R.id.tv_stocks).equals(Arrays.asList("8", "4")));
        assertEquals("[清香型白酒 42度 475ml|8, 清香型白酒 53度 500ml|4]", rows(list, R.id.tv_name, R.id.tv_stocks).toString());
        assertEquals("销售量", ((TextView) a.findViewById(R.id.tv_pm_msg)).getText().toString());
    }

    @Test
    public void oneStoreProductRankingForTheDepartment() {
        storeVisits();
        // Type 4 with isBm true adds a store spinner. Waiting for its 3 entries ensures the
        // choices are loaded before one is selected.
        DataAnalysisShowSJFXActivity a = open(DataAnalysisShowSJFXActivity.class, LI, 4, true);
        Spinner spinner = (Spinner) a.findViewById(R.id.spinner);
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 3);
        spinner.setSelection(1);
        ListView list = (ListView) a.findViewById(R.id.listview);
        // The single row's value 1 matches the purchase of product 101 in LI's visit at customer
        // 2.
        waitFor(() -> rows(list, R.id.tv_name).size() == 1);
        assertEquals("[清香型白酒 53度 500ml|1]", rows(list, R.id.tv_name, R.id.tv_stocks).toString());
    }

    @Test
    public void stockTrendOfOneProduct() {
        storeVisits();
        // An extra stock report by ZHANG for product 101 at customer 2, timed earlier today than
        // the visits.
        JsonObject report = new JsonObject();
        report.addProperty("login", ZHANG);
        report.addProperty("khdaid", "2");
        report.addProperty("pid", "101");
        report.addProperty("amount", 6);
        report.addProperty("sbsj", LocalDate.now() + " 09:00:00");
        store().insert(KcArea.STOCK, report);

        DataAnalysisDanPinKuCunActivity a = open(DataAnalysisDanPinKuCunActivity.class, ZHANG, 0, false);
        List<PointValue> points = points(a);
        // seven days, today first at x 7: the visit's 20 at store 1 and the report's 6 at store 2
        assertEquals(7, points.size());
        assertEquals(7f, points.get(0).getX(), 0);
        assertEquals(26f, points.get(0).getY(), 0);
        // The day before today has no data and plots as 0 rather than being left out, which keeps
        // seven points.
        assertEquals(0f, points.get(1).getY(), 0);
        // The chart message stays hidden while the chart has points.
        assertEquals(View.GONE, a.findViewById(R.id.tv_chart_msg).getVisibility());

        // a product nobody reported: the empty message
        Spinner spinner = (Spinner) a.findViewById(R.id.spinner);
        // Selecting position 3 reloads the chart. With no stock data for that product the message
        // view becomes visible.
        spinner.setSelection(3);
        waitFor(() -> a.findViewById(R.id.tv_chart_msg).getVisibility() == View.VISIBLE);
    }

    @Test
    public void priceTrendOfOneProductInOneStore() {
        // A price application for customer 1 in state "passed", with one detail row setting
        // product 101 to 258. Here detailInfo is a real JSON array, unlike the string-encoded
        // fields of visits.
        JsonObject app = new JsonObject();
        app.addProperty("proposer", ZHANG);
        app.addProperty("customerId", "1");
        app.addProperty("state", "passed");
        app.addProperty("sendTime", LocalDate.now() + " 08:00:00");
        JsonArray detail = new JsonArray();
        JsonObject row = new JsonObject();
        row.addProperty("productId", "101");
        row.addProperty("price", "258");
        detail.add(row);
        app.add("detailInfo", detail);
        store().insert(ShenqingArea.PRICE, app);

        DataAnalysisDanDianDanPinJiaGeActivity a = open(DataAnalysisDanDianDanPinJiaGeActivity.class, ZHANG, 0, false);
        List<PointValue> points = points(a);
        // The first point carries the applied price, 258.
        assertEquals(258f, points.get(0).getY(), 0);
        assertEquals(View.GONE, a.findViewById(R.id.tv_chart_msg).getVisibility());
    }

    @Test
    public void oneProductRankedByCustomer() {
        storeVisits();
        // Type 0 with isBm true ranks customers for product 101 across the department. By
        // purchase, customer 1 has 10 and customer 2 has 1; after the sales button, customer 2 has
        // 9 and customer 1 has 4.
        DataAnalysisShowSJFX_DPKHJXLActivity a = open(DataAnalysisShowSJFX_DPKHJXLActivity.class, LI, 0, true);
        ListView list = (ListView) a.findViewById(R.id.listview);
        waitFor(() -> rows(list, R.id.tv_name).size() == 2);
        assertEquals("[东方烟酒店|10, 迎宾大酒店|1]", rows(list, R.id.tv_name, R.id.tv_stocks).toString());
        click(a, R.id.btn_xslpm);
        waitFor(() -> rows(list, R.id.tv_stocks).equals(Arrays.asList("9", "4")));
        assertEquals("[迎宾大酒店|9, 东方烟酒店|4]", rows(list, R.id.tv_name, R.id.tv_stocks).toString());
    }

    @Test
    public void manufacturerInputByCustomer() {
        // Both customers get the same lastUpdateTime from a single Store.now() call.
        String now = Store.now();
        // Store.update applies the second lambda to each customer whose id matches the first.
        // Customer 1 gets 2 units of 101 and customer 2 gets 5 units of 102.
        store().update("customers", c -> "1".equals(Store.str(c, "id")), c -> {
            c.addProperty("jsonProductFanLi", "[{\"pid\":\"101\",\"amount\":\"2\"}]");
            c.addProperty("lastUpdateTime", now);
        });
        store().update("customers", c -> "2".equals(Store.str(c, "id")), c -> {
            c.addProperty("jsonProductFanLi", "[{\"pid\":\"102\",\"amount\":\"5\"}]");
            c.addProperty("lastUpdateTime", now);
        });
        // Amounts come out as units times the prices seen in the seeded orders: customer 2's 5 ×
        // 158 = 790 ranks above customer 1's 2 × 268 = 536.
        DataAnalysisChangJiaTouRuJineActivity a = open(DataAnalysisChangJiaTouRuJineActivity.class, ZHANG, 0, false);
        ListView list = (ListView) a.findViewById(R.id.listview);
        waitFor(() -> rows(list, R.id.tv_name).size() == 2);
        assertEquals("[1|迎宾大酒店|790, 2|东方烟酒店|536]", rows(list, R.id.tv_mc, R.id.tv_name, R.id.tv_pm_msg).toString());
    }

    @Test
    public void salespersonVisitCountsAndDurations() {
        storeVisits();
        // A third visit by ZHANG, 300 seconds long with empty report and order strings, still
        // counts as a visit.
        store().insert(KhbfArea.VISITS, visit(ZHANG, "2", "sjfx-3", LocalDate.now() + " 15:00:00", "300", "", ""));

        // Even opened as LI with isBm false, the count lists both salespeople: ZHANG with 2 visits
        // above LI with 1.
        DataAnalysisYeWuYuanBaiFangCiShuActivity counts = open(DataAnalysisYeWuYuanBaiFangCiShuActivity.class, LI, 0, false);
        ListView countList = (ListView) counts.findViewById(R.id.listview);
        waitFor(() -> rows(countList, R.id.tv_name).size() == 2);
        assertEquals("[张三|2, 李四|1]", rows(countList, R.id.tv_name, R.id.tv_pm_msg).toString());

        // Durations are summed seconds shown as minutes and seconds: LI's 1800 s gives 30分0秒 and
        // ranks above ZHANG's 600 + 300 = 900 s, which gives 15分0秒.
        DataAnalysisYeWuYuanBaiFangShiChangActivity durations = open(DataAnalysisYeWuYuanBaiFangShiChangActivity.class, LI, 0, false);
        ListView durationList = (ListView) durations.findViewById(R.id.listview);
        waitFor(() -> rows(durationList, R.id.tv_name).size() == 2);
        assertEquals("[李四|30分0秒, 张三|15分0秒]", rows(durationList, R.id.tv_name, R.id.tv_pm_msg).toString());
    }
}

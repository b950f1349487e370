/*
 * Tests taking an order during a customer visit, using StockTest's static screen helpers to start
 * screens, find and tap list rows, and send results back up the chain. Before each test the
 * backend is restarted, the customer cache is cleared and the login name is set. customer() builds
 * the visited customer with id "1". setAmount() opens a cart row's quantity screen, types an
 * amount and sends the result back to the cart. The tests follow an order from the visit to the
 * upload and the order list, and cover a decimal price, an empty cart and the customer picker.
 */
package com.ixlevel.sale;

import static com.ixlevel.kc.StockTest.back;
import static com.ixlevel.kc.StockTest.find;
import static com.ixlevel.kc.StockTest.list;
import static com.ixlevel.kc.StockTest.row;
import static com.ixlevel.kc.StockTest.start;
import static com.ixlevel.kc.StockTest.tap;
import static com.ixlevel.kc.StockTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlevel.AppTestBase;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.CustomerCache;
import com.ixlevel.work.khbf.KhbfStartActivity;
import com.ixlevel.work.khbf.utils.KhbfConfigUtils;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.ixlevel.work.sale.SaleAddActivity;
import com.ixlevel.work.sale.SaleMainActivity;
import com.ixlevel.work.sale.SelectKhActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** An order taken on a visit, the order list, the customer picker; as 张三. */
public class OrderTest extends AppTestBase {
    /**
     * Request path under which the store keeps uploaded visits.
     */
    private static final String VISITS = "/Platform/CustomerVisit/mobile/SendKhbfV3.aspx";

    @Before
    public void asZhang() {
        server.stop();
        server = BackendServer.start();
        // Cleared so that customers cached by an earlier test do not show up in this test's
        // screens.
        CustomerCache.getInstance().clear();
        BaseApplication.getInstance().setLoginName("13800000001");
    }

    private static FenJiuKhdaVo customer() {
        FenJiuKhdaVo khda = new FenJiuKhdaVo();
        // The picker test expects the other seeded customer to come back with id "2".
        khda.setId("1");
        khda.setName("东方烟酒店");
        khda.setLatitude(39.9123);
        khda.setLongitude(116.4101);
        return khda;
    }

    /** In the cart, a row's 修改 opens the quantity screen; its result goes back to the cart. */
    private static void setAmount(Activity cart, int pos, String amount) {
        // A fresh row view is built so that its edit control can be clicked without the list being
        // laid out.
        list(cart).getAdapter().getView(pos, null, list(cart)).findViewById(R.id.tv_edit).performClick();
        Intent i = nextStarted(cart);
        Activity num = start(i);
        type(num, R.id.et_gm_num, amount);
        click(num, R.id.btn_send);
        // The quantity screen was built separately, so back() is used to send its result to the
        // cart.
        back(cart, i, num);
    }

    @Test
    public void orderTakenOnAVisitIsUploadedAndListedWithItsLines() {
        Activity begin = start(new Intent(RuntimeEnvironment.getApplication(), KhbfStartActivity.class).putExtra("data", customer()));
        // The location is fed and settled before the start button is pressed, so the visit begins
        // with a position.
        feedLocation(34.7467, 113.6254);
        settle();
        click(begin, R.id.btn_start);
        waitFor(() -> shadowOf(begin).peekNextStartedActivity() != null);
        Activity visit = start(nextStarted(begin));
        // The order entry row has to be shown before it can be clicked.
        waitFor(() -> visit.findViewById(R.id.ll_dd).isShown());

        click(visit, R.id.ll_dd);
        Intent saleIntent = nextStarted(visit);
        Activity sale = start(saleIntent);
        click(sale, R.id.rl_sale);
        Intent listIntent = nextStarted(sale);
        Activity products = start(listIntent);
        tap(list(products), find(list(products), "53度"));
        tap(list(products), find(list(products), "配制酒"));
        click(products, R.id.iv_new_contact);
        Intent cartIntent = nextStarted(products);
        Activity cart = start(cartIntent);
        // Two of 53度 and three of 配制酒 give line totals of 536 and 594, as the order lines check
        // below. That is 268 and 198 a unit, and 536 + 594 = 1130.
        setAmount(cart, 0, "2");
        setAmount(cart, 1, "3");
        assertEquals("￥1130.00", text(cart, R.id.tv_amount));
        click(cart, R.id.btn_submit);
        // Results are sent back in reverse order of opening: cart to product list, then product
        // list to order form.
        back(products, cartIntent, cart);
        back(sale, listIntent, products);
        assertEquals("商品:2", text(sale, R.id.tv_sp));
        type(sale, R.id.et_bz, "周五送货");
        click(sale, R.id.btn_submit);
        // Submitting the order form returns to the visit, which then marks the order as filled in.
        back(visit, saleIntent, sale);
        assertEquals("已填写", text(visit, R.id.tv_dd_state));

        click(visit, R.id.btn_stop_khbf);
        // Ending the visit uploads it, with the order inside, under the visits path.
        waitFor(() -> !server.store().all(VISITS).isEmpty());
        JsonObject stored = server.store().all(VISITS).get(0);
        assertEquals("周五送货", stored.get("ddbz").getAsString());
        // A delta of 0 demands exactly 1130.
        assertEquals(1130.0, stored.get("moneys").getAsDouble(), 0);

        // The order list is built directly, as a new screen, after the visit has ended.
        Activity orders = Robolectric.buildActivity(SaleMainActivity.class).setup().get();
        ListView pending = list(orders);
        int pos = find(pending, "东方烟酒店");
        assertTrue(row(pending, pos), row(pending, pos).contains("1130"));
        tap(pending, pos);
        Activity order = start(nextStarted(orders));
        // The badge on the goods row shows the count of order lines, 2.
        waitFor(() -> "2".equals(text(order, R.id.unread_msg_number)));
        click(order, R.id.rl_sale);
        ListView lines = list(start(nextStarted(order)));
        assertEquals(2, lines.getAdapter().getCount());
        assertTrue(row(lines, 0), row(lines, 0).contains("53度") && row(lines, 0).contains("536"));
        assertTrue(row(lines, 1), row(lines, 1).contains("配制酒") && row(lines, 1).contains("594"));
    }

    /**
     * A price that is no number is refused on the quantity screen; 3 × 9.90 is 29.7 in the order,
     * not a float's 29.699999.
     */
    @Test
    public void orderMoneyOfADecimalPriceIsExact() {
        Activity sale = start(new Intent(RuntimeEnvironment.getApplication(), SaleAddActivity.class)
                .putExtra("khda", customer()).putExtra("iskhbf", true));
        click(sale, R.id.rl_sale);
        Intent listIntent = nextStarted(sale);
        Activity products = start(listIntent);
        tap(list(products), find(list(products), "配制酒"));
        click(products, R.id.iv_new_contact);
        Intent cartIntent = nextStarted(products);
        Activity cart = start(cartIntent);
        list(cart).getAdapter().getView(0, null, list(cart)).findViewById(R.id.tv_edit).performClick();
        Intent i = nextStarted(cart);
        Activity num = start(i);
        type(num, R.id.et_gm_num, "3");
        // A lone "." is refused with a toast and the screen stays open; then 9.9 is typed instead.
        type(num, R.id.et_gm_price, ".");
        click(num, R.id.btn_send);
        assertEquals("请输入正确的价格！", ShadowToast.getTextOfLatestToast());
        type(num, R.id.et_gm_price, "9.9");
        click(num, R.id.btn_send);
        back(cart, i, num);
        click(cart, R.id.btn_submit);
        back(products, cartIntent, cart);
        back(sale, listIntent, products);
        click(sale, R.id.btn_submit);
        // getDdtj returns the saved order as JSON. 3 × 9.9 has to come out as "29.7".
        JsonObject order = JsonParser.parseString(KhbfConfigUtils.getDdtj(sale)).getAsJsonObject();
        assertEquals("29.7", order.get("moneys").getAsString());
    }

    @Test
    public void orderWithEmptyCartIsRefused() {
        Activity sale = start(new Intent(RuntimeEnvironment.getApplication(), SaleAddActivity.class)
                .putExtra("khda", customer()).putExtra("iskhbf", true));
        click(sale, R.id.btn_submit);
        assertEquals("请选择商品后提交！", ShadowToast.getTextOfLatestToast());
        assertFalse(sale.isFinishing());
        // An empty result shows that the refused submit saved no order.
        assertTrue(TextUtils.isEmpty(KhbfConfigUtils.getDdtj(sale)));
    }

    @Test
    public void customerPickerFiltersByNameAndReturnsTheCustomer() {
        // A plain activity acts as the caller, so the picker has a requester for the result it
        // sets.
        Activity form = Robolectric.buildActivity(Activity.class).setup().get();
        form.startActivityForResult(new Intent(form, SelectKhActivity.class), 0);
        Activity picker = start(nextStarted(form));
        ListView l = list(picker);
        // Finding the first customer shows the full list has loaded before the query narrows it.
        find(l, "东方烟酒店");
        type(picker, R.id.query, "迎宾");
        // The query 迎宾 leaves a single row.
        waitFor(() -> l.getAdapter().getCount() == 1);
        tap(l, find(l, "迎宾大酒店"));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The chosen customer comes back in "data" as a FenJiuKhdaVo with id "2".
        assertEquals("2", ((FenJiuKhdaVo) shadowOf(picker).getResultIntent().getSerializableExtra("data")).getId());
    }
}

/*
 * Tests customer files against a server restarted before each test, with the login set and a list
 * that setup reloads until it shows the two seeded customers. add drives the list's add button and
 * the form, and hands the form's result back to the list only when the form finishes. show finds a
 * row by customer name and opens its detail screen. The tests cover storing and listing a new
 * customer, refusing a duplicate name, editing with location marking and product unticking, and
 * sharing with other users. Screens are compared with the server's stored JSON read through Store.
 */
package com.ixlevel.khda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixlevel.AppTestBase;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.khda.KhDaShowActivity;
import com.ixlevel.work.khda.KhdaAddOrUpdateActivity;
import com.ixlevel.work.khda.KhdaSelectShanpinActivity;
import com.ixlevel.work.khda.KhdafenjiuMainActivity;
import com.ixlevel.work.khda.OptionsActivity;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.ixlevel.work.sale.domain.ProductVo;
import com.ixlevel.work.select_users.SelectUsersMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import backend.BackendServer;
import backend.Store;

/** Customer files. 张三 (13800000001) owns two seeded customers. */
public class KhdaTest extends AppTestBase {
    /**
     * Toast shown for a duplicate name; add waits for either this toast or the form finishing.
     */
    private static final String REPEAT = "客户名称重复，请重新填写！";
    private KhdafenjiuMainActivity main;
    private ListView list;

    @Before
    public void freshServerAndList() {
        server.stop();
        server = BackendServer.start();
        BaseApplication.getInstance().setLoginName("13800000001");
        main = Robolectric.buildActivity(KhdafenjiuMainActivity.class).setup().get();
        list = (ListView) main.findViewById(R.id.listview);
        // the local copy may hold an earlier run's customers: reload them as a pull-down does
        main.refreshData();
        // Two rows once the seeded customers owned by this login are loaded.
        waitFor(() -> rows() == 2);
    }

    private int rows() {
        // Counts only rows between headers and footers; −1 while there is no adapter, so no wait
        // on a count can pass too early.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Opens a started form and waits until its pickers (types, province/city/district) are filled. */
    private KhdaAddOrUpdateActivity openForm(Intent intent) {
        KhdaAddOrUpdateActivity form = Robolectric.buildActivity(KhdaAddOrUpdateActivity.class, intent).setup().get();
        // The form is usable only after both the type spinner and the area spinner have adapters.
        waitFor(() -> ((Spinner) form.findViewById(R.id.khlx_spinner)).getAdapter() != null
                && ((Spinner) form.findViewById(R.id.select_area_sp)).getAdapter() != null);
        settle();
        return form;
    }

    /** The add button of the list, the form filled and sent. */
    private KhdaAddOrUpdateActivity add(String name) {
        click(main, R.id.btn_add);
        Intent intent = nextStarted(main);
        assertEquals(KhdaAddOrUpdateActivity.class.getName(), intent.getComponent().getClassName());
        KhdaAddOrUpdateActivity form = openForm(intent);
        type(form, R.id.khmc_et, name);
        type(form, R.id.lxr_et, "张经理");
        type(form, R.id.sj_et, "13911112222");
        type(form, R.id.addr_et, "长安街8号");
        click(form, R.id.btn_add);
        // A refused add leaves the form open, so its result is handed to the list only when it
        // finishes.
        waitFor(() -> form.isFinishing() || REPEAT.equals(ShadowToast.getTextOfLatestToast()));
        if (form.isFinishing()) {
            shadowOf(main).receiveResult(intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        }
        return form;
    }

    /** Taps the customer's row in the list and opens the detail screen it starts. */
    private KhDaShowActivity show(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof FenJiuKhdaVo && name.equals(((FenJiuKhdaVo) row).getName())) {
                // The item id passed is 0; the detail screen gets the customer through the intent
                // it starts.
                list.performItemClick(null, i, 0);
                KhDaShowActivity s = Robolectric.buildActivity(KhDaShowActivity.class, nextStarted(main)).setup().get();
                // The detail screen is ready once it shows the name it was opened for.
                waitFor(() -> name.contentEquals(((TextView) s.findViewById(R.id.khmc_et)).getText()));
                return s;
            }
        }
        throw new AssertionError(name + " not in the list");
    }

    @Test
    public void addedCustomerIsStoredAndListed() {
        add("测试客户");
        JsonObject stored = server.store().first("customers", "name", "测试客户");
        assertNotNull(stored);
        // The stored owner is the login set in setup.
        assertEquals("13800000001", Store.str(stored, "owner"));
        waitFor(() -> rows() == 3);
        show("测试客户");
    }

    @Test
    public void secondCustomerWithTheSameNameIsRefused() {
        add("测试客户");
        // The second add is refused, and the form is returned open so the test can check it.
        KhdaAddOrUpdateActivity again = add("测试客户");
        assertEquals(REPEAT, ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        // Only one stored customer has the name.
        assertEquals(1, server.store().where("customers", c -> "测试客户".equals(Store.str(c, "name"))).size());
    }

    @Test
    public void editedCustomerShowsTheChange() {
        add("测试客户");
        // hwlyid and clPids are set straight on the server, so the form opens with a goods source
        // and product 101 ticked.
        server.store().update("customers", c -> "测试客户".equals(Store.str(c, "name")), c -> {
            c.addProperty("hwlyid", "cjzx");
            c.addProperty("clPids", "101");
        });
        waitFor(() -> rows() == 3);
        KhDaShowActivity show = show("测试客户");
        // unmarked: the location button offers to mark it, which opens the form in edit mode
        click(show, R.id.btn_location);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        Intent edit = nextStarted(show);
        KhdaAddOrUpdateActivity form = openForm(edit);
        waitFor(() -> "测试客户".contentEquals(((TextView) form.findViewById(R.id.khmc_et)).getText()));
        // The form in this mode starts the map picker by itself; its answer supplies lat and lng.
        Intent map = nextStarted(form);
        assertEquals(OptionsActivity.class.getName(), map.getComponent().getClassName());
        shadowOf(form).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("lat", 34.75).putExtra("lng", 113.63));
        type(form, R.id.lxr_et, "王经理");
        // 我品处理: the saved product comes ticked; unticking it removes it
        click(form, R.id.ll_clcp);
        Intent pick = nextStarted(form);
        KhdaSelectShanpinActivity picker = Robolectric.buildActivity(KhdaSelectShanpinActivity.class, pick).setup().get();
        ListView products = (ListView) picker.findViewById(R.id.listview);
        waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() > products.getHeaderViewsCount() + products.getFooterViewsCount());
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            Object o = products.getItemAtPosition(i);
            // Tapping product 101 unticks it, because it came in ticked.
            if (o instanceof ProductVo && "101".equals(((ProductVo) o).getPid())) {
                products.performItemClick(null, i, 0);
            }
        }
        click(picker, R.id.btn_add);
        // The form's result is handed back with no data intent.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, null);
        click(form, R.id.btn_add);
        waitFor(form::isFinishing);
        JsonObject stored = server.store().first("customers", "name", "测试客户");
        assertEquals("王经理", Store.str(stored, "contact"));
        assertEquals("the goods source stays", "cjzx", Store.str(stored, "hwlyid"));
        // Unticking the only product leaves clPids as an empty string.
        assertEquals("", Store.str(stored, "clPids"));
        shadowOf(show).receiveResult(edit, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        // Once marked, the button offers 查看位置 instead.
        assertEquals("查看位置", ((TextView) show.findViewById(R.id.btn_location)).getText().toString());
        KhDaShowActivity again = show("测试客户");
        waitFor(() -> "王经理".contentEquals(((TextView) again.findViewById(R.id.lxr_et)).getText()));
    }

    @Test
    public void sharedCustomerIsStoredWithItsUsers() {
        KhDaShowActivity show = show("东方烟酒店");
        String distance = ((TextView) show.findViewById(R.id.tv_distance)).getText().toString();
        // The distance is 距离, digits, a point, exactly two decimals and 米, e.g. 距离1234.56米.
        assertTrue(distance, distance.matches("距离\\d+\\.\\d{2}米"));
        click(show, R.id.btn_share);
        Intent pick = nextStarted(show);
        assertEquals(SelectUsersMainActivity.class.getName(), pick.getComponent().getClassName());
        // Stands in for the picker's answer: two logins in newmembers.
        shadowOf(show).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("newmembers", new ArrayList<>(Arrays.asList("13800000002", "13800000004"))));
        waitFor(() -> Store.array(server.store().first("customers", "id", "1"), "fxrLogins").size() == 2);
        // The array keeps the logins in the order they were picked.
        assertEquals("[\"13800000002\",\"13800000004\"]", Store.array(server.store().first("customers", "id", "1"), "fxrLogins").toString());
    }
}

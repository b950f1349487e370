package com.ixlevel.shenqing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixlevel.AppTestBase;
import com.ixlevel.activity.MainActivity;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.login.JHLoginActivity;
import com.ixlevel.work.shenqing.FenjiuShenQingMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;

import backend.BackendServer;
import backend.Store;

import static backend.ShenqingArea.*;

/** Issues 12 and 13: 张三 (13800000001) applies through the applications menu; 李四 is the approver. */
public class ApplicationTest extends AppTestBase {
    public static final String ZHANG = "13800000001", LI = "13800000002", ZHAO = "13800000004";

    /** A fresh stand-in, and 张三 logged in through the login screen (features and contacts). */
    @Before
    public void login() {
        loginFresh();
    }

    public static void loginFresh() {
        server.stop();
        server = BackendServer.start();
        JHLoginActivity login = Robolectric.buildActivity(JHLoginActivity.class).setup().get();
        type(login, R.id.et_username, ZHANG);
        type(login, R.id.et_password, "123456");
        ((CheckBox) login.findViewById(R.id.cb_privacy)).setChecked(true);
        click(login, R.id.btnLogin);
        for (int tries = 0; ; tries++) { // the first login of a run loads much of the app
            try {
                waitFor(() -> {
                    Intent i = shadowOf(login).peekNextStartedActivity();
                    return i != null && MainActivity.class.getName().equals(i.getComponent().getClassName());
                });
                return;
            } catch (AssertionError e) {
                if (tries == 4) {
                    throw e;
                }
            }
        }
    }

    public static Store store() {
        return server.store();
    }

    public static JsonObject only(String collection) {
        assertEquals(1, store().all(collection).size());
        return store().all(collection).get(0);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            T a = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
            settle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens a menu screen as the hub does and taps its row with this title. */
    public static <T extends Activity> T openFrom(Class<? extends Activity> menuClass, String title) {
        Activity menu = Robolectric.buildActivity(menuClass).setup().get();
        ListView list = (ListView) menu.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("title"))) {
                list.performItemClick(null, i, i);
                return start(nextStarted(menu));
            }
        }
        throw new AssertionError("no " + title);
    }

    /** The kind's add form, through its list screen's add button and the free-flow choice. */
    public static <T extends Activity> T form(String kind) {
        Activity list = openFrom(FenjiuShenQingMainActivity.class, kind);
        click(list, R.id.btn_add);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_ziyou).performClick();
        return start(nextStarted(list));
    }

    /** Taps trigger, picks the row showing label in the screen it opens, and returns the choice. */
    public static void pick(Activity form, View trigger, String label) {
        trigger.performClick();
        Intent intent = nextStarted(form);
        Activity picker = start(intent);
        ListView list = (ListView) picker.findViewById(R.id.listview);
        waitFor(() -> row(list, label) >= 0);
        int at = row(list, label);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        shadowOf(form).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static int row(ListView list, String label) {
        Adapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) != null && shown(a.getView(i, null, list)).contains(label)) {
                return i;
            }
        }
        return -1;
    }

    public static void submit(Activity form, int button) {
        click(form, button);
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    /** Taps the first row of a list screen (waiting for it) and starts what it opened, if anything. */
    public static <T extends Activity> T openFirst(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listview);
        waitFor(() -> rows(screen) > 0);
        int at = list.getHeaderViewsCount();
        list.performItemClick(null, at, at);
        settle();
        Intent next = nextStarted(screen);
        return next == null ? null : start(next);
    }

    public static int rows(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listview);
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The texts a view shows, with every row of its lists. */
    public static String shown(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            Adapter a = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; i < a.getCount(); i++) {
                sb.append(shown(a.getView(i, null, (ViewGroup) v)));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(shown(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    public static String shown(Activity a) {
        return shown(a.getWindow().getDecorView());
    }

    static void set(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The row the form's add button appended last. */
    static View lastRow(Activity form) {
        ViewGroup rows = (ViewGroup) form.findViewById(R.id.ll_content);
        return rows.getChildAt(rows.getChildCount() - 1);
    }

    private static void pickDate(Activity form, int button, int daysFromToday) {
        click(form, button);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    // ------------------------------------------------------------------ the applications

    /** A leave from tomorrow to the day after; first refused without an approver. */
    public static void submitLeave() {
        Activity form = form("请假申请");
        type(form, R.id.et_qing_jia_tian_shu, "1");
        type(form, R.id.content_et, "家中有事");
        pickDate(form, R.id.btn_start_date, 1);
        pickDate(form, R.id.btn_end_date, 2);
        click(form, R.id.btn_submit);
        assertEquals("审批人不能为空！", ShadowToast.getTextOfLatestToast());
        pick(form, form.findViewById(R.id.ll_selected_user), "李四");
        submit(form, R.id.btn_submit);
    }

    public static void submitMatter(File file) {
        Activity form = form("事项申请");
        type(form, R.id.title_et, "参加展会");
        type(form, R.id.content_et, "下月参加糖酒会");
        if (file != null) {
            click(form, R.id.file_text);
            shadowOf(form).receiveResult(nextStarted(form), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
        pick(form, form.findViewById(R.id.ll_selected_user), "李四");
        submit(form, R.id.btn_submit);
    }

    /** Two rows of content and amount; first refused without a title. */
    public static void submitFee() {
        Activity form = form("费用申请");
        type(form, R.id.et_content, "招待费");
        type(form, R.id.et_price, "300");
        click(form, R.id.tv_add);
        set(lastRow(form), R.id.et_content, "交通费");
        set(lastRow(form), R.id.et_price, "45.5");
        pick(form, form.findViewById(R.id.ll_sendTo), "李四");
        click(form, R.id.btn_add);
        assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
        type(form, R.id.ed_title, "五月客户招待");
        submit(form, R.id.btn_add);
    }

    public static void submitGoods() {
        Activity form = form("货款申请");
        type(form, R.id.ed_title, "六月货款");
        type(form, R.id.ed_bz, "月底前付清");
        click(form, R.id.tv_add);
        String[][] rows = {{"甲酒厂", "清香型白酒", "汾阳", "500ml", "100", "3"}, {"乙酒厂", "配制酒", "太原", "475ml", "50.5", "2"}};
        int[] ids = {R.id.ed_payee, R.id.ed_product, R.id.ed_origin, R.id.ed_spec, R.id.ed_price, R.id.ed_quantity};
        for (int i = 0; i < ids.length; i++) {
            type(form, ids[i], rows[0][i]);
            set(lastRow(form), ids[i], rows[1][i]);
        }
        pick(form, form.findViewById(R.id.ll_sendTo), "李四");
        submit(form, R.id.btn_add);
    }

    public static void submitPrice() {
        Activity form = form("价格申请");
        pick(form, form.findViewById(R.id.rl_khmc), "东方烟酒店");
        pick(form, form.findViewById(R.id.ll_select_spmc), "53度");
        type(form, R.id.et_price, "260");
        click(form, R.id.tv_addpro);
        pick(form, lastRow(form).findViewById(R.id.ll_select_spmc), "42度");
        set(lastRow(form), R.id.et_price, "150");
        set(lastRow(form), R.id.et_zheng_ce, "十箱送一箱");
        ((RadioGroup) form.findViewById(R.id.rg_hs)).check(R.id.rb_s);
        ((RadioGroup) form.findViewById(R.id.rg_jiage)).check(R.id.rb_daj);
        type(form, R.id.et_fkfs, "现款");
        type(form, R.id.et_bz, "夏季促销供价");
        pick(form, form.findViewById(R.id.ll_selected_user), "李四");
        submit(form, R.id.btn_send);
    }

    public static void submitTrip() {
        Activity form = form("出差申请");
        type(form, R.id.et_bz, "拜访太原经销商");
        type(form, R.id.et_lien, "郑州-太原-郑州");
        type(form, R.id.et_addr, "太原");
        pick(form, form.findViewById(R.id.ll_selected_user), "李四");
        submit(form, R.id.btn_send);
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void leaveReachesTheApproverAndShowsInMyListWithItsProgress() {
        submitLeave();
        JsonObject leave = only(LEAVE);
        assertEquals(ZHANG + LI + "家中有事", Store.str(leave, "proposer") + Store.str(leave, "approver")
                + Store.str(leave, "reason"));
        Activity progress = openFirst(openFrom(FenjiuShenQingMainActivity.class, "请假申请"));
        waitFor(() -> "进行中".equals(((TextView) progress.findViewById(R.id.btn_send)).getText().toString()));
        assertTrue(shown(progress).contains("李四"));
    }

    @Test
    public void aPassedLeaveIsExtended() {
        submitLeave();
        store().update(LEAVE, o -> true, o -> o.addProperty("state", "passed")); // as the approvals do
        Activity progress = openFirst(openFrom(FenjiuShenQingMainActivity.class, "请假申请"));
        waitFor(() -> progress.findViewById(R.id.ll_btns).getVisibility() == View.VISIBLE);
        click(progress, R.id.btn_xu_jia);
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // 自由流程
        Activity form = start(nextStarted(progress));
        type(form, R.id.et_qing_jia_tian_shu, "1");
        type(form, R.id.content_et, "还需一天");
        pickDate(form, R.id.btn_end_date, 3);
        pick(form, form.findViewById(R.id.ll_selected_user), "李四");
        submit(form, R.id.btn_submit);
        JsonObject x = Store.array(only(LEAVE), "xujia").get(0).getAsJsonObject();
        assertEquals("还需一天underway", Store.str(x, "xjReason") + Store.str(x, "state"));
        Activity again = openFirst(openFrom(FenjiuShenQingMainActivity.class, "请假申请"));
        waitFor(() -> shown(again).contains("续假处理中"));
    }

    @Test
    public void matterWithAFileReachesTheServer() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.txt");
        Files.write(file.toPath(), "活动方案".getBytes("UTF-8"));
        submitMatter(file);
        String fjPath = Store.str(only(ITEM), "fjPath");
        assertTrue(fjPath, fjPath.endsWith("plan.txt"));
        assertEquals("活动方案", new String(store().file(fjPath.split("/")[2]).data, "UTF-8"));
        assertTrue(shown(openFrom(FenjiuShenQingMainActivity.class, "事项申请")).contains("参加展会"));
    }

    @Test
    public void expenseWithTwoRowsShowsItsDetailAndImportsIntoANewForm() {
        submitFee();
        assertEquals(2, Store.array(only(FEE), "detailInfo").size());
        Activity show = openFirst(openFrom(FenjiuShenQingMainActivity.class, "费用申请"));
        waitFor(() -> shown(show).contains("交通费"));
        assertTrue(shown(show).contains("招待费"));

        Activity form = form("费用申请");
        pick(form, form.findViewById(R.id.btn_import), "五月客户招待");
        waitFor(() -> "五月客户招待".equals(((TextView) form.findViewById(R.id.ed_title)).getText().toString()));
        waitFor(() -> "交通费".equals(((TextView) lastRow(form).findViewById(R.id.et_content)).getText().toString()));
    }

    @Test
    public void goodsPaymentWithTwoRowsShowsItsTotal() {
        submitGoods();
        assertEquals("401.00", Store.str(only(GOODS), "totalAmount"));
        openFirst(openFrom(FenjiuShenQingMainActivity.class, "货款申请"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && shown(ShadowDialog.getLatestDialog().getWindow()
                .getDecorView()).contains("总金额：401.00"));
        assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("配制酒"));
    }

    @Test
    public void priceRequestForTwoProductsShowsItsDetail() {
        submitPrice();
        JsonObject price = only(PRICE);
        assertEquals("东方烟酒店是到岸价2", Store.str(price, "customer") + Store.str(price, "includeTax")
                + Store.str(price, "priceType") + Store.array(price, "detailInfo").size());
        Activity show = openFirst(openFrom(FenjiuShenQingMainActivity.class, "价格申请"));
        waitFor(() -> shown(show).contains("十箱送一箱"));
        assertTrue(shown(show).contains("东方烟酒店"));
    }

    @Test
    public void businessTripShowsInMyListWithItsDetail() {
        submitTrip();
        assertEquals("太原" + LI, Store.str(only(TRIP), "ccdd") + Store.str(only(TRIP), "approver"));
        Activity detail = openFirst(openFrom(FenjiuShenQingMainActivity.class, "出差申请"));
        assertTrue(shown(detail).contains("出差路线：郑州-太原-郑州"));
        waitFor(() -> "进行中".equals(((TextView) detail.findViewById(R.id.btn_send)).getText().toString()));
    }
}

/*
 * Submits each kind of application through the real screens and provides the static helpers that
 * ApprovalTest also uses. loginFresh restarts the backend server and logs in through the login
 * screen. openFrom, mine and form walk from a menu to a list and on to a form, pick runs a picker
 * screen and feeds its result back, and shown, rows and state read what a screen displays. Every
 * tap that opens a screen is followed by nextStarted and start, which build that screen from the
 * recorded intent, so screens come up one at a time under the test's control. only() reads the
 * server store and fails unless exactly one record exists.
 */
package com.ixlevel.shenqing;

import static backend.ShenqingArea.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import backend.BackendServer;
import backend.Store;

/** 张三 applies through the applications menu, to 李四. */
public class ApplicationTest extends AppTestBase {
    /**
     * Seeded login names that double as user ids in the store: ZHANG applies, LI approves, and
     * ZHAO receives forwarded items.
     */
    public static final String ZHANG = "13800000001", LI = "13800000002", ZHAO = "13800000004";

    @Before
    public void login() {
        loginFresh();
    }

    /** A fresh stand-in, and 张三 logged in through the login screen (features, contacts). */
    public static void loginFresh() {
        // The shared server from AppTestBase is stopped and replaced, so every store starts empty.
        server.stop();
        server = BackendServer.start();
        JHLoginActivity login = Robolectric.buildActivity(JHLoginActivity.class).setup().get();
        type(login, R.id.et_username, ZHANG);
        type(login, R.id.et_password, "123456");
        ((CheckBox) login.findViewById(R.id.cb_privacy)).setChecked(true);
        click(login, R.id.btnLogin);
        // Polls with settle until the login screen records a started activity or 90 seconds pass.
        long end = System.currentTimeMillis() + 90000; // the first login of a run loads much of the app
        while (shadowOf(login).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            settle();
        }
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    public static JsonObject only(String collection) {
        // Asserts the count before returning, so both an empty collection and a duplicate fail
        // here rather than later.
        assertEquals(1, server.store().all(collection).size());
        return server.store().all(collection).get(0);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent i) {
        try {
            // The class is found from the intent's component name and built with setup, which
            // takes it through create, start and resume; the unchecked cast lets callers choose
            // the return type, and a missing class becomes an assertion failure.
            T a = Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
            // Settling after setup lets the new screen's loading run before the caller reads it.
            settle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens a menu screen as the hub does, and taps its row with this title. */
    public static <T extends Activity> T openFrom(Class<? extends Activity> menuClass, String title) {
        Activity menu = Robolectric.buildActivity(menuClass).setup().get();
        Adapter rows = ((ListView) menu.findViewById(R.id.listview)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Menu rows are maps with a "title" entry; the first exact match is tapped, and when
            // none matches an AssertionError names the title.
            if (title.equals(((Map<?, ?>) rows.getItem(i)).get("title"))) {
                ((ListView) menu.findViewById(R.id.listview)).performItemClick(null, i, i);
                return start(nextStarted(menu));
            }
        }
        throw new AssertionError("no " + title);
    }

    public static <T extends Activity> T mine(String kind) {
        return openFrom(FenjiuShenQingMainActivity.class, kind);
    }

    private static <T extends Activity> T form(String kind) {
        Activity list = mine(kind);
        click(list, R.id.btn_add);
        // btn_add opens a popup window; its 自由流程 button is what starts the form.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_ziyou).performClick(); // 自由流程
        return start(nextStarted(list));
    }

    /** Taps trigger, taps the row showing label in the screen it opens, and hands back its result. */
    public static void pick(Activity form, View trigger, String label) {
        trigger.performClick();
        Intent intent = nextStarted(form);
        Activity picker = start(intent);
        ListView list = (ListView) picker.findViewById(R.id.listview);
        // The picker fills its list asynchronously, so the row is waited for and then searched
        // again to get its position.
        waitFor(() -> row(list, label) >= 0);
        int at = row(list, label);
        // The item view is built fresh from the adapter and passed to the click, for listeners
        // that read the clicked view.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        // The picker's result code and intent are delivered to the form as the answer to the
        // intent that started the picker, closing the round trip.
        shadowOf(form).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void pick(Activity form, int trigger, String label) {
        pick(form, form.findViewById(trigger), label);
    }

    private static int row(ListView list, String label) {
        Adapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // Items that are null are skipped, and matching is by substring of all shown text, so
            // the first row containing the label wins even if its text is longer.
            if (a.getItem(i) != null && shown(a.getView(i, null, list)).contains(label)) {
                return i;
            }
        }
        return -1;
    }

    private static void submit(Activity form, int button) {
        click(form, button);
        waitFor(form::isFinishing);
        // Requiring RESULT_OK makes a form that finishes without success fail the test.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    /** Taps the first row of a list screen once it is in, and starts what the tap opened, if any. */
    public static <T extends Activity> T openFirst(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listview);
        waitFor(() -> rows(screen) > 0);
        // The position skips header views, so it is that of the first data row.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        settle();
        Intent next = nextStarted(screen);
        // null is returned when the tap opened no screen; the goods list, for one, shows its
        // detail as a dialog.
        return next == null ? null : start(next);
    }

    public static int rows(Activity screen) {
        ListView l = (ListView) screen.findViewById(R.id.listview);
        // Counts data rows only: for example 3 adapter items with one header and no footer give 2;
        // a list with no adapter gives 0.
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** The texts a view shows, with every row of its lists. */
    public static String shown(View v) {
        // A TextView contributes its text and a newline before any children are added.
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        Adapter a = v instanceof AdapterView ? ((AdapterView<?>) v).getAdapter() : null;
        // An AdapterView's rows are built from its adapter, so rows not on screen count too; other
        // ViewGroups use their current children, and leaf views have none.
        int n = a != null ? a.getCount() : v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() : 0;
        for (int i = 0; i < n; i++) {
            sb.append(shown(a != null ? a.getView(i, null, (ViewGroup) v) : ((ViewGroup) v).getChildAt(i)));
        }
        // A view that is not VISIBLE returns an empty string, hiding its whole subtree.
        return v.getVisibility() == View.VISIBLE ? sb.toString() : "";
    }

    public static String shown(Activity a) {
        return shown(a.getWindow().getDecorView());
    }

    public static String state(Activity a) {
        return ((TextView) a.findViewById(R.id.btn_send)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void set(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The row the form's add button appended last. */
    private static View lastRow(Activity form) {
        ViewGroup rows = (ViewGroup) form.findViewById(R.id.ll_content);
        // tv_add appends each new row as the last child of ll_content, so this is the newest row.
        return rows.getChildAt(rows.getChildCount() - 1);
    }

    private static void pickDate(Activity form, int button, int daysFromToday) {
        click(form, button);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        // Calendar's zero-based month is what updateDate expects, and add rolls over month and
        // year, e.g. 31 December plus 1 day gives 1 January.
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    // ------------------------------------------------------------------ the forms

    /** A leave from tomorrow to the day after; first refused without an approver. */
    public static void submitLeave() {
        Activity form = form("请假申请");
        type(form, R.id.et_qing_jia_tian_shu, "1");
        type(form, R.id.content_et, "家中有事");
        pickDate(form, R.id.btn_start_date, 1);
        pickDate(form, R.id.btn_end_date, 2);
        // The first tap without an approver must only show the toast; the same form stays open for
        // the approver to be picked.
        click(form, R.id.btn_submit);
        assertEquals("审批人不能为空！", ShadowToast.getTextOfLatestToast());
        pick(form, R.id.ll_selected_user, "李四");
        submit(form, R.id.btn_submit);
    }

    public static void submitMatter(File file) {
        Activity form = form("事项申请");
        type(form, R.id.title_et, "参加展会");
        type(form, R.id.content_et, "下月参加糖酒会");
        if (file != null) {
            click(form, R.id.file_text);
            // The chosen file is handed back as a file Uri in the result intent, as a file picker
            // would return it.
            shadowOf(form).receiveResult(nextStarted(form), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        }
        pick(form, R.id.ll_selected_user, "李四");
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
        pick(form, R.id.ll_sendTo, "李四");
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
        // Row 0 is typed through the form and row 1 is set on the appended row; the total is 100×3
        // + 50.5×2 = 401, which the goods test checks as "401.00".
        String[][] rows = {{"甲酒厂", "清香型白酒", "汾阳", "500ml", "100", "3"}, {"乙酒厂", "配制酒", "太原", "475ml", "50.5", "2"}};
        int[] ids = {R.id.ed_payee, R.id.ed_product, R.id.ed_origin, R.id.ed_spec, R.id.ed_price, R.id.ed_quantity};
        for (int i = 0; i < ids.length; i++) {
            type(form, ids[i], rows[0][i]);
            set(lastRow(form), ids[i], rows[1][i]);
        }
        pick(form, R.id.ll_sendTo, "李四");
        submit(form, R.id.btn_add);
    }

    public static void submitPrice() {
        Activity form = form("价格申请");
        pick(form, R.id.rl_khmc, "东方烟酒店");
        pick(form, R.id.ll_select_spmc, "53度");
        type(form, R.id.et_price, "260");
        click(form, R.id.tv_addpro);
        // The appended row's product picker is opened from that row's own trigger, so the choice
        // fills the second row.
        pick(form, lastRow(form).findViewById(R.id.ll_select_spmc), "42度");
        set(lastRow(form), R.id.et_price, "150");
        set(lastRow(form), R.id.et_zheng_ce, "十箱送一箱");
        ((RadioGroup) form.findViewById(R.id.rg_hs)).check(R.id.rb_s);
        ((RadioGroup) form.findViewById(R.id.rg_jiage)).check(R.id.rb_daj);
        type(form, R.id.et_bz, "夏季促销供价");
        pick(form, R.id.ll_selected_user, "李四");
        submit(form, R.id.btn_send);
    }

    public static void submitTrip() {
        Activity form = form("出差申请");
        type(form, R.id.et_bz, "拜访经销商");
        type(form, R.id.et_lien, "郑州-太原-郑州");
        type(form, R.id.et_addr, "太原");
        click(form, R.id.rb_fgs); // 是否公车：否
        click(form, R.id.rb_f); // 是否住宿：否
        pick(form, R.id.ll_selected_user, "李四");
        submit(form, R.id.btn_send);
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void leaveShowsItsProgressAndOncePassedIsExtended() {
        submitLeave();
        JsonObject leave = only(LEAVE);
        assertEquals(ZHANG + LI + "家中有事", Store.str(leave, "proposer") + Store.str(leave, "approver")
                + Store.str(leave, "reason"));
        Activity progress = openFirst(mine("请假申请"));
        waitFor(() -> "进行中".equals(state(progress)));
        assertTrue(shown(progress).contains("李四"));

        // The stored leave is marked passed directly, because this test covers the passed state
        // and the extension, not the approval itself.
        server.store().update(LEAVE, o -> true, o -> o.addProperty("state", "passed")); // as an approval does
        // extended only after it has run out: the extension's start (the old end) lies in the past
        String yesterday = new SimpleDateFormat("yyyy-MM-dd 18:00:00").format(new Date(System.currentTimeMillis() - 86400000L));
        server.store().update(LEAVE, o -> true, o -> o.addProperty("endTime", yesterday));
        Activity passed = openFirst(mine("请假申请"));
        waitFor(() -> "未销假".equals(state(passed)));
        click(passed, R.id.btn_xu_jia);
        // The list dialog's first item is the 自由流程 choice that opens the extension form.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // 自由流程
        Activity form = start(nextStarted(passed));
        type(form, R.id.et_qing_jia_tian_shu, "1");
        type(form, R.id.content_et, "还需一天");
        pickDate(form, R.id.btn_end_date, 3);
        pick(form, R.id.ll_selected_user, "李四");
        submit(form, R.id.btn_submit);
        // The extension is stored as the first entry of the leave's xujia array, so there is still
        // just one LEAVE record.
        JsonObject x = Store.array(only(LEAVE), "xujia").get(0).getAsJsonObject();
        assertEquals("还需一天underway", Store.str(x, "xjReason") + Store.str(x, "state"));
        Activity again = openFirst(mine("请假申请"));
        waitFor(() -> "续假处理中".equals(state(again)));
    }

    @Test
    public void matterWithAFileReachesTheServer() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.txt");
        Files.write(file.toPath(), "活动方案".getBytes("UTF-8"));
        submitMatter(file);
        String fjPath = Store.str(only(ITEM), "fjPath");
        assertTrue(fjPath, fjPath.endsWith("plan.txt"));
        // The same path split as for uploads, index 2 being the key, gives the stored file whose
        // bytes must decode as the UTF-8 text written above.
        assertEquals("活动方案", new String(server.store().file(fjPath.split("/")[2]).data, "UTF-8"));
        assertTrue(shown(mine("事项申请")).contains("参加展会"));
    }

    @Test
    public void expenseWithTwoRowsShowsItsDetailAndImportsIntoANewForm() {
        submitFee();
        assertEquals(2, Store.array(only(FEE), "detailInfo").size());
        Activity show = openFirst(mine("费用申请"));
        waitFor(() -> shown(show).contains("交通费"));
        assertTrue(shown(show).contains("招待费"));

        Activity form = form("费用申请");
        // The import picker is matched by the earlier expense's title, and choosing it fills the
        // new form from that expense; the wait ends once the second detail row is filled.
        pick(form, R.id.btn_import, "五月客户招待");
        waitFor(() -> "交通费".equals(text(lastRow(form), R.id.et_content)));
        assertEquals("五月客户招待", text(form.getWindow().getDecorView(), R.id.ed_title));
    }

    @Test
    public void goodsPaymentWithTwoRowsShowsItsTotal() {
        submitGoods();
        assertEquals("401.00", Store.str(only(GOODS), "totalAmount"));
        openFirst(mine("货款申请")); // the detail is a dialog over the list
        // The detail appears as a dialog over the list, so the wait needs both that dialog and its
        // total before the row text is checked.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("总金额：401.00"));
        assertTrue(shown(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("配制酒"));
    }

    @Test
    public void priceRequestForTwoProductsShowsItsDetail() {
        submitPrice();
        JsonObject price = only(PRICE);
        // Four values are joined: customer, includeTax "是" and priceType "到岸价" from the radio
        // buttons checked in submitPrice, and 2 detail rows.
        assertEquals("东方烟酒店是到岸价2", Store.str(price, "customer") + Store.str(price, "includeTax")
                + Store.str(price, "priceType") + Store.array(price, "detailInfo").size());
        Activity show = openFirst(mine("价格申请"));
        waitFor(() -> shown(show).contains("十箱送一箱"));
        assertTrue(shown(show).contains("东方烟酒店"));
    }
}

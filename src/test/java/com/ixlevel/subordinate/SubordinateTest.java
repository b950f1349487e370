/*
 * Logs in as the department manager and checks the subordinate follow-up menu. Each entry opens
 * either a user picker or a list screen, and the data shown comes from records put into the
 * backend store before login. Helpers from StockTest find rows by text, tap them and start the
 * intents screens fire; back returns a picker's result to the screen that launched it. Filtering
 * to one member goes through a popup and then the picker, and list sizes are counted without
 * headers and footers.
 */
package com.ixlevel.subordinate;

import static com.ixlevel.kc.StockTest.back;
import static com.ixlevel.kc.StockTest.find;
import static com.ixlevel.kc.StockTest.list;
import static com.ixlevel.kc.StockTest.row;
import static com.ixlevel.kc.StockTest.start;
import static com.ixlevel.kc.StockTest.tap;
import static com.ixlevel.kc.StockTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixlevel.AppTestBase;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.login.JHLoginActivity;
import com.ixlevel.work.subordinate_task.SubordinateTaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.BackendServer;

/** 李四 (销售部 manager) follows 张三 and 王五, whose records the stand-in holds. */
public class SubordinateTest extends AppTestBase {
    private static final String ZHANG = "13800000001";
    private static final String WANG = "13800000003";
    /**
     * Formatted as yyyy-MM-dd to match the date strings written into the seeded records.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    /**
     * The menu screen, rebuilt before each test; every test opens its entry from here.
     */
    private SubordinateTaskActivity menu;

    /**
     * Takes alternating names and values, all stored as string properties. An odd count throws
     * ArrayIndexOutOfBoundsException on the missing value.
     */
    private static void put(String collection, String... fields) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < fields.length; i += 2) {
            o.addProperty(fields[i], fields[i + 1]);
        }
        server.store().insert(collection, o);
    }

    @Before
    public void managerLogsInWithTwoSubordinatesRecords() {
        server.stop();
        server = BackendServer.start();
        // Both subordinates get a daily report, a morning check-in and an information record. The
        // check-in time also sets gzjg: "1" for 08:20 and "2" otherwise. The daily attendance test
        // expects the 08:45 check-in among the late.
        for (String[] u : new String[][]{{ZHANG, "张三", "08:20"}, {WANG, "王五", "08:45"}}) {
            put("gzrb_reports", "login", u[0], "date", TODAY, "summary", u[1] + "的总结", "planDate", TODAY);
            put("kq_records", "login", u[0], "kqsj", TODAY + " " + u[2] + ":00", "kqlx", "上午上班",
                    "gzjg", u[2].equals("08:20") ? "1" : "2", "wz", u[1] + "的打卡点", "isValid", "1");
            put(RuntimeEnvironment.getApplication().getString(R.string.xxcj_upload_v2), "msid", u[0], "typeId", "2",
                    "content", u[1] + "的陈列", "address", "金水路", "locTime", TODAY + " 10:00:00");
        }
        // Only ZHANG gets a visit, so the visits screen shows exactly one row, for customer 1.
        put("/Platform/CustomerVisit/mobile/SendKhbfV3.aspx", "login", ZHANG, "dataId", "v1", "khdaid", "1",
                "startTime", TODAY + " 09:00:00", "bfDuration", "600");

        // 李四's own phone
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Both the IMEI and the device ID are set on the shadowed telephony service before the
        // login screen is built.
        shadowOf(tm).setImei("860000000000002");
        shadowOf(tm).setDeviceId("860000000000002");
        JHLoginActivity login = Robolectric.buildActivity(JHLoginActivity.class).setup().get();
        type(login, R.id.et_username, "13800000002");
        type(login, R.id.et_password, "123456");
        ((CheckBox) login.findViewById(R.id.cb_privacy)).setChecked(true);
        click(login, R.id.btnLogin);
        // Any started activity counts as a finished login here; the menu screen is then built
        // directly.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        menu = Robolectric.buildActivity(SubordinateTaskActivity.class).setup().get();
    }

    /** Taps the menu entry showing this label (row texts end in |) and returns the screen it starts. */
    private Intent open(String name) {
        // nextStarted takes the intent the tap fired; callers start it or hand it to pickUser.
        ListView l = list(menu);
        tap(l, find(l, name));
        return nextStarted(menu);
    }

    private static int rows(ListView l) {
        // Header and footer views are part of the adapter's count, so they are subtracted to leave
        // data rows; 0 means no match.
        return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** The subordinate picker's search by name (its search bar is the list's last header). */
    private static ListView search(Activity picker, String name) {
        ListView l = list(picker);
        // Builds the header at position headerCount - 1 and drives its query field and find
        // button.
        View bar = l.getAdapter().getView(l.getHeaderViewsCount() - 1, null, l);
        ((TextView) bar.findViewById(R.id.query)).setText(name);
        bar.findViewById(R.id.btn_find).performClick();
        return l;
    }

    /** In the picker a screen started: picks the only match of the name. */
    private static void pickUser(Activity from, Intent pickerIntent, String name) {
        Activity picker = start(pickerIntent);
        ListView l = search(picker, name);
        // Waiting for exactly one row ensures the search result, not the full list, is showing
        // before the tap.
        waitFor(() -> rows(l) == 1);
        tap(l, find(l, name));
        // back delivers the picker's result to the launching screen, which then starts its next
        // screen.
        back(from, pickerIntent, picker);
    }

    /** The find screens' member choice: 单个成员 opens the picker. */
    private static void singleMember(Activity screen, String name) {
        click(screen, R.id.tv_select_user);
        ListView pop = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_pop);
        // Popup position 1 is the single-member choice. Clicking search afterwards reloads the
        // list for the picked member.
        pop.performItemClick(null, 1, 1);
        pickUser(screen, nextStarted(screen), name);
        click(screen, R.id.search);
    }

    @Test
    public void pickerListsSubordinatesAndFindsNoneForAnUnknownName() {
        // The picker lists both subordinates before any search; an unknown name leaves no rows.
        Activity picker = start(open("考勤|"));
        find(list(picker), "张三");
        find(list(picker), "王五");
        ListView l = search(picker, "不存在");
        waitFor(() -> rows(l) == 0);
    }

    @Test
    public void subordinatesAttendanceRecordsAndVisits() {
        pickUser(menu, open("考勤|"), "张三");
        Intent kq = nextStarted(menu);
        // The attendance screen receives the chosen login as the "username" extra and shows only
        // that person's one record.
        assertEquals(ZHANG, kq.getStringExtra("username"));
        ListView records = (ListView) start(kq).findViewById(R.id.jh_listview);
        assertTrue(row(records, find(records, "上午上班")).contains("张三的打卡点"));
        assertEquals(1, rows(records));

        pickUser(menu, open("客户拜访|"), "张三");
        Activity visits = start(nextStarted(menu));
        // The visit screen's title starts with the picked name, and its single row names customer
        // 1.
        assertTrue(text(visits, R.id.tv_title).startsWith("张三"));
        ListView l = list(visits);
        find(l, "东方烟酒店");
        assertEquals(1, rows(l));
    }

    @Test
    public void dailyReportsOfAllMembersThenOfOne() {
        Activity screen = start(open("工作日报|"));
        ListView l = list(screen);
        find(l, "张三的总结");
        find(l, "王五的总结");
        // Before filtering, both daily reports are listed; after one member is picked, exactly one
        // remains.
        singleMember(screen, "王五");
        waitFor(() -> rows(l) == 1);
        find(l, "王五的总结");
    }

    @Test
    public void informationRecordsOfOneMemberAndTheRecordsDetail() {
        Activity screen = start(open("信息采集|"));
        ListView l = list(screen);
        find(l, "王五的陈列");
        singleMember(screen, "张三");
        waitFor(() -> rows(l) == 1);
        tap(l, find(l, "张三的陈列"));
        Intent i = nextStarted(screen);
        // The detail opens with the xsgz flag set and shows the record's content and its type's
        // title.
        assertTrue(i.getBooleanExtra("xsgz", false));
        Activity detail = start(i);
        assertEquals("张三的陈列", text(detail, R.id.tv_msg));
        assertEquals("终端陈列", text(detail, R.id.tv_title));
    }

    @Test
    public void dailyAttendanceReportCountsTheCheckInsAndNamesThem() {
        Activity report = start(open("日考勤报表|"));
        ListView l = list(report);
        // The morning check-in row counts 2 actual attendees. Its detail names both with their
        // times and counts one as late.
        int pos = find(l, "上午上班签到");
        assertTrue(row(l, pos), row(l, pos).contains("实际考勤人数：2人"));
        tap(l, pos);
        Activity detail = start(nextStarted(report));
        waitFor(() -> text(detail, R.id.tv_sjkqry_msg).contains("张三(08:20)"));
        assertTrue(text(detail, R.id.tv_cdztrs_msg).contains("王五(08:45)"));
        assertEquals("迟到人员（1人）", text(detail, R.id.tv_cdztrs));
    }
}

/*
 * Checks login through the real login screen against a fresh backend for each test. workEntries()
 * logs an account in through NoticeTest.login and waits for the server to record that login. It
 * then builds the main screen and returns the labels of the work tab's grid. Other tests cover a
 * second user after a logout, an account locked after login, and a wrong password.
 */
package com.ixlevel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;

import com.ixlevel.AppTestBase;
import com.hyphenate.EMCallBack;
import com.ixlevel.activity.MainActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.noteice.NoticeTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.CoreArea;
import backend.Store;

import java.util.ArrayList;
import java.util.List;

public class LoginTest extends AppTestBase {

    @Before
    public void freshServer() {
        // A fresh server starts with empty login logs, which the size() == 1 wait in workEntries
        // relies on.
        server.stop();
        server = BackendServer.start();
    }

    /**
     * Fills in the form and ticks the privacy box but does not press login, so the caller decides
     * when to submit.
     */
    private JHLoginActivity fillLogin(String account, String password) {
        JHLoginActivity a = Robolectric.buildActivity(JHLoginActivity.class).setup().get();
        type(a, R.id.et_username, account);
        type(a, R.id.et_password, password);
        ((CheckBox) a.findViewById(R.id.cb_privacy)).setChecked(true);
        return a;
    }

    /** Logs in through the login screen; what the main screen's work tab shows. */
    private List<String> workEntries(String account) {
        Intent mainIntent = NoticeTest.login(account, IMEI);
        // Waits for exactly one login log for this account. Logging the same account in twice in
        // one test would never reach this state again.
        waitFor(() -> server.store().where("login_logs", o -> account.equals(Store.str(o, "sjhm"))).size() == 1);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        settle();
        GridView grid = (GridView) main.findViewById(R.id.gv_work);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each grid item is turned into its string form, so the checks compare against the
            // feature labels.
            shown.add(String.valueOf(grid.getAdapter().getItem(i)));
        }
        return shown;
    }

    @Test
    public void logsInAndShowsTheUsersFeaturesOnTheWorkTab() {
        // Registered before logging in, so exactly one login request over TLS yields
        // List.of(true).
        List<Boolean> secure = overTls(CoreArea.LOGIN);
        List<String> shown = workEntries("13800000001");
        assertEquals("the password goes over TLS", List.of(true), secure);
        assertTrue(shown.toString(), shown.contains("客户档案"));
        assertTrue(shown.toString(), shown.contains("考勤"));
    }

    /** 赵六 is the second step of the seeded expense and goods-payment fixed flows. */
    @Test
    public void secondApproverOfTheFixedFlowsHasApprovals() {
        List<String> shown = workEntries("13800000004");
        assertTrue(shown.toString(), shown.contains("审批"));
    }

    /** 赵六 logs in on the same phone after 张三 logged out: his own features, in his own file. */
    @Test
    public void nextUserAfterALogoutSeesOnlyHisOwnFeatures() {
        assertTrue(workEntries("13800000001").contains("订单"));
        // The logout passes no callback; the next login then happens on the same application
        // instance.
        BaseApplication.getInstance().logout((EMCallBack) null);
        List<String> shown = workEntries("13800000004");
        assertTrue(shown.toString(), shown.contains("审批") && !shown.contains("订单"));
        // kept for his next start
        BaseApplication app = BaseApplication.getInstance();
        // The second user's features live in a preferences file named after his account plus
        // "_functionConfig". The "" default makes the check fail if nothing was saved.
        assertTrue(app.getSharedPreferences("13800000004_functionConfig", 0).getString(app.functionsKey, "").contains("审批"));
    }

    @Test
    public void lockedAccountEndsOnTheLoginScreenWithoutAutoLogin() {
        Intent mainIntent = NoticeTest.login("13800000001", IMEI);
        // The account is disabled after login but before the main screen is built, so the main
        // screen's own startup has to detect the lock.
        server.store().update("users", u -> "13800000001".equals(Store.str(u, "login")), u -> u.addProperty("disabled", true));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        Intent[] back = {null};
        // Started intents are consumed until one targets the login screen; any others started
        // first are dropped.
        waitFor(() -> {
            Intent i = nextStarted(main);
            if (i != null && JHLoginActivity.class.getName().equals(i.getComponent().getClassName())) {
                back[0] = i;
            }
            return back[0] != null;
        });
        assertEquals("当前账户已经锁定！如有疑问请联系系统管理员！", back[0].getStringExtra("msg"));
        // The login screen is rebuilt from the redirect intent, which carries the lock message as
        // "msg".
        JHLoginActivity again = Robolectric.buildActivity(JHLoginActivity.class, back[0]).setup().get();
        settle();
        // Drains every intent the login screen started; none may open the main screen, which shows
        // there was no automatic login.
        for (Intent i = nextStarted(again); i != null; i = nextStarted(again)) {
            assertNotEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        }
        assertFalse(again.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        JHLoginActivity login = fillLogin("13800000001", "wrong");
        click(login, R.id.btnLogin);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("密码"));
        // After the error toast, nothing has been started, so the user stays on the login screen.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }
}

/*
 * Tests for the settings tab. Each test starts from a newly started backend and a new login, so
 * store changes do not carry over between tests. tab builds a main screen from the saved login
 * intent and clicks the settings button. Tests then click rows and check the result in the backend
 * store, shared preferences, scheduled alarms, toasts or the next started activity.
 */
package com.ixlevel.chat;

import static com.ixlevel.noteice.NoticeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.ixlevel.AppTestBase;
import com.ixlevel.activity.*;
import com.ixlevel.alarmClock.*;
import com.ixlevel.im.ImManager;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.login.JHLoginActivity;
import com.ixlevel.work.ResetPasswordActivity;
import com.ixlevel.work.khbf.utils.KhbfConfigUtils;
import com.ixlevel.work.xxfk.XxFkMainActivity;

import org.junit.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import backend.*;

/** The settings tab. */
public class SettingsTest extends AppTestBase {
    private Intent mainIntent;

    @Before
    public void freshServerAndLogin() {
        // The base class's @Before has already started a server. It is stopped first so two are
        // not left running, and login then talks to the new one.
        server.stop();
        server = BackendServer.start();
        // The intent is kept so that each tab() call can build a fresh main screen from the same
        // login.
        mainIntent = login(ZHANG, IMEI);
    }

    private Activity tab() throws Exception {
        // Every call builds a new activity, so a second tab() reads settings back from storage
        // rather than from the first instance's views.
        Activity main = main(mainIntent);
        click(main, R.id.btn_setting);
        settle();
        return main;
    }

    private static boolean shown(Activity a, int id) {
        // Fails with NullPointerException if the id is not in the current layout.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String password() {
        // Reads the test user's password straight from the backend store, so assertions see what
        // the server saved.
        return Store.str(server.store().first("users", "login", ZHANG), "password");
    }

    @Test
    public void switchesPersist() throws Exception {
        Activity tab = tab();
        click(tab, R.id.rl_switch_notification);
        click(tab, R.id.rl_switch_speaker);
        // The notification switch is checked on the IM model right after the click, with no wait.
        assertFalse(ImManager.getInstance().getModel().isNotificationEnabled());
        Activity again = tab();
        assertTrue(shown(again, R.id.iv_switch_close_notification));
        // With notifications off, the sound row is hidden; the untouched vibrate switch stays
        // open.
        assertFalse(shown(again, R.id.rl_switch_sound));
        assertTrue(shown(again, R.id.iv_switch_close_speaker));
        assertTrue(shown(again, R.id.iv_switch_open_vibrate));
    }

    /** Alarms 202-205 all in that state, an attendance alert scheduled just when they are on. */
    private static boolean reminders(ContentResolver r, boolean enabled) {
        // Alarm types 202 to 205 inclusive, four in all; a missing alarm fails the check.
        for (int type = 202; type <= 205; type++) {
            Alarm a = Alarms.hashAlarm(r, type);
            if (a == null || a.enabled != enabled) {
                return false;
            }
        }
        boolean scheduled = false;
        for (ScheduledAlarm s : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // The |= means one matching alert alarm is enough; entries without a PendingIntent are
            // skipped.
            scheduled |= s.operation != null && Alarms.ALARM_ALERT_ACTION.equals(shadowOf(s.operation).getSavedIntent().getAction());
        }
        // Scheduling must match the wanted state: while the reminders should be off, any remaining
        // alert alarm fails the check.
        return scheduled == enabled;
    }

    @Test
    public void remindersSetAndCancelTheAttendanceAlarms() throws Exception {
        Activity tab = tab();
        ContentResolver r = tab.getContentResolver();
        // Reminders are on right after login, so the first wait expects all four alarms enabled
        // and an alert scheduled.
        waitFor(() -> reminders(r, true));
        click(tab, R.id.rl_kqtx);
        waitFor(() -> reminders(r, false));
        click(tab, R.id.rl_kqtx);
        waitFor(() -> reminders(r, true));
    }

    @Test
    public void clearCacheEmptiesTheVisitDraft() throws Exception {
        Activity tab = tab();
        // Seeds a draft value so the clear has something to remove. The whole preferences file
        // must then be empty, not just lack this key.
        KhbfConfigUtils.getPreferences(tab).edit().putString("khbf_customer_id", "7").commit();
        click(tab, R.id.ll_clearCache);
        assertTrue(KhbfConfigUtils.getPreferences(tab).getAll().isEmpty());
        assertEquals("清空成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkUpdateShowsLatestOrTheStoredNewerVersion() throws Exception {
        Activity tab = tab();
        click(tab, R.id.check_update);
        // With no newer version stored, the check reports the app as up to date.
        waitFor(() -> "恭喜您已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
        // A versionCode 2 entry for this package, which the next check treats as newer; its
        // content becomes the dialog message.
        server.store().insert("app_versions", JsonParser.parseString("{packageName:'" + tab.getPackageName()
                + "',versionCode:2,versionName:'1.1',url:'/files/app.apk',content:'修复已知问题'}").getAsJsonObject());
        click(tab, R.id.check_update);
        waitFor(() -> "修复已知问题".equals(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString()));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The download intent's data is the server base followed by the stored url path.
        assertEquals("http://www.oa-server.example/oa/files/app.apk", nextStarted(tab).getDataString());
    }

    @Test
    public void logoutQueuesTheLogReturnsToLoginAndEndsTheImSession() throws Exception {
        Activity tab = tab();
        click(tab, R.id.btn_logout);
        // Waits for the tab to finish before reading which activity it started.
        waitFor(tab::isFinishing);
        assertEquals(JHLoginActivity.class.getName(), nextStarted(tab).getComponent().getClassName());
        // The logout log reaches the store asynchronously, hence the wait for an entry with leType
        // 退出.
        waitFor(() -> !server.store().where("login_logs", o -> "退出".equals(Store.str(o, "leType"))).isEmpty());
        // Both the logged-in flag and auto-login must be cleared.
        assertFalse(ImManager.getInstance().isLoggedIn() || ImManager.getInstance().isAutoLogin());
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        Activity tab = tab();
        // Rows and screens are paired by index, so the two arrays must keep the same length and
        // order. The privacy row comes last, so screen ends up as the page whose URL is checked
        // below.
        int[] rows = {R.id.ll_user, R.id.ll_black_list, R.id.ll_share, R.id.ll_czsc, R.id.ll_diagnose, R.id.ll_about,
                R.id.ll_change_pwd, R.id.ll_map_down, R.id.ll_privacy};
        Class<?>[] screens = {UserShowActivity.class, BlacklistActivity.class, ShareMainActivity.class, HelpActivity.class,
                XxFkMainActivity.class, AboutActivity.class, ResetPasswordActivity.class, DownOffBaiduMapActivity.class,
                CzscActivity.class};
        Activity screen = null;
        for (int i = 0; i < rows.length; i++) {
            click(tab, rows[i]);
            Intent intent = nextStarted(tab);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Only the offline-map row is checked for isbind. Because the default passed is true,
            // a missing extra fails; the value must be present and false.
            assertTrue(rows[i] != R.id.ll_map_down || !intent.getBooleanExtra("isbind", true));
            // Each screen is started so that its own startup code runs.
            screen = start(intent);
        }
        assertEquals("http://www.oa-portal.example/OA/Platform/App/privacy_policy.html",
                shadowOf((WebView) screen.findViewById(R.id.wv_czsc)).getLastLoadedUrl());

        // The row needs an app that handles this intent, so a fake resolver is registered.
        // filterEquals compares action and data, not extras.
        Intent battery = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + tab.getPackageName()));
        ResolveInfo settingsApp = new ResolveInfo();
        settingsApp.activityInfo = new ActivityInfo();
        settingsApp.activityInfo.packageName = settingsApp.activityInfo.name = "settings";
        shadowOf(tab.getPackageManager()).addResolveInfoForIntent(battery, settingsApp);
        click(tab, R.id.ll_dcyh);
        assertTrue(battery.filterEquals(nextStarted(tab)));
    }

    @Test
    public void changedPasswordReachesTheStandIn() throws Exception {
        Activity tab = tab();
        click(tab, R.id.ll_change_pwd);
        Activity reset = start(nextStarted(tab));
        type(reset, R.id.et_old_password, "123456");
        type(reset, R.id.et_new_password, "654321");
        type(reset, R.id.et_confirm_password, "654321");
        click(reset, R.id.btn_reset_password);
        // The screen finishing marks success; then both the server store and the IM client must
        // hold the new password.
        waitFor(reset::isFinishing);
        assertEquals("654321", password());
        assertEquals("654321", ImManager.getInstance().getPassword());
    }

    @Test
    public void emptyNewPasswordIsRefused() throws Exception {
        // Started directly rather than from the tab, with only the old password typed.
        Activity reset = start(ResetPasswordActivity.class);
        type(reset, R.id.et_old_password, "123456");
        click(reset, R.id.btn_reset_password);
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        // settle lets any request already sent arrive before checking that the screen stayed open
        // and the stored password did not change.
        settle();
        assertFalse(reset.isFinishing());
        assertEquals("123456", password());
    }
}

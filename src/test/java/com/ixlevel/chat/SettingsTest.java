package com.ixlevel.chat;

import static com.ixlevel.noteice.NoticeTest.ZHANG;
import static com.ixlevel.noteice.NoticeTest.login;
import static com.ixlevel.noteice.NoticeTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixlevel.AppTestBase;
import com.ixlevel.activity.AboutActivity;
import com.ixlevel.activity.CzscActivity;
import com.ixlevel.activity.DownOffBaiduMapActivity;
import com.ixlevel.activity.HelpActivity;
import com.ixlevel.activity.ShareMainActivity;
import com.ixlevel.alarmClock.Alarm;
import com.ixlevel.alarmClock.Alarms;
import com.ixlevel.im.ImManager;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.login.JHLoginActivity;
import com.ixlevel.work.ResetPasswordActivity;
import com.ixlevel.work.khbf.utils.KhbfConfigUtils;
import com.ixlevel.work.xxfk.XxFkMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.Store;

/** Issue 4: the settings tab. */
public class SettingsTest extends AppTestBase {
    private Intent mainIntent;

    @Before
    public void freshServerAndLogin() {
        server.stop();
        server = BackendServer.start();
        mainIntent = login(ZHANG, IMEI);
    }

    /** The main screen with its settings tab chosen. */
    private Activity settingsTab() throws Exception {
        Activity main = start(mainIntent);
        click(main, R.id.btn_setting);
        settle();
        return main;
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void switchesPersist() throws Exception {
        Activity tab = settingsTab();
        click(tab, R.id.rl_switch_notification);
        click(tab, R.id.rl_switch_speaker);
        assertFalse(ImManager.getInstance().getModel().isNotificationEnabled());
        Activity again = settingsTab();
        assertEquals(View.VISIBLE, visibility(again, R.id.iv_switch_close_notification));
        assertEquals(View.GONE, visibility(again, R.id.rl_switch_sound));
        assertEquals(View.VISIBLE, visibility(again, R.id.iv_switch_close_speaker));
        assertEquals(View.VISIBLE, visibility(again, R.id.iv_switch_open_vibrate));
    }

    private static boolean reminders(ContentResolver r, boolean enabled) {
        for (int type = 202; type <= 205; type++) {
            Alarm a = Alarms.hashAlarm(r, type);
            if (a == null || a.enabled != enabled) {
                return false;
            }
        }
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        boolean scheduled = false;
        for (ShadowAlarmManager.ScheduledAlarm s : shadowOf(am).getScheduledAlarms()) {
            scheduled |= s.operation != null && Alarms.ALARM_ALERT_ACTION.equals(shadowOf(s.operation).getSavedIntent().getAction());
        }
        return scheduled == enabled;
    }

    @Test
    public void remindersSetAndCancelTheAttendanceAlarms() throws Exception {
        mainIntent = login(ZHANG, IMEI); // the attendance times are fetched once the features of a login are known
        Activity tab = settingsTab();
        ContentResolver r = tab.getContentResolver();
        waitFor(() -> reminders(r, true));
        click(tab, R.id.rl_kqtx);
        waitFor(() -> reminders(r, false));
        click(tab, R.id.rl_kqtx);
        waitFor(() -> reminders(r, true));
    }

    @Test
    public void clearCacheEmptiesTheVisitDraft() throws Exception {
        Activity tab = settingsTab();
        KhbfConfigUtils.getPreferences(tab).edit().putString("khbf_customer_id", "7").commit();
        click(tab, R.id.ll_clearCache);
        assertTrue(KhbfConfigUtils.getPreferences(tab).getAll().isEmpty());
        assertEquals("清空成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkUpdateShowsLatestOrTheOfferedVersion() throws Exception {
        Activity tab = settingsTab();
        click(tab, R.id.check_update);
        waitFor(() -> "恭喜您已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject v = new JsonObject();
        v.addProperty("packageName", tab.getPackageName());
        v.addProperty("versionCode", 2);
        v.addProperty("versionName", "1.1");
        v.addProperty("url", "/files/app.apk");
        v.addProperty("content", "修复已知问题");
        server.store().insert("app_versions", v);
        click(tab, R.id.check_update);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复已知问题", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("http://www.oa-server.example/oa/files/app.apk", nextStarted(tab).getDataString());
    }

    @Test
    public void logoutQueuesTheLogReturnsToLoginAndEndsTheImSession() throws Exception {
        Activity tab = settingsTab();
        click(tab, R.id.btn_logout);
        waitFor(tab::isFinishing);
        assertEquals(JHLoginActivity.class.getName(), nextStarted(tab).getComponent().getClassName());
        waitFor(() -> !server.store().where("login_logs", o -> "退出".equals(Store.str(o, "leType"))).isEmpty());
        assertFalse(ImManager.getInstance().isLoggedIn());
        assertFalse(ImManager.getInstance().isAutoLogin());
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        Activity tab = settingsTab();
        int[] rows = {R.id.ll_user, R.id.ll_black_list, R.id.ll_share, R.id.ll_czsc, R.id.ll_diagnose, R.id.ll_about,
                R.id.ll_change_pwd, R.id.ll_map_down, R.id.ll_privacy};
        Class<?>[] screens = {UserShowActivity.class, BlacklistActivity.class, ShareMainActivity.class, HelpActivity.class,
                XxFkMainActivity.class, AboutActivity.class, ResetPasswordActivity.class, DownOffBaiduMapActivity.class,
                CzscActivity.class};
        Activity last = null;
        for (int i = 0; i < rows.length; i++) {
            click(tab, rows[i]);
            Intent intent = nextStarted(tab);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (rows[i] == R.id.ll_map_down) {
                assertFalse(intent.getBooleanExtra("isbind", true));
            }
            last = start(intent);
        }
        String url = "http://www.oa-portal.example/OA/Platform/App/privacy_policy.html";
        assertEquals(url, shadowOf((WebView) last.findViewById(R.id.wv_czsc)).getLastLoadedUrl());

        Intent battery = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + tab.getPackageName()));
        ResolveInfo settingsApp = new ResolveInfo();
        settingsApp.activityInfo = new android.content.pm.ActivityInfo();
        settingsApp.activityInfo.packageName = "com.android.settings";
        settingsApp.activityInfo.name = "Battery";
        shadowOf(tab.getPackageManager()).addResolveInfoForIntent(battery, settingsApp);
        click(tab, R.id.ll_dcyh);
        Intent asked = nextStarted(tab);
        assertEquals(battery.getAction(), asked.getAction());
        assertEquals(battery.getData(), asked.getData());
    }

    @Test
    public void changedPasswordReachesTheStandIn() throws Exception {
        Activity tab = settingsTab();
        click(tab, R.id.ll_change_pwd);
        Activity reset = start(nextStarted(tab));
        type(reset, R.id.et_old_password, "123456");
        type(reset, R.id.et_new_password, "654321");
        type(reset, R.id.et_confirm_password, "654321");
        click(reset, R.id.btn_reset_password);
        waitFor(reset::isFinishing);
        assertEquals("654321", Store.str(server.store().first("users", "login", ZHANG), "password"));
        assertEquals("654321", ImManager.getInstance().getPassword());
    }

    @Test
    public void emptyNewPasswordIsRefused() throws Exception {
        Activity reset = start(ResetPasswordActivity.class);
        type(reset, R.id.et_old_password, "123456");
        click(reset, R.id.btn_reset_password);
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        settle();
        assertFalse(reset.isFinishing());
        assertEquals("123456", Store.str(server.store().first("users", "login", ZHANG), "password"));
    }
}

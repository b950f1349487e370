package com.ixlevel.noteice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixlevel.AppTestBase;
import com.ixlevel.activity.MainActivity;
import com.ixlevel.chat.domain.User;
import com.ixlevel.im.ImManager;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.login.JHLoginActivity;
import com.ixlevel.utils.DeviceUtils2;
import com.ixlevel.widget.DatePicker;
import com.ixlevel.work.noteice.NoteiceMainActivity;
import com.ixlevel.work.noteice.NoteiceSendActivity;
import com.ixlevel.work.plan.WorkPlanMainActivity;
import com.ixlevel.work.plan.domain.WorkProgress;
import com.ixlevel.work.task.TaskAddActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.Store;

/** Issue 17: notices, tasks, work plans and attachments. */
public class NoticeTest extends AppTestBase {
    public static final String ZHANG = "13800000001", LI = "13800000002", LI_IMEI = "860000000000002";

    @Before
    public void freshServer() {
        server.stop();
        server = BackendServer.start();
    }

    /**
     * Logs in through the login screen on the phone bound to that user (after the IM logout the
     * settings tab does); returns the main screen's intent.
     */
    public static Intent login(String user, String imei) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei(imei);
        shadowOf(tm).setDeviceId(imei);
        ImManager.getInstance().logout(false, null);
        JHLoginActivity a = Robolectric.buildActivity(JHLoginActivity.class).setup().get();
        type(a, R.id.et_username, user);
        type(a, R.id.et_password, "123456");
        ((CheckBox) a.findViewById(R.id.cb_privacy)).setChecked(true);
        click(a, R.id.btnLogin);
        waitFor(() -> {
            Intent i = shadowOf(a).peekNextStartedActivity();
            return i != null && MainActivity.class.getName().equals(i.getComponent().getClassName());
        });
        return nextStarted(a);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        T a = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        settle();
        return a;
    }

    public static <T extends Activity> T start(Class<T> c) throws Exception {
        return start(new Intent(RuntimeEnvironment.getApplication(), c));
    }

    static List<JsonObject> stored(int path) {
        return server.store().all(RuntimeEnvironment.getApplication().getString(path));
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static File file(String name, byte[] data) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    /** 李四 opens the first notice of his received list. */
    private Activity openReceived() throws Exception {
        login(LI, LI_IMEI);
        NoteiceMainActivity list = start(NoteiceMainActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.listview);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
        lv.performItemClick(null, 1, 1);
        return start(nextStarted(list));
    }

    /** A notice 张三 sent to 李四 with a text attachment, as the upload queue stores it. */
    private static void storedNotice() {
        JsonObject n = new JsonObject();
        n.addProperty("title", "放假通知");
        n.addProperty("content", "五一放假三天");
        n.addProperty("sender", ZHANG);
        n.addProperty("receivers", LI);
        n.addProperty("Fujian0", server.store().saveFile("att.txt", "text/plain", "hello attachment".getBytes()));
        server.store().insert(RuntimeEnvironment.getApplication().getString(R.string.send_noteice), n);
    }

    @Test
    public void noticeSentToASecondUserShowsInTheirListAndOpensWithItsImage() throws Exception {
        login(ZHANG, IMEI);
        NoteiceMainActivity main = start(NoteiceMainActivity.class);
        click(main, R.id.btn_add);
        NoteiceSendActivity send = start(nextStarted(main));
        type(send, R.id.title_et, "开会");
        type(send, R.id.content_et, "明天九点开会");
        click(send, R.id.rl_select_users);
        shadowOf(send).receiveResult(nextStarted(send), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("newmembers", new ArrayList<>(Arrays.asList(LI))));
        assertEquals("李四,", text(send, R.id.users_tv));
        GridView grid = (GridView) send.findViewById(R.id.img_list_GV);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_image_item).performClick();
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        File photo = file("p.jpg", jpeg.toByteArray());
        shadowOf(send).receiveResult(nextStarted(send), Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        waitFor(() -> grid.getAdapter().getCount() == 2);
        click(send, R.id.file_text);
        shadowOf(send).receiveResult(nextStarted(send), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file("agenda.txt", "agenda".getBytes()))));
        assertEquals("附件名称：agenda.txt", text(send, R.id.file_text));
        click(send, R.id.save);
        waitFor(() -> stored(R.string.send_noteice).size() == 1 && Store.str(stored(R.string.send_noteice).get(0), "Fujian0")
                .endsWith(".txt") && !Store.str(stored(R.string.send_noteice).get(0), "ImgPath0").isEmpty());
        assertEquals(LI, Store.str(stored(R.string.send_noteice).get(0), "receivers"));

        Activity show = openReceived();
        assertEquals("开会", text(show, R.id.tv_ntc_title));
        assertEquals("张三", text(show, R.id.tv_name));
        ListView lv = (ListView) show.findViewById(R.id.listview);
        assertEquals(1, ((GridView) lv.findViewById(R.id.img_list_GV)).getAdapter().getCount());
    }

    @Test
    public void replyShowsInTheReplies() throws Exception {
        storedNotice();
        Activity show = openReceived();
        click(show, R.id.tv_huifu);
        type(show, R.id.et_sendcontext, "收到");
        click(show, R.id.btn_send);
        waitFor(() -> server.store().all("noteice_replies").size() == 1);
        ListView lv = (ListView) show.findViewById(R.id.listview);
        int at = lv.getHeaderViewsCount();
        waitFor(() -> lv.getAdapter().getCount() > at + lv.getFooterViewsCount());
        TextView reply = (TextView) lv.getAdapter().getView(at, null, lv).findViewById(R.id.tv_name);
        assertTrue(reply.getText().toString(), reply.getText().toString().startsWith("收到"));
    }

    @Test
    public void attachmentDownloads() throws Exception {
        storedNotice();
        Activity show = openReceived();
        ListView lv = (ListView) show.findViewById(R.id.listview);
        TextView button = (TextView) lv.findViewById(R.id.file_down_btn);
        button.performClick();
        File out = new File(DeviceUtils2.getDownloadDir() + "att.txt");
        waitFor(() -> out.length() == 16 && "打开".equals(button.getText().toString()));
    }

    @Test
    public void taskReachesTheStandIn() throws Exception {
        login(ZHANG, IMEI);
        TaskAddActivity task = start(TaskAddActivity.class);
        type(task, R.id.et_task_title, "拜访客户");
        type(task, R.id.et_task_content, "本周拜访东城区客户");
        click(task, R.id.tv_task_jzrq);
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.date_picker)).setTime(System.currentTimeMillis() + 86400000L);
        d.findViewById(R.id.btn_dialog_ok).performClick();
        click(task, R.id.rl_select_users);
        Intent pick = nextStarted(task);
        Activity picker = start(pick);
        ListView users = (ListView) picker.findViewById(R.id.listview);
        for (int i = 0; i < users.getAdapter().getCount(); i++) {
            if ("李四".equals(((User) users.getAdapter().getItem(i)).getNick())) {
                users.performItemClick(users.getChildAt(i), i, i);
            }
        }
        shadowOf(task).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        click(task, R.id.btn_send);
        waitFor(() -> server.store().all("tasks").size() == 1 && task.isFinishing());
        JsonObject t = server.store().all("tasks").get(0);
        assertEquals(LI, Store.str(t, "receiver"));
        assertEquals("拜访客户", Store.str(t, "title"));
    }

    @Test
    public void progressEntryIsSentAndShownAndThePlanFinishes() throws Exception {
        login(ZHANG, IMEI);
        WorkPlanMainActivity plans = start(WorkPlanMainActivity.class);
        ListView lv = (ListView) plans.findViewById(R.id.listview);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
        lv.performItemClick(null, 1, 1);
        Activity progress = start(nextStarted(plans));
        click(progress, R.id.btn_add);
        type(progress, R.id.et_sendcontext, "已拜访三家");
        click(progress, R.id.btn_send);
        waitFor(() -> stored(R.string.uploadWorkPlanProgress).size() == 1);
        assertEquals("501", Store.str(stored(R.string.uploadWorkPlanProgress).get(0), "PlanId"));
        ListView pl = (ListView) progress.findViewById(R.id.listview);
        waitFor(() -> {
            Object w = pl.getItemAtPosition(pl.getHeaderViewsCount());
            return w instanceof WorkProgress && ((WorkProgress) w).getState() == 0;
        });
        int at = pl.getHeaderViewsCount();
        assertEquals("已拜访三家", ((TextView) pl.getAdapter().getView(at, null, pl).findViewById(R.id.tv_content)).getText().toString());
        click(progress, R.id.wancheng);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        waitFor(() -> "1".equals(Store.str(server.store().first("work_plans", "id", "501"), "isFinished")));
    }

    @Test
    public void noticeWithoutTitleIsRefused() throws Exception {
        NoteiceSendActivity send = start(new Intent(RuntimeEnvironment.getApplication(), NoteiceSendActivity.class)
                .putExtra("type", "noteice"));
        type(send, R.id.content_et, "明天九点开会");
        click(send, R.id.save);
        assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(stored(R.string.send_noteice).isEmpty());
    }
}

/*
 * Tests notices, tasks and work-plan progress against a fresh backend for each test. It also
 * provides static helpers that other tests use. login() sets the phone's IMEI, logs out of IM,
 * fills and submits the login screen, and returns the intent for the main screen. start() builds
 * whichever activity an intent names and lets it settle. text(), row() and stored() read back what
 * a screen or the store holds. openReceived() logs in as the receiving user and opens the second
 * entry of their notice list. storedNotice() writes a notice with an attachment straight into the
 * store, so the reply and download tests need no sending step.
 */
package com.ixlevel.noteice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.*;

import com.google.gson.JsonParser;
import com.ixlevel.AppTestBase;
import com.ixlevel.activity.MainActivity;
import com.ixlevel.chat.domain.User;
import com.ixlevel.im.ImManager;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.login.JHLoginActivity;
import com.ixlevel.utils.DeviceUtils2;
import com.ixlevel.widget.DatePicker;
import com.ixlevel.work.noteice.*;
import com.ixlevel.work.plan.WorkPlanMainActivity;
import com.ixlevel.work.plan.domain.WorkProgress;
import com.ixlevel.work.task.TaskAddActivity;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import backend.*;

/** Notices, tasks, work plans, attachments; helpers the settings and messages tests share. */
public class NoticeTest extends AppTestBase {
    /**
     * Two seeded accounts plus the IMEI used for the second one's phone.
     */
    public static final String ZHANG = "13800000001", LI = "13800000002", LI_IMEI = "860000000000002";

    @Before
    public void freshServer() {
        server.stop();
        server = BackendServer.start();
    }

    /** Logs in on that user's phone (after the IM logout the settings tab does); the main screen's intent. */
    public static Intent login(String user, String imei) {
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // IMEI and device id are both set to the same value, so the app reads the same identity
        // whichever call it uses.
        shadowOf(tm).setImei(imei);
        shadowOf(tm).setDeviceId(imei);
        ImManager.getInstance().logout(false, null);
        JHLoginActivity a = Robolectric.buildActivity(JHLoginActivity.class).setup().get();
        type(a, R.id.et_username, user);
        type(a, R.id.et_password, "123456");
        ((CheckBox) a.findViewById(R.id.cb_privacy)).setChecked(true);
        click(a, R.id.btnLogin);
        // peekNextStartedActivity only looks at the queue, so the intent is still there for
        // nextStarted below to consume and return.
        waitFor(() -> {
            Intent i = shadowOf(a).peekNextStartedActivity();
            return i != null && MainActivity.class.getName().equals(i.getComponent().getClassName());
        });
        return nextStarted(a);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        // The class is loaded from the intent's component name, so the caller's T must match that
        // activity or the cast fails at the use site.
        T a = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        settle();
        return a;
    }

    public static <T extends Activity> T start(Class<T> c) throws Exception {
        return start(new Intent(app(), c));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The main screen, past the first-launch guide it may open. */
    public static Activity main(Intent intent) throws Exception {
        Activity m = start(intent);
        // The empty loop consumes every queued start, such as a guide screen, so later nextStarted
        // calls see only new starts.
        while (nextStarted(m) != null) {
        }
        return m;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String row(ListView list, int position, int id) {
        // Builds a new row view each call instead of using one on screen, so it works even for
        // rows that were never laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static com.google.gson.JsonObject stored(int path) {
        List<com.google.gson.JsonObject> all = server.store().all(app().getString(path));
        // Returns null both when nothing is stored and when more than one record is stored, so
        // waiting on a non-null result means exactly one record.
        return all.size() == 1 ? all.get(0) : null;
    }

    static File file(String name, byte[] data) throws IOException {
        // Files.write replaces any earlier cache file of the same name.
        return Files.write(new File(app().getCacheDir(), name).toPath(), data).toFile();
    }

    private Activity openReceived() throws Exception {
        login(LI, LI_IMEI);
        NoteiceMainActivity list = start(NoteiceMainActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.listview);
        // Waits until the list holds more than two entries, then clicks position 1 and opens the
        // screen it starts.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
        lv.performItemClick(null, 1, 1);
        return start(nextStarted(list));
    }

    /** A notice 张三 sent 李四 with an attachment, as the upload queue stores it. */
    private static void storedNotice() {
        // The record key is the request path held in R.string.send_noteice. Fujian0 holds whatever
        // saveFile returns for the stored attachment.
        server.store().insert(app().getString(R.string.send_noteice), JsonParser.parseString(
                "{title:'放假通知',content:'五一放假三天',sender:'" + ZHANG + "',receivers:'" + LI + "',Fujian0:'"
                + server.store().saveFile("客户名单.txt", "text/plain", "hello attachment".getBytes()) + "'}").getAsJsonObject());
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
        // Stands in the user picker's result: a "newmembers" list holding only the second account.
        shadowOf(send).receiveResult(nextStarted(send), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("newmembers", new ArrayList<>(Arrays.asList(LI))));
        // The names field lists each chosen name followed by a comma.
        assertEquals("李四,", text(send, R.id.users_tv));
        GridView grid = (GridView) send.findViewById(R.id.img_list_GV);
        // Clicking the first grid cell's image starts the image picker, whose result is delivered
        // next.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_image_item).performClick();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(send).receiveResult(nextStarted(send), Activity.RESULT_OK,
                new Intent().putExtra("path", file("p.jpg", jpeg.toByteArray()).getPath()));
        // The grid reports two entries once the picked image is added.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        click(send, R.id.file_text);
        shadowOf(send).receiveResult(nextStarted(send), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file("agenda.txt", "agenda".getBytes()))));
        assertEquals("附件名称：agenda.txt", text(send, R.id.file_text));
        click(send, R.id.save);
        // Waits until the stored notice has both a .txt attachment name and a non-empty first
        // image path, since the uploads may finish one after the other.
        waitFor(() -> Store.str(stored(R.string.send_noteice), "Fujian0").endsWith(".txt")
                && !Store.str(stored(R.string.send_noteice), "ImgPath0").isEmpty());
        assertEquals(LI, Store.str(stored(R.string.send_noteice), "receivers"));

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
        // The first reply row comes right after any header views.
        int at = lv.getHeaderViewsCount();
        // The count must exceed headers plus footers, meaning at least one reply row has loaded.
        waitFor(() -> lv.getAdapter().getCount() > at + lv.getFooterViewsCount());
        assertTrue(row(lv, at, R.id.tv_name).startsWith("收到"));
    }

    @Test
    public void attachmentDownloads() throws Exception {
        storedNotice();
        Activity show = openReceived();
        TextView button = (TextView) show.findViewById(R.id.listview).findViewById(R.id.file_down_btn);
        button.performClick();
        File out = new File(DeviceUtils2.getDownloadDir() + "客户名单.txt");
        // 16 is the byte length of "hello attachment". The download is complete once the file has
        // that size and the button text has changed to "打开".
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
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < users.getAdapter().getCount(); i++) {
            offered.add(((User) users.getAdapter().getItem(i)).getNick());
            if ("李四".equals(((User) users.getAdapter().getItem(i)).getNick())) {
                // Clicking a row selects that user in the picker; only the row whose nick matches
                // is clicked.
                users.performItemClick(users.getChildAt(i), i, i);
            }
        }
        // Every offered nick is collected, so the failure message shows the whole list if "群聊" is
        // among them.
        assertFalse(offered.toString(), offered.contains("群聊"));
        // The picker was built separately, so its result intent is handed to the task screen here.
        shadowOf(task).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        click(task, R.id.btn_send);
        waitFor(() -> task.isFinishing());
        // Looks up the first stored task whose receiver is the chosen account.
        assertEquals("拜访客户", Store.str(server.store().first("tasks", "receiver", LI), "title"));
    }

    @Test
    public void progressEntryIsSentAndShownAndThePlanFinishes() throws Exception {
        login(ZHANG, IMEI);
        WorkPlanMainActivity plans = start(WorkPlanMainActivity.class);
        ListView lv = (ListView) plans.findViewById(R.id.listview);
        // Waits for exactly four list entries before clicking position 1.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
        lv.performItemClick(null, 1, 1);
        Activity progress = start(nextStarted(plans));
        click(progress, R.id.btn_add);
        type(progress, R.id.et_sendcontext, "已拜访三家");
        click(progress, R.id.btn_send);
        waitFor(() -> stored(R.string.uploadWorkPlanProgress) != null);
        // "501" is the plan id that the finish check below also uses to find the work plan.
        assertEquals("501", Store.str(stored(R.string.uploadWorkPlanProgress), "PlanId"));
        ListView pl = (ListView) progress.findViewById(R.id.listview);
        int at = pl.getHeaderViewsCount();
        // Polls until the row after the headers is a progress entry whose state is 0.
        waitFor(() -> pl.getItemAtPosition(at) instanceof WorkProgress && ((WorkProgress) pl.getItemAtPosition(at)).getState() == 0);
        assertEquals("已拜访三家", row(pl, at, R.id.tv_content));
        click(progress, R.id.wancheng);
        // Finishing asks for confirmation; the plan counts as finished only after OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        waitFor(() -> "1".equals(Store.str(server.store().first("work_plans", "id", "501"), "isFinished")));
    }

    @Test
    public void noticeWithoutTitleIsRefused() throws Exception {
        // No login is needed, because the screen is refused before anything is sent.
        NoteiceSendActivity send = start(new Intent(app(), NoteiceSendActivity.class).putExtra("type", "noteice"));
        type(send, R.id.content_et, "明天九点开会");
        click(send, R.id.save);
        assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
        // Lets any pending work run, so an upload that slipped through would show up in the store.
        settle();
        assertTrue(server.store().all(send.getString(R.string.send_noteice)).isEmpty());
    }
}

package com.ixlevel.ntsmoke;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlevel.AppTestBase;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DeviceUtils2;
import com.ixlevel.work.noteice.*;
import com.ixlevel.work.plan.*;
import com.ixlevel.work.task.TaskAddActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NtSmokeTest extends AppTestBase {
    static String path(String n) { return backend.UploadArea.class.getName() == null ? null : n; }

    private static File file(String name, String text) throws Exception {
        File f = new File(BaseApplication.getInstance().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(text.getBytes()); }
        return f;
    }

    @Test
    public void noticeFlow() throws Exception {
        BaseApplication.getInstance().setLoginName("13800000002");
        File img = file("p.jpg", "jpgdata");
        File att = file("att.txt", "hello attachment");
        BaseApplication.getInstance().getSharedPreferences("sp_noteice", 0).edit()
                .putString("sp_photos", img.getPath()).putString("sp_file", att.getPath()).commit();
        Activity send = Robolectric.buildActivity(NoteiceSendActivity.class,
                new Intent(BaseApplication.getInstance(), NoteiceSendActivity.class).putExtra("type", "noteice")).setup().get();
        click(send, R.id.save);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("标题"));
        type(send, R.id.title_et, "开会");
        type(send, R.id.content_et, "明天九点开会");
        click(send, R.id.rl_select_users);
        shadowOf(send).receiveResult(nextStarted(send), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("newmembers", new ArrayList<>(Arrays.asList("13800000001"))));
        click(send, R.id.save);
        String p = send.getString(R.string.send_noteice);
        waitFor(() -> server.store().all(p.toLowerCase()).size() + server.store().all(p).size() > 0);
        System.out.println("STORED " + server.store().all(p));

        BaseApplication.getInstance().setLoginName("13800000001");
        NoteiceMainActivity main = Robolectric.buildActivity(NoteiceMainActivity.class).setup().get();
        ListView lv = (ListView) main.findViewById(R.id.listview);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
        lv.performItemClick(null, 1, 0);
        Intent show = nextStarted(main);
        NoteiceShowActivity s = Robolectric.buildActivity(NoteiceShowActivity.class, show).setup().get();
        settle();
        assertEquals("开会", ((TextView) s.findViewById(R.id.tv_ntc_title)).getText().toString());
        ListView sl = (ListView) s.findViewById(R.id.listview);
        GridView g = (GridView) sl.findViewById(R.id.img_list_GV);
        assertEquals(1, g.getAdapter().getCount());
        click(s, R.id.tv_huifu);
        type(s, R.id.et_sendcontext, "收到");
        click(s, R.id.btn_send);
        waitFor(() -> server.store().all("noteice_replies").size() == 1);
        waitFor(() -> sl.getAdapter().getCount() > 3);
        // download
        Button b = (Button) sl.findViewById(R.id.file_down_btn);
        b.performClick();
        File out = new File(DeviceUtils2.getDownloadDir() + ((TextView) sl.findViewById(R.id.tv_fj)).getText());
        waitFor(() -> out.exists() && out.length() == 16 && "打开".equals(b.getText().toString()));
        BaseApplication.getInstance().setLoginName("13800000002");
        NoteiceMainActivity m2 = Robolectric.buildActivity(NoteiceMainActivity.class).setup().get();
        ((android.widget.RadioButton) m2.findViewById(R.id.rb_send)).setChecked(true);
        ListView l2 = (ListView) m2.findViewById(R.id.listview);
        waitFor(() -> l2.getAdapter() != null && l2.getAdapter().getCount() == 3);
        l2.performItemClick(null, 1, 0);
        NoteiceShowActivity s2 = Robolectric.buildActivity(NoteiceShowActivity.class, nextStarted(m2)).setup().get();
        ListView sl2 = (ListView) s2.findViewById(R.id.listview);
        waitFor(() -> sl2.getAdapter().getCount() == 4);
        android.view.View row = sl2.getAdapter().getView(2, null, sl2);
        assertTrue(((TextView) row.findViewById(R.id.tv_name)).getText().toString().startsWith("收到"));
    }

    @Test
    public void taskAndPlan() throws Exception {
        BaseApplication.getInstance().setLoginName("13800000002");
        BaseApplication.getInstance().getSharedPreferences("sp_task", 0).edit()
                .putLong("sp_end_time", System.currentTimeMillis() + 86400000L).commit();
        TaskAddActivity t = Robolectric.buildActivity(TaskAddActivity.class).setup().get();
        type(t, R.id.et_task_title, "任务一");
        type(t, R.id.et_task_content, "去拜访");
        click(t, R.id.rl_select_users);
        shadowOf(t).receiveResult(nextStarted(t), Activity.RESULT_OK,
                new Intent().putExtra("username", "13800000001").putExtra("nick", "张三"));
        click(t, R.id.btn_send);
        waitFor(() -> server.store().all("tasks").size() == 1);
        waitFor(() -> t.isFinishing());

        BaseApplication.getInstance().setLoginName("13800000001");
        WorkPlanMainActivity m = Robolectric.buildActivity(WorkPlanMainActivity.class).setup().get();
        ListView lv = (ListView) m.findViewById(R.id.listview);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5);
        Object item = lv.getItemAtPosition(2);
        System.out.println("ITEM " + ((com.ixlevel.work.plan.domain.WorkPlanVo) item).getId());
        lv.performItemClick(null, 2, 0);
        JhProgressActivity j = Robolectric.buildActivity(JhProgressActivity.class, nextStarted(m)).setup().get();
        settle();
        click(j, R.id.btn_add);
        type(j, R.id.et_sendcontext, "已完成一半");
        click(j, R.id.btn_send);
        String p = j.getString(R.string.uploadWorkPlanProgress);
        waitFor(() -> server.store().all(p).size() == 1);
        ListView jl = (ListView) j.findViewById(R.id.listview);
        waitFor(() -> {
            com.ixlevel.work.plan.domain.WorkProgress w = (com.ixlevel.work.plan.domain.WorkProgress) jl.getItemAtPosition(2);
            return w != null && w.getId() != null && w.getState() == 0;
        });
        click(j, R.id.wancheng);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        waitFor(() -> j.isFinishing());
        assertEquals("1", backend.Store.str(server.store().first("work_plans", "id", "1006".equals("") ? "" : ((com.ixlevel.work.plan.domain.WorkPlanVo) item).getId()), "isFinished"));
    }
}

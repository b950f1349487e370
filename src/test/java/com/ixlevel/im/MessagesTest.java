package com.ixlevel.im;

import static com.ixlevel.noteice.NoticeTest.LI;
import static com.ixlevel.noteice.NoticeTest.LI_IMEI;
import static com.ixlevel.noteice.NoticeTest.ZHANG;
import static com.ixlevel.noteice.NoticeTest.login;
import static com.ixlevel.noteice.NoticeTest.start;
import static com.ixlevel.noteice.NoticeTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.ixlevel.AppTestBase;
import com.ixlevel.im.ui.ChatActivity;
import com.ixlevel.im.ui.GroupsActivity;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.noteice.NoteiceSendActivity;
import com.ixlevel.work.select_users.SelectUsersMainActivity;
import com.ixlevel.work.select_users.fragment.SelectAllUsersFragment;
import com.ixlevel.work.select_users.fragment.SelectUsersByDeptFragment;
import com.ixlevel.work.tree.domain.Node;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import backend.BackendServer;

/** Issue 5: messages, contacts and picking users. */
public class MessagesTest extends AppTestBase {

    @Before
    public void freshServer() {
        server.stop();
        server = BackendServer.start();
    }

    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void sentMessageShowsInTheConversationAndTheMessagesTab() throws Exception {
        Intent mainIntent = login(ZHANG, IMEI);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", LI)).setup();
        assertEquals("李四", text(chat.get(), R.id.tv_title));
        type(chat.get(), R.id.et_message, "明天几点出发？");
        click(chat.get(), R.id.btn_send);
        ListView messages = (ListView) chat.get().findViewById(R.id.lv_messages);
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("我", row(messages, 0, R.id.tv_message_from));
        assertEquals("明天几点出发？", row(messages, 0, R.id.tv_message_content));
        chat.pause().stop().destroy();

        Activity main = start(mainIntent);
        click(main, R.id.btn_msg);
        EMMessage answer = EMMessage.createTxtSendMessage("八点", ZHANG);
        answer.setFrom(LI);
        EMClient.getInstance().chatManager().sendMessage(answer);
        ListView conversations = (ListView) main.findViewById(R.id.lv_conversation);
        waitFor(() -> "1".equals(text(main, R.id.unread_msg_number)));
        assertEquals(1, conversations.getAdapter().getCount());
        assertEquals("李四", row(conversations, 0, R.id.tv_conversation_name));
        assertEquals("八点", row(conversations, 0, R.id.tv_conversation_message));
        assertEquals("1", row(conversations, 0, R.id.tv_conversation_unread));
        conversations.performItemClick(null, 0, 0);
        Intent open = nextStarted(main);
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(LI, open.getStringExtra("userId"));

        click(main, R.id.ll_groups);
        GroupsActivity groups = start(nextStarted(main));
        assertEquals(0, ((ListView) groups.findViewById(R.id.lv_groups)).getAdapter().getCount());
        assertEquals(View.VISIBLE, groups.findViewById(R.id.tv_groups_empty).getVisibility());
    }

    /** The user picker as the notice form opens it, and its page of that class. */
    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F picker(Class<F> page, Activity[] out) throws Exception {
        NoteiceSendActivity send = start(new Intent(RuntimeEnvironment.getApplication(), NoteiceSendActivity.class)
                .putExtra("type", "noteice"));
        click(send, R.id.rl_select_users);
        Intent pick = nextStarted(send);
        SelectUsersMainActivity picker = start(pick);
        out[0] = send;
        out[1] = picker;
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return (F) f;
            }
        }
        throw new AssertionError("no page " + page);
    }

    @Test
    public void pickingTwoUsersByDepartmentReturnsBothLogins() throws Exception {
        login(LI, LI_IMEI);
        Activity[] screens = new Activity[2];
        SelectUsersByDeptFragment page = picker(SelectUsersByDeptFragment.class, screens);
        ListView tree = (ListView) page.getView();
        waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 1);
        assertEquals("销售部", ((Node) tree.getAdapter().getItem(0)).getName());
        tree.getAdapter().getView(0, null, tree).findViewById(R.id.id_treeNode_check).performClick();
        click(screens[1], R.id.btn_location_send);
        Intent result = shadowOf(screens[1]).getResultIntent();
        assertEquals(new HashSet<>(Arrays.asList(ZHANG, "13800000003")),
                new HashSet<>(result.getStringArrayListExtra("newmembers")));
        shadowOf(screens[0]).receiveResult(nextStarted(screens[0]), Activity.RESULT_OK, result);
        assertEquals(2, text(screens[0], R.id.users_tv).split(",").length);
    }

    @Test
    public void contactsShowWithInitialsAndASearchWithNoMatchIsEmpty() throws Exception {
        login(LI, LI_IMEI);
        Activity[] screens = new Activity[2];
        SelectAllUsersFragment page = picker(SelectAllUsersFragment.class, screens);
        click(screens[1], R.id.btn_bms);
        ListView list = (ListView) page.getView().findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        List<String> names = new ArrayList<>();
        for (int i = 1; i < 4; i++) {
            names.add(row(list, i, R.id.header) + row(list, i, R.id.name));
        }
        assertEquals(Arrays.asList("L李四", "W王五", "Z张三"), names);
        type(screens[1], R.id.query, "不存在的人");
        waitFor(() -> list.getAdapter().getCount() == 1);
    }
}

/*
 * Covers one-to-one chat, the messages tab with its unread badge, the group list and the user
 * picker reached from the notice form, against a server restarted before each test. The chat test
 * logs in as ZHANG and sends a message from a chat opened with LI. It then delivers a reply
 * through the EMClient chat manager with its sender set to LI, and checks the badge and
 * conversation row. pickerPage logs in as LI, opens the notice form and its picker, and keeps the
 * form, the picker intent and the picker in fields. The two picker tests use these fields to read
 * both picker pages and return the picks to the form.
 */
package com.ixlevel.im;

import static com.ixlevel.noteice.NoticeTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.*;
import com.ixlevel.AppTestBase;
import com.ixlevel.im.ui.ChatActivity;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.noteice.NoteiceSendActivity;
import com.ixlevel.work.select_users.SelectUsersMainActivity;
import com.ixlevel.work.select_users.fragment.*;
import com.ixlevel.work.tree.domain.Node;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.util.*;

import backend.BackendServer;

/** Messages, contacts and picking users. */
public class MessagesTest extends AppTestBase {
    /**
     * Set by pickerPage; the department test hands the picker's result back to this form.
     */
    private NoteiceSendActivity form;
    /**
     * Intent the form used to start the picker; receiveResult must be keyed by this same intent.
     */
    private Intent pick;
    private SelectUsersMainActivity picker;

    @Before
    public void freshServer() {
        // A new server gives each test no earlier messages or picks.
        server.stop();
        server = BackendServer.start();
    }

    @Test
    public void sentMessageShowsInTheConversationAndTheMessagesTab() throws Exception {
        Intent mainIntent = login(ZHANG, IMEI);
        // The chat is opened directly with LI as userId, and its title shows that user's display
        // name.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app(), ChatActivity.class).putExtra("userId", LI)).setup();
        assertEquals("李四", text(chat.get(), R.id.tv_title));
        type(chat.get(), R.id.et_message, "明天几点出发？");
        click(chat.get(), R.id.btn_send);
        ListView messages = (ListView) chat.get().findViewById(R.id.lv_messages);
        assertEquals(1, messages.getAdapter().getCount());
        // The sender column shows 我 for the user's own message, joined to the text here with a
        // full-width colon.
        assertEquals("我：明天几点出发？", row(messages, 0, R.id.tv_message_from) + "：" + row(messages, 0, R.id.tv_message_content));
        // The chat screen is run through pause, stop and destroy before the main screen is opened.
        chat.pause().stop().destroy();

        Activity main = main(mainIntent);
        click(main, R.id.btn_msg);
        // The reply is addressed to ZHANG and its sender is then set to LI, so it arrives as an
        // incoming message from LI.
        EMMessage answer = EMMessage.createTxtSendMessage("八点", ZHANG); // 李四 answers through the IM stand-in
        answer.setFrom(LI);
        EMClient.getInstance().chatManager().sendMessage(answer);
        waitFor(() -> "1".equals(text(main, R.id.unread_msg_number)));
        ListView conversations = (ListView) main.findViewById(R.id.lv_conversation);
        assertEquals(1, conversations.getAdapter().getCount());
        // Conversation name, last message and unread count are joined with spaces; the count 1
        // matches the badge.
        assertEquals("李四 八点 1", row(conversations, 0, R.id.tv_conversation_name) + " "
                + row(conversations, 0, R.id.tv_conversation_message) + " " + row(conversations, 0, R.id.tv_conversation_unread));
        conversations.performItemClick(null, 0, 0);
        // Tapping the conversation starts a chat with LI as userId.
        assertEquals(LI, nextStarted(main).getStringExtra("userId"));

        click(main, R.id.ll_groups);
        Activity groups = start(nextStarted(main));
        ListView groupList = (ListView) groups.findViewById(R.id.lv_groups);
        assertEquals(1, groupList.getAdapter().getCount());
        // The group list adapter holds plain strings, so item 0 is the department name itself.
        assertEquals("销售部", groupList.getAdapter().getItem(0));
    }

    /** 李四 opens the user picker from the notice form; its page of that class. */
    @SuppressWarnings("unchecked")
    private <F extends Fragment> F pickerPage(Class<F> page) throws Exception {
        login(LI, LI_IMEI);
        form = start(new Intent(app(), NoteiceSendActivity.class).putExtra("type", "noteice"));
        click(form, R.id.rl_select_users);
        pick = nextStarted(form);
        picker = start(pick);
        // Returns the first fragment of the requested class among those the picker has added; with
        // none it fails with an AssertionError naming the class.
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return (F) f;
            }
        }
        throw new AssertionError("no page " + page);
    }

    @Test
    public void pickingTwoUsersByDepartmentReturnsBothLogins() throws Exception {
        // The department page's root view is itself the tree ListView.
        ListView tree = (ListView) pickerPage(SelectUsersByDeptFragment.class).getView();
        waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 1);
        assertEquals("销售部", ((Node) tree.getAdapter().getItem(0)).getName());
        // Fragment index 1 is taken to be the all-users page; its list must have an adapter before
        // the department tick so it can reflect the picks.
        ListView all = (ListView) picker.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.listview);
        waitFor(() -> all.getAdapter() != null);
        // Ticking the department node picks every member of it.
        tree.getAdapter().getView(0, null, tree).findViewById(R.id.id_treeNode_check).performClick();
        click(picker, R.id.btn_bms); // the 全部人员 page shows the same picks as it draws its rows
        // Row 0 is skipped; the rows after it are users. Each user except the logged-in one must
        // be checked, and the assertion message is the row's name.
        for (int i = 1; i < all.getAdapter().getCount(); i++) {
            View row = all.getAdapter().getView(i, null, all);
            String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
            assertEquals(name, !"李四".equals(name), ((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
        }
        // The title counts the picks: two users after the logged-in user is left out.
        assertEquals("选择的项目2", text(picker, R.id.tv_title));
        click(picker, R.id.btn_location_send);
        Intent result = shadowOf(picker).getResultIntent();
        // Compared as sets, because the order of the returned logins is not fixed by this test.
        assertEquals(new HashSet<>(Arrays.asList(ZHANG, "13800000003")), new HashSet<>(result.getStringArrayListExtra("newmembers")));
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, result);
        // The form shows the picked users comma-separated, two entries.
        assertEquals(2, text(form, R.id.users_tv).split(",").length);
    }

    @Test
    public void contactsShowWithInitialsAndASearchWithNoMatchIsEmpty() throws Exception {
        View page = pickerPage(SelectAllUsersFragment.class).getView();
        ListView list = (ListView) page.findViewById(R.id.listview);
        // Four rows: one leading row and the three other seeded users.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        click(picker, R.id.btn_bms);
        List<String> names = new ArrayList<>();
        for (int i = 1; i < 4; i++) {
            // Each row's initial letter followed by its name; the expected order L, W, Z shows the
            // list is sorted by initial.
            names.add(row(list, i, R.id.header) + row(list, i, R.id.name));
        }
        assertEquals(Arrays.asList("L李四", "W王五", "Z张三"), names);
        type(picker, R.id.query, "不存在的人");
        // A query with no match leaves only the leading row.
        waitFor(() -> list.getAdapter().getCount() == 1);
    }
}

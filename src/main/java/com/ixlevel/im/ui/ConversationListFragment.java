package com.ixlevel.im.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.ixlevel.base.BaseFragment;
import com.ixlevel.chat.domain.User;
import com.ixlevel.im.ImManager;
import com.ixlevel.jiuzhouxing.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 消息页：列出聊天会话（对方、最后一条消息、时间、未读数），最新的在前；点击进入聊天。
 */
public class ConversationListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ListView listView;
	private TextView emptyText;
	private LinearLayout groupsLayout;
	private ConversationAdapter adapter;
	private final List<EMConversation> conversations = new ArrayList<EMConversation>();

	@Override
	protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_conversation_list, container, false);
	}

	@Override
	protected void findViewByid(View view) {
		listView = (ListView) view.findViewById(R.id.lv_conversation);
		emptyText = (TextView) view.findViewById(R.id.tv_conversation_empty);
		groupsLayout = (LinearLayout) view.findViewById(R.id.ll_groups);
	}

	@Override
	protected void setListener() {
		listView.setOnItemClickListener(this);
		groupsLayout.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		adapter = new ConversationAdapter();
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyText);
		refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * 重新读取会话列表；视图还没建好时什么也不做
	 */
	public void refresh() {
		if (adapter == null) {
			return;
		}
		conversations.clear();
		for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
			if (conversation.getLastMessage() != null) {
				conversations.add(conversation);
			}
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				long ta = a.getLastMessage().getMsgTime();
				long tb = b.getLastMessage().getMsgTime();
				return ta == tb ? 0 : (ta > tb ? -1 : 1);
			}
		});
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_groups) {
			startActivity(new Intent(getActivity(), GroupsActivity.class));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EMConversation conversation = conversations.get(position);
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		intent.putExtra("userId", conversation.conversationId());
		startActivity(intent);
	}

	/**
	 * 联系人的姓名，没有就用登录名
	 */
	static String displayName(String username) {
		User user = ImManager.getInstance().getContactList().get(username);
		if (user != null && user.getName() != null && user.getName().length() > 0) {
			return user.getName();
		}
		return username;
	}

	/**
	 * 文本消息的内容，其他消息显示类型
	 */
	static String messageText(EMMessage message) {
		if (message.getType() == EMMessage.Type.TXT) {
			return ((EMTextMessageBody) message.getBody()).getMessage();
		}
		return "[" + message.getType() + "]";
	}

	private class ConversationAdapter extends BaseAdapter {

		private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public EMConversation getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_row_conversation, parent, false);
			}
			TextView nameText = (TextView) convertView.findViewById(R.id.tv_conversation_name);
			TextView messageText = (TextView) convertView.findViewById(R.id.tv_conversation_message);
			TextView timeText = (TextView) convertView.findViewById(R.id.tv_conversation_time);
			TextView unreadText = (TextView) convertView.findViewById(R.id.tv_conversation_unread);

			EMConversation conversation = getItem(position);
			EMMessage lastMessage = conversation.getLastMessage();
			nameText.setText(displayName(conversation.conversationId()));
			messageText.setText(messageText(lastMessage));
			timeText.setText(timeFormat.format(new Date(lastMessage.getMsgTime())));
			int unread = conversation.getUnreadMsgCount();
			if (unread > 0) {
				unreadText.setText(String.valueOf(unread));
				unreadText.setVisibility(View.VISIBLE);
			} else {
				unreadText.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}
}

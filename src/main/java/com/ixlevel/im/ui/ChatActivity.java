/*
 * Shows one conversation with the user named by the userId extra and sends plain-text messages to
 * them. Setup is split across BaseActivity's hooks: initListeners binds the views, loadData
 * registers the message listener (onDestroy removes it), and initLogic creates the adapter and
 * does the first load. Every refresh rereads the whole conversation from the chat client into
 * messages, marks it read and scrolls to the last item. A refresh is triggered by resuming, by
 * sending, or by a new or changed message.
 */
package com.ixlevel.im.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.jiuzhouxing.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 和一个用户聊天：显示会话中的消息，发送文本消息。启动时传 userId（对方登录名）。
 */
public class ChatActivity extends BaseActivity {

	private String toChatUsername;
	private TextView titleText;
	private ListView listView;
	private EditText messageEdit;
	private Button sendButton;
	private MessageAdapter adapter;
	/**
	 * The adapter shows this snapshot of the conversation. It is cleared and refilled on every
	 * refresh, never edited in place.
	 */
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	/**
	 * Only new and changed messages trigger a refresh. Command messages and read or delivery
	 * acknowledgements are ignored.
	 */
	private EMMessageListener messageListener = new EMMessageListener() {

		@Override
		public void onMessageReceived(List<EMMessage> list) {
			refreshOnUiThread();
		}

		@Override
		public void onCmdMessageReceived(List<EMMessage> list) {
		}

		@Override
		public void onMessageReadAckReceived(List<EMMessage> list) {
		}

		@Override
		public void onMessageDeliveryAckReceived(List<EMMessage> list) {
		}

		@Override
		public void onMessageChanged(EMMessage message, Object change) {
			refreshOnUiThread();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The other party's name is read before super.onCreate, so the field is already set for
		// any code that super.onCreate runs.
		toChatUsername = getIntent().getStringExtra("userId");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_chat);
	}

	@Override
	protected void initListeners() {
		titleText = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.lv_messages);
		messageEdit = (EditText) findViewById(R.id.et_message);
		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		EMClient.getInstance().chatManager().addMessageListener(messageListener);
	}

	@Override
	protected void initLogic() {
		// The title uses the same display name as the conversation list.
		titleText.setText(ConversationListFragment.displayName(toChatUsername));
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		refreshMessages();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshMessages();
	}

	@Override
	protected void onDestroy() {
		// The listener is an inner object that holds this activity. If it stayed registered, the
		// chat client would keep calling into a destroyed screen.
		EMClient.getInstance().chatManager().removeMessageListener(messageListener);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_send) {
			// Input made only of whitespace trims to empty and sends nothing.
			String content = messageEdit.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				return;
			}
			EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
			EMClient.getInstance().chatManager().sendMessage(message);
			// The input is cleared and the list refreshed right away, rather than waiting for a
			// listener callback.
			messageEdit.setText("");
			refreshMessages();
		}
	}

	private void refreshOnUiThread() {
		// Listener callbacks may arrive off the UI thread, so the refresh is posted to the UI
		// thread before it touches the list or the adapter.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshMessages();
			}
		});
	}

	/**
	 * 重新读取会话中的消息并标记为已读；还没有会话时列表为空
	 */
	private void refreshMessages() {
		// Refreshes requested before initLogic creates the adapter are skipped.
		if (adapter == null) {
			return;
		}
		messages.clear();
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
		if (conversation != null) {
			messages.addAll(conversation.getAllMessages());
			conversation.markAllMessagesAsRead();
		}
		adapter.notifyDataSetChanged();
		if (!messages.isEmpty()) {
			// Scrolls to the newest message. With three messages, this selects position 2.
			listView.setSelection(messages.size() - 1);
		}
	}

	private class MessageAdapter extends BaseAdapter {

		/**
		 * Shows the month, day, hour and minute, with no year.
		 */
		private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are simply positions, because the list is rebuilt on every refresh.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are reused through convertView. All three text fields are set again for
				// every position, so a recycled row never keeps old text.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_row_message, parent, false);
			}
			TextView fromText = (TextView) convertView.findViewById(R.id.tv_message_from);
			TextView contentText = (TextView) convertView.findViewById(R.id.tv_message_content);
			TextView timeText = (TextView) convertView.findViewById(R.id.tv_message_time);

			EMMessage message = getItem(position);
			// Messages from the other party show that party's display name. Every other message is
			// labelled as the user's own.
			if (toChatUsername.equals(message.getFrom())) {
				fromText.setText(ConversationListFragment.displayName(message.getFrom()));
			} else {
				fromText.setText("我");
			}
			contentText.setText(ConversationListFragment.messageText(message));
			timeText.setText(timeFormat.format(new Date(message.getMsgTime())));
			return convertView;
		}
	}
}

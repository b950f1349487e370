/*
 * Shows the chat service's blacklisted usernames as a plain text list. Each entry shows the
 * contact's name when the in-memory contact list has one. initLogic uses the views that
 * initListeners looks up, so it must run after initListeners.
 */
package com.ixlevel.chat;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.chat.domain.User;
import com.ixlevel.im.ImManager;
import com.ixlevel.jiuzhouxing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单：列出聊天服务中被拉黑的用户。
 */
public class BlacklistActivity extends BaseActivity {

	private ListView listView;
	private TextView emptyText;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_blacklist);
	}

	@Override
	protected void initListeners() {
		listView = (ListView) findViewById(R.id.lv_blacklist);
		emptyText = (TextView) findViewById(R.id.tv_blacklist_empty);
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void initLogic() {
		List<String> names = new ArrayList<String>();
		for (String username : EMClient.getInstance().contactManager().getBlackListUsernames()) {
			User user = ImManager.getInstance().getContactList().get(username);
			// Falls back to the raw username when the user is not a known contact or has no name.
			names.add(user != null && user.getName() != null ? user.getName() : username);
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		// The empty-state text appears in place of the list when the blacklist is empty.
		listView.setEmptyView(emptyText);
	}

	@Override
	public void onClick(View v) {
	}
}

/*
 * Shows the names of the groups the chat client currently holds, one plain text row each, with a
 * label shown in place of the list when there are none. Each onResume reloads the names from the
 * client's group manager into one list that the adapter wraps. The static instance lets other code
 * reach the live screen while it exists.
 */
package com.ixlevel.im.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.jiuzhouxing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊列表：列出聊天服务中已加入的群。群变化时主界面会直接调用 onResume 刷新。
 */
public class GroupsActivity extends BaseActivity {

	/**
	 * 创建时设置、销毁时清空
	 */
	public static GroupsActivity instance;

	private ListView listView;
	private TextView emptyText;
	private ArrayAdapter<String> adapter;
	private final List<String> groupNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static reference is set here and cleared in onDestroy.
		instance = this;
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_groups);
	}

	@Override
	protected void initListeners() {
		listView = (ListView) findViewById(R.id.lv_groups);
		emptyText = (TextView) findViewById(R.id.tv_groups_empty);
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void initLogic() {
		// The adapter wraps groupNames itself, so refresh only has to change that list and notify.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, groupNames);
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyText);
	}

	@Override
	public void onResume() {
		super.onResume();
		// refresh uses adapter, so initLogic has to run before the first onResume.
		refresh();
	}

	private void refresh() {
		// The list is cleared and refilled in place because the adapter holds this same list
		// object; assigning a new list would leave the adapter showing the old rows.
		groupNames.clear();
		List<EMGroup> groups = EMClient.getInstance().groupManager().getAllGroups();
		for (EMGroup group : groups) {
			groupNames.add(group.getGroupName());
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		// The reference is cleared only if it still points at this screen, so a newer instance
		// created before this one is destroyed keeps its place.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}
}

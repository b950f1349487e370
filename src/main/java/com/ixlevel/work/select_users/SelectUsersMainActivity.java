/*
 * Hosts a ViewPager for choosing people and returns the chosen identifiers to the caller.
 * selectedUsers is the shared list: initViews creates it empty and initLogic replaces it with the
 * list passed as the "data" extra. Other code reads or swaps it through getSelectedUsers and
 * setSelectedUsers. The send button hands it back as the "newmembers" extra with RESULT_OK.
 */
package com.ixlevel.work.select_users;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.chat.adapter.FragmentViewPagerAdapter;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.select_users.fragment.SelectAllUsersFragment;
import com.ixlevel.work.select_users.fragment.SelectUsersByDeptFragment;

import java.util.ArrayList;
import java.util.List;

public class SelectUsersMainActivity extends BaseActivity {
	private Button allUsersButton;
	private Button bmsButton;
	private Button locationSendButton;
	private ViewPager viewPager;
	private List<Fragment> fragments;
	private SelectUsersByDeptFragment deptFragment;
	private SelectAllUsersFragment allUsersFragment;

	// 所有已经选择的人员
	private ArrayList<String> selectedUsers;
	private TextView titleView;
	private boolean isAll = false;
	
	/**
	 * Null is ignored, so this setter never makes selectedUsers null.
	 */
	public void setSelectedUsers(ArrayList<String> members){
		if(members==null){
			return ;
		}
		selectedUsers = members;
	}

	/**
	 * Returns the same list object, not a copy, so a caller's edits change what the send button
	 * returns.
	 */
	public List<String> getSelectedUsers() {
		return selectedUsers;
	}

	public void updateTitle() {
		if (titleView != null) {
			// The title shows the current selection count; the update is skipped until
			// initListeners has found the title view.
			titleView.setText("选择的项目" + selectedUsers.size());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_All_users:
			viewPager.setCurrentItem(0);
			break;
		case R.id.btn_bms:
			viewPager.setCurrentItem(1);
			break;
		case R.id.btn_location_send:
			Intent intent = new Intent();
			intent.putStringArrayListExtra("newmembers", selectedUsers);
			setResult(RESULT_OK, intent);
			exitActivity();
			break;
		default:
			break;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the two tab buttons' selected states in step with the visible page, and the
			// page's checks in step with the shared selection.
			switch (position) {
			case 0:
				allUsersButton.setSelected(true);
				bmsButton.setSelected(false);
				deptFragment.onRefresh();
				break;
			case 1:
				allUsersButton.setSelected(false);
				bmsButton.setSelected(true);
				allUsersFragment.onRefresh();
				break;
			}
		}

	}

	@Override
	protected void initLogic() {
		// Needs viewPager and allUsersButton already found by initListeners.
		isAll = getIntent().getBooleanExtra("isAll", false);
		// 能否选择自己
		boolean canSelectMe = getIntent().getBooleanExtra("canSelectMe", false);
		@SuppressWarnings("unchecked")
		ArrayList<String> members = (ArrayList<String>) getIntent()
				.getSerializableExtra("data");
		if (members != null) {
			selectedUsers = members;
		}

		// 初始化集合
		fragments = new ArrayList<Fragment>();

		// 创建不同Fragment对象
		deptFragment = SelectUsersByDeptFragment.newInstance(isAll,
				canSelectMe,false);
		// The department-based page receives isAll, canSelectMe and false; the all-users page follows.
		fragments.add(deptFragment);
		allUsersFragment = new SelectAllUsersFragment();
		fragments.add(allUsersFragment);

		// 将fragment添加到viewpager中
		viewPager.setAdapter(new FragmentViewPagerAdapter(
				getSupportFragmentManager(), fragments));
		viewPager.setCurrentItem(0);
		allUsersButton.setSelected(true);
	}

	@Override
	protected void loadData() {
		allUsersButton.setOnClickListener(this);
		bmsButton.setOnClickListener(this);
		locationSendButton.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	protected void initListeners() {
		// Despite its name, this method binds the views, and loadData attaches the listeners.
		titleView = (TextView) findViewById(R.id.tv_title);
		allUsersButton = (Button) findViewById(R.id.btn_All_users);
		bmsButton = (Button) findViewById(R.id.btn_bms);
		locationSendButton = (Button) findViewById(R.id.btn_location_send);
		viewPager = (ViewPager) findViewById(R.id.users_viewpager);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.select_users_layout);
		selectedUsers = new ArrayList<String>();
	}

}

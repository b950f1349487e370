/*
 * Hosts two pages in a ViewPager, a KhDaListFragment list and a FenjiuBfjlFragment, and keeps two
 * tab buttons in step with the visible page on both taps and swipes. The add button opens
 * KhdaAddOrUpdateActivity with type 2 for a result, and a RESULT_OK reply refreshes the list page.
 * The running activity is exposed through a static instance, set in initViews and cleared in
 * onDestroy, so other code can call refreshData to refresh both pages.
 */
package com.ixlevel.work.khda;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.chat.adapter.FragmentViewPagerAdapter;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.khda.v2.KhDaListFragment;

import java.util.ArrayList;
import java.util.List;

public class KhdafenjiuMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	
	private ViewPager viewPager;
	private Button addButton;
	private Button khdaButton, bfjlButton;
	private TextView titleView;

	private KhDaListFragment listFragment;
	private FenjiuBfjlFragment bfjlFragment;

	private List<Fragment> fragments;
	/**
	 * Null before initViews and after onDestroy, so callers of getInstance must check for null.
	 */
	private static KhdafenjiuMainActivity instance;

	public static KhdafenjiuMainActivity getInstance() {
		return instance;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_khda:
			viewPager.setCurrentItem(0);
			khdaButton.setSelected(true);
			bfjlButton.setSelected(false);

			break;
		case R.id.btn_bfjl:
			viewPager.setCurrentItem(1);
			khdaButton.setSelected(false);
			bfjlButton.setSelected(true);
			break;
		case R.id.btn_add:
			Intent addIntent = new Intent(context, KhdaAddOrUpdateActivity.class);
			addIntent.putExtra("type", 2);
			// Request code 0 is the one onActivityResult matches to refresh the list page.
			startActivityForResult(addIntent, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initLogic() {
		listFragment = new KhDaListFragment();
		bfjlFragment = new FenjiuBfjlFragment();
		fragments = new ArrayList<Fragment>();
		fragments.add(listFragment);
		fragments.add(bfjlFragment);
		
		// Page order follows the fragments list: index 0 is the list and index 1 the
		// FenjiuBfjlFragment, which the tab buttons and onPageSelected rely on.
		viewPager.setAdapter(new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments));
		viewPager.setCurrentItem(0);
		khdaButton.setSelected(true);
	}

	@Override
	protected void loadData() {
		viewPager.setOnPageChangeListener(this);
		
		khdaButton.setOnClickListener(this);
		bfjlButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		
		addButton = (Button) findViewById(R.id.btn_add);
		titleView = (TextView) findViewById(R.id.message_title);
		khdaButton = (Button) findViewById(R.id.btn_khda);
		bfjlButton = (Button) findViewById(R.id.btn_bfjl);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.khda_fenjiu_main_layout);
		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int paramInt) {
		 // Any index other than 0 is treated as the second tab.
		 if (paramInt == 0) {
			 khdaButton.setSelected(true);
			 bfjlButton.setSelected(false);
		 }else {
			 khdaButton.setSelected(false);
			 bfjlButton.setSelected(true);
		 }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 0: //新增客户
					if (listFragment != null) {
						listFragment.onRefresh();
					}
					break;
			}
		}
	}

	/**
	 * 刷新页面数据
	 */
	public void refreshData() {
		// Both fragments are created in initLogic, so a call before that refreshes nothing.
		if (listFragment != null) {
			listFragment.refreshData();
		}
		if (bfjlFragment != null) {
			bfjlFragment.onRefresh();
		}
	}
	
}

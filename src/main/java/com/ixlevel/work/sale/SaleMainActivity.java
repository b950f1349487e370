/*
 * Shows orders in a ViewPager, with one OrderFragment per order state in STATES and one tab text
 * view per page. Tab clicks change the page, and page changes highlight the matching tab, so the
 * tab array must follow the order of STATES.
 */
package com.ixlevel.work.sale;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.sale.fragment.OrderFragment;

/**
 * 订单（工作台的“订单”）：按订单状态分页显示订单列表，0 待审核、1 已处理、2 已作废
 */
public class SaleMainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	/** 每页的订单状态 */
	private static final int[] STATES = { 0, 1, 2 };

	private ViewPager viewPager;
	private TextView[] tabs;

	@Override
	protected void initViews() {
		setContentView(R.layout.sale_main_layout);
	}

	@Override
	protected void initListeners() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tabs = new TextView[] { (TextView) findViewById(R.id.tv_dsh), (TextView) findViewById(R.id.tv_ycl),
				(TextView) findViewById(R.id.tv_yzf) };
	}

	@Override
	protected void loadData() {
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		viewPager.addOnPageChangeListener(this);
	}

	@Override
	protected void initLogic() {
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// The page position indexes STATES, so page 0 shows state 0.
				return OrderFragment.newInstance(STATES[position]);
			}

			@Override
			public int getCount() {
				return STATES.length;
			}
		});
		// Highlights the first tab at start, since the listener is not called for the initial
		// page.
		onPageSelected(0);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				// Selecting the page fires onPageSelected, which updates the tab highlight.
				viewPager.setCurrentItem(i);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

/*
 * Pager adapter backed by a caller-supplied list of fragments: page i is element i, and the page
 * count is the list size.
 */
package com.ixlevel.chat.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的分页：第 i 页是列表中的第 i 个 Fragment。
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public FragmentViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// The list is kept rather than copied, so later changes the caller makes to it show up in
		// getItem and getCount.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}

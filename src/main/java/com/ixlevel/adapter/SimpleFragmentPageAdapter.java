/*
 * Serves a fixed list of Fragments to a ViewPager. Each page's id is the fragment object's
 * identity hash rather than its position, so FragmentPagerAdapter's tag for a page changes when a
 * different fragment takes that position.
 */
package com.ixlevel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 按给定的 Fragment 列表分页。页的 id 取自 Fragment 本身，所以列表重建（例如去掉首页）后
 * 同一位置换了 Fragment 也不会复用旧的那个。
 */
public class SimpleFragmentPageAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public SimpleFragmentPageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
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

	@Override
	public long getItemId(int position) {
		// FragmentPagerAdapter looks up existing fragments by a tag built from this id. With a
		// position-based id, a rebuilt list would get back the old fragment at that slot.
		return System.identityHashCode(fragments.get(position));
	}
}

/*
 * Shows a guide as a ViewPager of full-page images, with a row of dots beneath it. onCreate builds
 * one dot per entry in IMAGES and wires up the adapter and the page listener. It then calls
 * onPageSelected(0) itself, so the first dot is lit and the start button begins hidden. Each later
 * page change recolours the dots and shows the button only on the last page. Tapping the button
 * finishes the activity.
 */
package com.ixlevel.guidancelibrary.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlevel.guidancelibrary.GuidanceResources;

/**
 * 第一次启动时的引导页：左右滑动看 guidance1 到 guidance5，下方圆点指示当前页，
 * 最后一页显示“立即体验”按钮，点了关闭引导回到主界面。
 */
public class GuidanceActivity extends Activity implements ViewPager.OnPageChangeListener {

	/**
	 * This order is the page order. Its length fixes both the number of dots and the index of the
	 * last page.
	 */
	private static final int[] IMAGES = {GuidanceResources.DrawableIds.guidance1,
			GuidanceResources.DrawableIds.guidance2, GuidanceResources.DrawableIds.guidance3,
			GuidanceResources.DrawableIds.guidance4, GuidanceResources.DrawableIds.guidance5};

	private LinearLayout dotsContainer;
	private Button startButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GuidanceResources.LayoutIds.guidance_layout);
		ViewPager viewPager = (ViewPager) findViewById(GuidanceResources.ViewIds.view_pager);
		ViewGroup indicator = (ViewGroup) findViewById(GuidanceResources.ViewIds.magic_indicator);
		startButton = (Button) findViewById(GuidanceResources.ViewIds.btn_start);

		// 页数不多，用不滚动的指示条
		View navigator = LayoutInflater.from(this).inflate(
				GuidanceResources.LayoutIds.pager_navigator_layout_no_scroll, indicator, false);
		indicator.addView(navigator);
		dotsContainer = (LinearLayout) navigator.findViewById(GuidanceResources.ViewIds.title_container);
		// This is 8 dp converted to pixels. At density 2.0 each dot is 16 px square with 8 px on
		// each side, so neighbouring dots sit 16 px apart.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < IMAGES.length; i++) {
			View dot = new View(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = size / 2;
			params.rightMargin = size / 2;
			dot.setBackgroundColor(0xffcccccc);
			dotsContainer.addView(dot, params);
		}

		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		viewPager.setAdapter(new GuidancePagerAdapter());
		viewPager.addOnPageChangeListener(this);
		// Called directly so the first dot is highlighted and the button is hidden before any
		// swipe.
		onPageSelected(0);
	}

	@Override
	public void onPageSelected(int position) {
		// Dots are matched to pages by child index. This works because onCreate adds exactly one
		// dot per image, in page order.
		for (int i = 0; i < dotsContainer.getChildCount(); i++) {
			dotsContainer.getChildAt(i).setBackgroundColor(i == position ? 0xff3a8ee6 : 0xffcccccc);
		}
		// With five images, only position 4 shows the button.
		startButton.setVisibility(position == IMAGES.length - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class GuidancePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return IMAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is inflated unattached and then added by hand, because instantiateItem is
			// responsible for adding the view it returns to the container.
			View page = LayoutInflater.from(GuidanceActivity.this).inflate(
					GuidanceResources.LayoutIds.guidance_fragment_layout, container, false);
			ImageView imageView = (ImageView) page.findViewById(GuidanceResources.ViewIds.image);
			imageView.setImageResource(IMAGES[position]);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem added, so pages the pager no longer keeps
			// are dropped from the container.
			container.removeView((View) object);
		}
	}
}

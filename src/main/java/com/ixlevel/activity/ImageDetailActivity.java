/*
 * Full-screen image viewer that swipes through the paths in the imgs extra and starts at the
 * extra_image index. The extras are read in onCreate. A PagerAdapter creates one ImageView per
 * page and loads it through the universal ImageLoader. imageUri turns each path into a file or
 * server URL depending on isLocal. A page-change listener keeps an "n/total" label in step, and
 * tapping any image closes the screen.
 */
package com.ixlevel.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.jiuzhouxing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 查看大图：imgs 为图片路径，isLocal 为 true 时是本机文件，否则是服务器上的相对路径；
 * extra_image 为先显示的序号。左右滑动切换。
 */
public class ImageDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Base URL placed in front of relative server paths, for example "/upload/a.jpg" becomes this
	 * string followed by "/upload/a.jpg".
	 */
	private static final String SERVER_URL = "http://www.oa-server.example/oa";

	private ArrayList<String> images;
	private boolean isLocal;
	private int startIndex;
	private ViewPager viewPager;
	private TextView indexText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate so the fields are already set for anything that
		// call triggers. A missing imgs list becomes empty, so getCount and showIndex never see
		// null.
		images = getIntent().getStringArrayListExtra("imgs");
		if (images == null) {
			images = new ArrayList<String>();
		}
		isLocal = getIntent().getBooleanExtra("isLocal", false);
		startIndex = getIntent().getIntExtra("extra_image", 0);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_image_detail);
	}

	@Override
	protected void initListeners() {
		viewPager = (ViewPager) findViewById(R.id.vp_image_detail);
		indexText = (TextView) findViewById(R.id.tv_image_index);
		viewPager.addOnPageChangeListener(this);
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void initLogic() {
		viewPager.setAdapter(new ImagePagerAdapter());
		// An index outside 0..size-1 is ignored and the pager stays on the first page.
		if (startIndex >= 0 && startIndex < images.size()) {
			viewPager.setCurrentItem(startIndex);
		}
		// onPageSelected does not fire for the initial page, so the label is set here once by
		// hand.
		showIndex(viewPager.getCurrentItem());
	}

	/**
	 * 图片地址：本机文件加 file://，服务器相对路径加服务器地址
	 */
	private String imageUri(String path) {
		if (path == null) {
			return null;
		}
		if (isLocal) {
			return path.startsWith("file://") ? path : "file://" + (path.startsWith("/") ? "" : "/") + path;
		}
		// Paths already starting with http are used unchanged; others are treated as relative to
		// SERVER_URL.
		return path.startsWith("http") ? path : SERVER_URL + path;
	}

	private void showIndex(int position) {
		// Converts the zero-based position to one-based, so page 2 of 5 shows "3/5". With no
		// images the label is blank.
		indexText.setText(images.isEmpty() ? "" : (position + 1) + "/" + images.size());
	}

	@Override
	public void onPageSelected(int position) {
		showIndex(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View v) {
		// 点击图片关闭
		finish();
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(container.getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(ImageDetailActivity.this);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoader.getInstance().displayImage(imageUri(images.get(position)), imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view here balances the addView in instantiateItem; otherwise pages that
			// scroll away would pile up in the container.
			container.removeView((View) object);
		}
	}
}

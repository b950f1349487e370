/*
 * Extends ListView with a pull-down refresh header and a load-more footer that starts on an upward
 * pull or a tap. The header is added collapsed at construction, and its height is its layout-param
 * height. While the list is at its top, onTouchEvent grows that height by the drag distance
 * divided by OFFSET_RADIO. The footer is added on the first setAdapter. On release, a refresh
 * starts when the header is taller than headerContentHeight, and a load starts when the upward
 * pull exceeds pullLoadMoreDelta; each start calls the listener. pullRefreshing and pullLoading
 * stay true, blocking new starts, until the caller answers with stopRefresh or stopLoadMore.
 */
package com.ixlevel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;

/**
 * 下拉刷新、上拉（或点底部）加载更多的 ListView。
 * 下拉头部作为第一个 header view 加在构造时（getHeaderViewsCount() 起始为 1），
 * 底部在第一次 setAdapter 时加为 footer view。下拉超过头部高度松手调 onRefresh，
 * 列表到底后上拉松手或点底部调 onLoadMore；调用方在数据回来后调 stopRefresh / stopLoadMore。
 */
public class XListView extends ListView {

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 下拉时手指移动距离与头部展开高度之比 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 上拉超过这个距离（dp）松手即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA_DP = 50;

	/**
	 * May stay null; both start methods still change the header or footer state without it.
	 */
	private IXListViewListener listViewListener;

	private LinearLayout headerView;
	private View headerContent;
	private TextView headerHintView;
	private TextView headerTimeView;
	private ProgressBar headerProgress;
	/**
	 * Header threshold in pixels: 60dp, so 180px at density 3. A release above it refreshes, and
	 * the header is held at this height while a refresh runs.
	 */
	private int headerContentHeight;
	private boolean enablePullRefresh = true;
	/**
	 * While true, dragging cannot resize the header and release does not collapse it; only
	 * stopRefresh clears it.
	 */
	private boolean pullRefreshing = false;

	private LinearLayout footerView;
	private View footerContent;
	private TextView footerHintView;
	private ProgressBar footerProgress;
	/**
	 * Off by default, so the footer content stays hidden until setPullLoadEnable(true).
	 */
	private boolean enablePullLoad = false;
	private boolean pullLoading = false;
	private boolean footerAdded = false;
	/**
	 * Upward pull in pixels needed to load on release, e.g. 100px at density 2.
	 */
	private int pullLoadMoreDelta;

	/**
	 * -1 means no gesture is being tracked; onTouchEvent re-bases on the next event.
	 */
	private float lastY = -1;
	/**
	 * Upward finger travel in pixels, summed over moves while at the bottom, reset on down and on
	 * release.
	 */
	private float pullUpDistance = 0;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// The (int) cast truncates, e.g. density 1.5 gives 90px.
		headerContentHeight = (int) (60 * density);
		pullLoadMoreDelta = (int) (PULL_LOAD_MORE_DELTA_DP * density);

		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		// Starting at height 0 keeps the header invisible, and setHeaderHeight relies on these
		// params being AbsListView.LayoutParams when it casts them.
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		headerContent = headerView.findViewById(R.id.xlistview_header_content);
		headerHintView = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		headerTimeView = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.xlistview_header_progressbar);
		// Added before any adapter, so the header always occupies list position 0, which the
		// getFirstVisiblePosition() == 0 checks rely on.
		addHeaderView(headerView);

		footerView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerHintView = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		// Matches enablePullLoad starting false; setPullLoadEnable(true) shows it.
		footerContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，且要在 setAdapter 之前加
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 是否允许下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		// Hiding with INVISIBLE leaves the header view in the list; dragging is stopped by the
		// flag, not by visibility.
		enablePullRefresh = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 是否允许加载更多；关闭时隐藏底部
	 */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (!enable) {
			footerContent.setVisibility(View.GONE);
			// Removing the listener stops taps from loading while load-more is disabled.
			footerView.setOnClickListener(null);
		} else {
			// Enabling clears any load still marked as running and puts the footer back to its
			// idle hint.
			pullLoading = false;
			footerContent.setVisibility(View.VISIBLE);
			showFooterNormal();
			footerView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap during a running load does nothing because startLoadMore returns
					// early.
					startLoadMore();
				}
			});
		}
	}

	/**
	 * 结束刷新，收起头部
	 */
	public void stopRefresh() {
		if (pullRefreshing) {
			pullRefreshing = false;
		}
		// Safe to call when no refresh is running; it always resets the hint and collapses the
		// header to 0.
		headerProgress.setVisibility(View.GONE);
		headerHintView.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	/**
	 * 结束加载更多
	 */
	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
		}
		// Hides the footer spinner and restores the idle hint whether or not a load was running.
		showFooterNormal();
	}

	/**
	 * 头部显示的上次刷新时间
	 */
	public void setRefreshTime(String time) {
		headerTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener listener) {
		listViewListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A move that arrives after a release reset gets its baseline here, so its first delta is
		// 0 rather than a jump.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				pullUpDistance = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// Positive when the finger moves down; raw screen coordinates keep the delta
				// steady while the list itself scrolls.
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// A header that is already open also accepts upward moves, which shrink it, e.g.
				// height 40 and delta -18 give 40 - 10 = 30.
				if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0
						&& (getHeaderHeight() > 0 || deltaY > 0)) {
					// 在顶部下拉：展开头部
					setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
					// With a 120px threshold, a 234px downward drag gives 234 / 1.8 = 130, so the
					// hint switches to the ready text.
					headerHintView.setText(getHeaderHeight() > headerContentHeight
							? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
					// Pins the list to its first row so the growing header stays in view instead
					// of the list scrolling.
					setSelection(0);
				} else if (enablePullLoad && !pullLoading && getLastVisiblePosition() == getCount() - 1
						&& deltaY < 0) {
					// 在底部上拉
					pullUpDistance -= deltaY;
					// deltaY is negative here, so subtracting it grows the distance, e.g. three
					// moves of -20 make 60. getCount() includes the header and footer, so this
					// branch applies only when the footer row is visible.
					footerHintView.setText(pullUpDistance > pullLoadMoreDelta
							? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
				}
				break;
			// Up, cancel and any other non-down, non-move action all count as a release.
			default:
				lastY = -1;
				// Released past the threshold starts a refresh; otherwise the header collapses,
				// unless a refresh is already holding it open.
				if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
					if (enablePullRefresh && !pullRefreshing && getHeaderHeight() > headerContentHeight) {
						startRefresh();
					} else if (!pullRefreshing) {
						setHeaderHeight(0);
					}
				}
				// The upward distance is checked separately from the header, so both branches can
				// run on one release.
				if (enablePullLoad && !pullLoading && pullUpDistance > pullLoadMoreDelta) {
					startLoadMore();
				}
				pullUpDistance = 0;
				break;
		}
		// Always passes the event on, so normal scrolling and item clicks keep working during
		// pulls.
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		pullRefreshing = true;
		// Snaps the header to exactly the threshold height for as long as the refresh runs.
		setHeaderHeight(headerContentHeight);
		headerProgress.setVisibility(View.VISIBLE);
		headerHintView.setText(R.string.xlistview_header_hint_loading);
		if (listViewListener != null) {
			listViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Both the footer tap and the release path come through here, so this guard is what stops
		// a second load.
		if (pullLoading) {
			return;
		}
		pullLoading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHintView.setText(R.string.xlistview_footer_hint_loading);
		if (listViewListener != null) {
			listViewListener.onLoadMore();
		}
	}

	private void showFooterNormal() {
		footerProgress.setVisibility(View.GONE);
		footerHintView.setText(R.string.xlistview_footer_hint_normal);
	}

	private int getHeaderHeight() {
		// Reads the requested layout height, not the measured one, so it reflects the last
		// setHeaderHeight at once.
		return headerView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Clamps drags past closed, e.g. height 10 with delta -36 gives 10 - 20 = -10, stored as
		// 0.
		if (height < 0) {
			height = 0;
		}
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerView.getLayoutParams();
		params.height = height;
		headerView.setLayoutParams(params);
	}
}

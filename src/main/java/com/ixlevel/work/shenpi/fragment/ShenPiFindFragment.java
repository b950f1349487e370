/*
 * Runs a paged list of applications waiting for the user's approval and leaves the kind-specific
 * parts to subclasses: pageRequest builds a page's request, showPage puts the parsed page into the
 * adapter and says whether another page exists, showIntent opens a row, and handledScreen names
 * the handled list. loadData is the one path to the server. It is started by processLogic,
 * pull-to-refresh, load-more and a RESULT_OK return from a row's screen. These calls share the
 * page counter and the loading flag, and the flag keeps a refresh and a load-more from
 * overlapping.
 */
package com.ixlevel.work.shenpi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.BaseFragment;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.XListView;
import com.loopj.android.http.RequestParams;

/**
 * 审批列表的共同部分：待我审批的申请，每页 10 条，下拉刷新、上拉加载更多；点击一行打开审批界面，
 * 审批界面返回 RESULT_OK 后重新加载；"已审批"打开我已审批的列表。
 *
 * @param <T> 一页数据的解析结果
 */
public abstract class ShenPiFindFragment<T> extends BaseFragment implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	protected static final int PAGE_SIZE = 10;

	protected XListView listView;
	protected TextView handledText;
	private TextView emptyText;
	protected BaseAdapter adapter;

	/**
	 * The last page requested. The first request after a reset asks for page 1, so 0 means nothing
	 * has been requested yet.
	 */
	private int page = 0;
	/**
	 * Set while a request is in flight; onRefresh and onLoadMore return at once while it is set.
	 */
	private boolean loading = false;

	/** 第 page 页的请求 */
	protected abstract RequestVo pageRequest(int page);

	/** 显示一页数据（data 为 null 表示没有数据），返回是否还有下一页 */
	protected abstract boolean showPage(T data, boolean refresh);

	/** 打开一行的审批界面 */
	protected abstract Intent showIntent(Object item);

	/** 我已审批的列表界面 */
	protected abstract Class<?> handledScreen();

	/** 待我审批的一页的参数 */
	protected RequestParams pendingParams(String action, String userKey, int page) {
		RequestParams params = new RequestParams();
		params.put("action", action);
		params.put(userKey, BaseApplication.getInstance().getLoginName());
		params.put("page", page);
		params.put("size", PAGE_SIZE);
		return params;
	}

	@Override
	protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.shenpi_find_fragment_layout, null);
	}

	@Override
	protected void findViewByid(View view) {
		listView = (XListView) view.findViewById(R.id.listview);
		handledText = (TextView) view.findViewById(R.id.tv_yishenpi);
		emptyText = (TextView) view.findViewById(R.id.tv_msg);
		// Load-more stays off until showPage reports a next page.
		listView.setPullLoadEnable(false);
	}

	@Override
	protected void setListener() {
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		handledText.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		loadData(true, true);
	}

	protected void loadData(final boolean refresh, boolean showDialog) {
		// lastPage lets a failed refresh restore the count it replaced. Example: after pages 1 to
		// 3, a refresh asks for page 1; if it fails, page goes back to 3, not 1.
		final int lastPage = page;
		if (refresh) {
			page = 0;
		}
		loading = true;
		page++;
		getDataFromServer(pageRequest(page), new DataCallback<T>() {

			@Override
			public void processData(T data, int code) {
				switch (code) {
				// Codes 1 and -3 both count as a page to show. Every other code undoes the
				// increment, so the same page is asked for next time.
				case 1:
				case -3:
					listView.setPullLoadEnable(showPage(data, refresh));
					break;
				case -4:
					page = refresh ? lastPage : page - 1;
					ToastUtils.showToast(BaseApplication.getInstance(), "您的手机没有注册！");
					break;
				default:
					page = refresh ? lastPage : page - 1;
					ToastUtils.showToast(BaseApplication.getInstance(), "获取数据失败！");
					break;
				}
				finishLoading();
			}
		}, showDialog, "正在加载数据...");
	}

	/**
	 * Runs after every response whatever its code, so the dialog closes, the empty message trades
	 * places with the list and the loading flag clears.
	 */
	private void finishLoading() {
		closeProgressDialog();
		boolean empty = adapter == null || adapter.getCount() == 0;
		emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
		listView.setVisibility(empty ? View.GONE : View.VISIBLE);
		loading = false;
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils.getCurrentTime("MM-dd HH:mm"));
	}

	@Override
	public void onClick(View v) {
		if (v == handledText) {
			startActivity(new Intent(getActivity(), handledScreen()));
		}
	}

	@Override
	public void onRefresh() {
		if (loading) {
			return;
		}
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			loadData(true, false);
		} else {
			ToastUtils.showToast(BaseApplication.getInstance(), com.hyphenate.easeui.R.string.network_unavailable);
			listView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if (loading) {
			return;
		}
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			loadData(false, false);
		} else {
			ToastUtils.showToast(BaseApplication.getInstance(), com.hyphenate.easeui.R.string.network_unavailable);
			listView.stopLoadMore();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivityForResult(showIntent(parent.getItemAtPosition(position)), 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			loadData(true, false);
		}
	}
}

/*
 * Shows a paged list of business trip applications in an XListView with pull-to-refresh and
 * load-more, and opens the detail screen when a row is tapped. processLogic makes the first load
 * with a progress dialog, while onRefresh and onLoadMore reload without one. Each response reaches
 * handleResult, which fills or extends the adapter and always ends in finishLoading so the list's
 * header and footer stop spinning.
 */
package com.ixlevel.work.shenqing.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.BaseFragment;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.XListView;
import com.ixlevel.work.shenqing.ChuChaiShenQingDetailActivity;
import com.ixlevel.work.shenqing.adapter.ChuChaiListAdapter;
import com.ixlevel.work.shenqing.api.ChuChaiApi;
import com.ixlevel.work.shenqing.domain.ChuChaiListVo;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 公出列表
 */
public class EvectionSearchFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private XListView listView;

	private ChuChaiListAdapter adapter;

	/**
	 * Holds the page number last requested. It is 1-based because loadData increments it before
	 * building the request.
	 */
	private int page = 0;
	private boolean loading = false;

	private void initViews(View view) {
		listView = (XListView) view.findViewById(R.id.listview);
		// Load-more stays off until a response reports hasNext.
		listView.setPullLoadEnable(false);
	}

	@Override
	protected void processLogic() {
		loadData(true, true);
	}

	@Override
	protected View loadViewLayout(LayoutInflater inflater,
			ViewGroup paramViewGroup) {
		return inflater.inflate(R.layout.evection_search_layout, null);
	}

	@Override
	protected void findViewByid(View view) {
		initViews(view);
	}

	@Override
	protected void setListener() {
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
	}

	/**
	 * A refresh resets page to 0 and the increment makes it 1. A load-more after page 2 requests
	 * page 3.
	 */
	private void loadData(final boolean refresh, boolean showProgressDialog) {
		final int lastPage = page;
		if (refresh) {
			page = 0;
		}

		page++;
		loading = true;
		RequestParams pp = new RequestParams();
		pp.put("action", "cc_get");
		pp.put("msid", BaseApplication.getInstance().getLoginName());
		pp.put("page", page);
		pp.put("size", 10);

		// The request goes to the application-approval handler with action cc_get, the login name
		// as msid, and 10 rows per page.
		getDataFromServer(new RequestVo("/Platform/Mobile/Application_Approval.ashx", pp,
				ChuChaiApi.create()), new DataCallback() {

			@Override
			public void processData(Object paramObject, int paramInt) {
				handleResult((ChuChaiListVo) paramObject, paramInt);
			}

			public void handleResult(ChuChaiListVo vo, int requestCode) {
				switch (requestCode) {
				case 1:
				// Codes 1 and -3 are handled the same way, and a null result only closes the
				// loading state.
				case -3:
					if (null != vo) {
						listView.setPullLoadEnable(vo.isHasNext());
						List<ChuChaiListVo.DataBean> infos = vo.getData();
						// The adapter is created on the first successful response, even one from
						// load-more. Later responses replace the rows on refresh or append them on
						// load-more.
						if (adapter == null) {
							adapter = new ChuChaiListAdapter(getActivity(),
									false, infos);
							listView.setAdapter(adapter);
						} else {
							if (refresh) {
								adapter.setData(infos);
							} else {
								adapter.addData(infos);
							}
						}
					}
					finishLoading();
					break;

				case -2:
					// Restoring the page from before this request makes the next load-more ask for
					// the same page again. For example, a failed request for page 3 leaves page at
					// 2, so the retry requests 3.
					page = lastPage;
					ToastUtils.showToast(BaseApplication.getInstance(), "获取数据失败！");
					finishLoading();
					break;

				case -4:
					page = lastPage;
					ToastUtils.showToast(BaseApplication.getInstance(),
							"您的手机没有注册，请注册后使用！");
					finishLoading();
					break;

				// Unknown codes stop the loading state without rolling page back, so the next
				// load-more skips the page that failed.
				default:
					finishLoading();
					break;
				}
			}
		}, showProgressDialog, "正在加载数据...");
	}

	protected void finishLoading() {
		closeProgressDialog();
		loading = false;
		listView.stopRefresh();
		listView.stopLoadMore();
		// The refresh header shows the finish time in "MM-dd HH:mm" form.
		listView.setRefreshTime(DateUtils.getCurrentTime("MM-dd HH:mm"));
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onRefresh() {
		// This guard skips the request while loading is true. It has an effect because loadData
		// sets the flag before the request returns.
		if (loading) {
			return;
		}

		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			loadData(true, false);
		} else {
			ToastUtils.showToast(BaseApplication.getInstance(),
					com.hyphenate.easeui.R.string.network_unavailable);
			listView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		// Load-more skips the request while loading is true, then checks the network before
		// requesting the next page.
		if (loading) {
			return;
		}

		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			loadData(false, false);
		} else {
			ToastUtils.showToast(BaseApplication.getInstance(),
					com.hyphenate.easeui.R.string.network_unavailable);
			listView.stopLoadMore();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The row comes from the parent's getItemAtPosition and is passed to the detail activity
		// as the "data" extra.
		ChuChaiListVo.DataBean info = (ChuChaiListVo.DataBean) parent.getItemAtPosition(pos);
		Intent intent = new Intent(getActivity(),
				ChuChaiShenQingDetailActivity.class);
		intent.putExtra("data", info);
		startActivity(intent);
	}
}

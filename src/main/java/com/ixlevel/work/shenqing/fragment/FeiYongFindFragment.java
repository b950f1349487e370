/*
 * Shows a paged list of the user's expense applications in an XListView with pull-to-refresh and
 * load-more. The list switches to an empty message when the last refreshed page has no rows. If
 * the "isImport" argument is set, tapping a row returns it to the calling activity as a result;
 * otherwise the row opens FeiYongShowActivity. Every server response ends in finishLoading, which
 * closes the dialog, sets the empty or list view, clears the loading flag and stops the list
 * animations.
 */
package com.ixlevel.work.shenqing.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import com.ixlevel.work.shenqing.FeiYongShowActivity;
import com.ixlevel.work.shenqing.adapter.FeiYongListAdapter;
import com.ixlevel.work.shenqing.api.FeiYongApi;
import com.ixlevel.work.shenqing.domain.FeiYongListServerDataVo;
import com.ixlevel.work.shenqing.domain.FenjiuFeiYongListVo;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 费用查询列表
 */
public class FeiYongFindFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private XListView listView;
	private LinearLayout emptyLayout;
	private TextView emptyText;
	
	/**
	 * Holds the rows from the first or latest refreshed page. Rows added by load-more go only to
	 * the adapter, so they never change whether the empty message is shown.
	 */
	private List<FenjiuFeiYongListVo> data;
	private FeiYongListAdapter adapter;

	private int page = 0;
	private boolean loading = false;

	/**
	 * Import mode is read from the "isImport" argument in processLogic, so it must be set before
	 * the first load. It defaults to false when there are no arguments.
	 */
	private boolean importMode = false;

	@Override
	protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.noteice_fragment_listview_layout, null);
	}

	@Override
	protected void findViewByid(View view) {
		listView = (XListView) view.findViewById(R.id.listview);
		emptyLayout = (LinearLayout) view.findViewById(R.id.ll_msg);
		emptyText = (TextView) view.findViewById(R.id.tv_msg);
	}

	@Override
	protected void setListener() {
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void processLogic() {
		Bundle bundle = getArguments();
		if (null != bundle) {
			importMode = bundle.getBoolean("isImport", false);
		}
		loadData(true, true);
	}

	private void loadData(final boolean refresh, boolean showProgressDialog) {
		final int lastPage = page;
		if (refresh) {
			page = 0;
			// Only a refresh sets loading, so onRefresh and onLoadMore ignore pulls until a response
			// arrives, while load-more never sets the flag.
			loading = true;
		}
		// A refresh makes page go from 0 to 1, and each load-more requests the next page.
		page++;

		RequestParams pp = new RequestParams();
		pp.put("action", "GetMyDataList");
		pp.put("login", BaseApplication.getInstance().getLoginName());
		pp.put("page", page);
		pp.put("size", 10);

		// The endpoint path comes from a string resource, and the request asks GetMyDataList for
		// 10 rows of the logged-in user's data.
		getDataFromServer(new RequestVo(getString(R.string.shenqing_feiyong), pp,
				new FeiYongApi()), new DataCallback() {

			@Override
			public void processData(Object paramObject, int paramInt) {
				handleResult((FeiYongListServerDataVo) paramObject, paramInt);
			}

			public void handleResult(FeiYongListServerDataVo vo, int requestCode) {
				switch (requestCode) {
				case 1:
				// Codes 1 and -3 share one path. A null result skips the update, leaving data as
				// it was before the call.
				case -3:
					if (null != vo) {
						listView.setPullLoadEnable(vo.isHasNext());
						List<FenjiuFeiYongListVo> infos = vo.getData();
						// The first successful response creates the adapter around data, even when
						// it came from load-more. After that a refresh replaces both data and the
						// adapter rows, and load-more only appends to the adapter.
						if (adapter == null) {
							data = infos;
							adapter = new FeiYongListAdapter(getActivity(), data);
							listView.setAdapter(adapter);
						} else {
							if (refresh) {
								data = infos;
								adapter.setData(data);
							} else {
								adapter.addData(infos);
							}
						}
					}
					finishLoading();
					break;

				case -2:
					// On failure page steps back, so the next load-more asks for the same page
					// again. For example, a failed request for page 2 leaves page at 1.
					page = refresh ? lastPage : page - 1;
					ToastUtils.showToast(BaseApplication.getInstance(), "获取数据失败！");
					finishLoading();
					break;

				case -4:
					page = refresh ? lastPage : page - 1;
					ToastUtils.showToast(BaseApplication.getInstance(),
							"您的手机没有注册！");
					finishLoading();
					break;

				// Other codes only end the loading state, and page is not rolled back.
				default:
					finishLoading();
					break;
				}
			}
		}, showProgressDialog, "正在加载数据...");
	}

	protected void finishLoading() {
		closeProgressDialog();
		// The empty message shows when data is null or empty. For example, if the first request
		// fails, data stays null, so the list is hidden and "您还没有费用信息！" is shown.
		if (null == data || data.isEmpty()) {
			emptyText.setText("您还没有费用信息！");
			emptyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else {
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
		loading = false;
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(DateUtils.getCurrentTime("MM-dd HH:mm"));
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onRefresh() {
		// This returns early while a refresh set loading and its response has not yet reached
		// finishLoading.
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
		FenjiuFeiYongListVo info = (FenjiuFeiYongListVo) parent.getItemAtPosition(pos);
		// In import mode the tapped row goes back to the caller as a RESULT_OK Intent under
		// "data", and the host activity finishes.
		if (importMode) {
			Intent intent = new Intent();
			intent.putExtra("data", info);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		} else {
			Intent intent = new Intent(getActivity(), FeiYongShowActivity.class);
			intent.putExtra("data", info);
			// The company name is sent both inside the row and as a separate "gsmc" extra.
			intent.putExtra("gsmc", info.getGsmc());
			startActivity(intent);
		}
	}
}

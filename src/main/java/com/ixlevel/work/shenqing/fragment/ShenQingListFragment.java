/*
 * Shows a paged list of the user's own leave (kind 1) or matter (kind 0) applications in an
 * XListView with pull-to-refresh and load-more, 10 rows a page from shenqing_shenpi
 * (l_my_data or i_my_data). A full page turns load-more on. In import mode a tapped row goes back
 * to the calling form with "update" set; otherwise it opens the progress screen, and a RESULT_OK
 * from there (a cancelled leave, an extension sent) reloads the list.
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
import com.ixlevel.work.shenqing.ShenQingShenPiProgressActivity;
import com.ixlevel.work.shenqing.domain.ShenQingVo;
import com.ixlevel.work.shenqing.parser.ShenQingListParser;
import com.ixlevel.work.subordinate_task.adapter.ShenQingAdapter;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 我的请假/事项申请列表
 */
public class ShenQingListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private static final int PAGE_SIZE = 10;

	private XListView listView;
	private LinearLayout emptyLayout;
	private TextView emptyText;

	private List<ShenQingVo> data;
	private ShenQingAdapter adapter;

	/** 1:请假 0:事项 */
	private int kind = 0;
	private boolean importMode = false;
	private int page = 0;
	private boolean loading = false;

	public static ShenQingListFragment newInstance(int kind) {
		return newInstance(kind, false);
	}

	public static ShenQingListFragment newInstance(int kind, boolean isImport) {
		ShenQingListFragment fragment = new ShenQingListFragment();
		Bundle args = new Bundle();
		args.putInt("kind", kind);
		args.putBoolean("isImport", isImport);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.noteice_fragment_listview_layout, null);
	}

	@Override
	protected void findViewByid(View view) {
		listView = (XListView) view.findViewById(R.id.listview);
		emptyLayout = (LinearLayout) view.findViewById(R.id.ll_msg);
		emptyText = (TextView) view.findViewById(R.id.tv_msg);
		listView.setPullLoadEnable(false);
	}

	@Override
	protected void setListener() {
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void processLogic() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			kind = bundle.getInt("kind", 0);
			importMode = bundle.getBoolean("isImport", false);
		}
		loadData(true, true);
	}

	private void loadData(final boolean refresh, boolean showProgressDialog) {
		if (refresh) {
			page = 0;
			loading = true;
		}
		page++;

		RequestParams params = new RequestParams();
		params.put("action", kind == 1 ? "l_my_data" : "i_my_data");
		params.put("msid", BaseApplication.getInstance().getLoginName());
		params.put("page", page);
		params.put("size", PAGE_SIZE);

		getDataFromServer(new RequestVo(getString(R.string.shenqing_shenpi), params,
				new ShenQingListParser()), new DataCallback() {

			@Override
			public void processData(Object paramObject, int paramInt) {
				handleResult((List<ShenQingVo>) paramObject, paramInt);
			}

			public void handleResult(List<ShenQingVo> infos, int code) {
				switch (code) {
				case 1:
				case -3:
					if (infos != null) {
						listView.setPullLoadEnable(infos.size() >= PAGE_SIZE);
						if (adapter == null) {
							data = infos;
							adapter = new ShenQingAdapter(getActivity(), data);
							adapter.setOverrideEnabled(kind == 1);
							listView.setAdapter(adapter);
						} else if (refresh) {
							data = infos;
							adapter.setShenQingList(data);
						} else {
							adapter.appendShenQingList(infos);
						}
					} else if (refresh && adapter != null) {
						// "nodata" on a refresh means the list is now empty.
						data = null;
						adapter.setShenQingList(null);
						listView.setPullLoadEnable(false);
					}
					finishLoading();
					break;
				case -2:
					page--;
					ToastUtils.showToast(BaseApplication.getInstance(), "获取数据失败！");
					finishLoading();
					break;
				case -4:
					page--;
					ToastUtils.showToast(BaseApplication.getInstance(), "您的手机没有注册！");
					finishLoading();
					break;
				default:
					finishLoading();
					break;
				}
			}
		}, showProgressDialog, "正在加载数据...");
	}

	protected void finishLoading() {
		closeProgressDialog();
		if (data == null || data.isEmpty()) {
			emptyText.setText(kind == 1 ? "您还没有请假申请！" : "您还没有事项申请！");
			emptyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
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
		if (loading) {
			return;
		}
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			loadData(true, false);
		} else {
			ToastUtils.showToast(BaseApplication.getInstance(),
					com.hyphenate.easeui.R.string.network_unavailable);
		}
	}

	@Override
	public void onLoadMore() {
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			loadData(false, false);
		} else {
			ToastUtils.showToast(BaseApplication.getInstance(),
					com.hyphenate.easeui.R.string.network_unavailable);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		ShenQingVo info = (ShenQingVo) parent.getItemAtPosition(pos);
		if (info == null) {
			return;
		}
		if (importMode) {
			Intent intent = new Intent();
			intent.putExtra("update", true);
			intent.putExtra("data", info);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		} else {
			Intent intent = new Intent(getActivity(), ShenQingShenPiProgressActivity.class);
			intent.putExtra("action", kind == 1 ? "l_apprval_state_data" : "i_apprval_state_data");
			intent.putExtra("id", info.getId());
			intent.putExtra("approverId", info.getApprover());
			intent.putExtra("type", kind);
			intent.putExtra("data", info);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			onRefresh();
		}
	}
}

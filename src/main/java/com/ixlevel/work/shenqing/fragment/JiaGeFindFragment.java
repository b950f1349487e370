/*
 * Shows a paged list of the user's own price applications (shenqing_jiage, GetMyDataList, 10 rows
 * a page) in an XListView with pull-to-refresh and load-more. In import mode a tapped row goes
 * back to the calling form under "data"; otherwise it opens JiaGeShowActivity.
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
import com.ixlevel.work.shenqing.JiaGeShowActivity;
import com.ixlevel.work.shenqing.domain.JiaGeListServerDataInfoVo;
import com.ixlevel.work.shenqing.parser.JiaGeListParser;
import com.ixlevel.work.subordinate_task.adapter.JiaGeListAdapter;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 价格申请查询列表
 */
public class JiaGeFindFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private XListView listView;
	private LinearLayout emptyLayout;
	private TextView emptyText;

	private List<JiaGeListServerDataInfoVo.JiaGeListInfo> data;
	private JiaGeListAdapter adapter;

	private int page = 0;
	private boolean loading = false;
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
		params.put("action", "GetMyDataList");
		params.put("login", BaseApplication.getInstance().getLoginName());
		params.put("page", page);
		params.put("size", 10);

		getDataFromServer(new RequestVo(getString(R.string.shenqing_jiage), params,
				new JiaGeListParser()), new DataCallback() {

			@Override
			public void processData(Object paramObject, int paramInt) {
				handleResult((JiaGeListServerDataInfoVo) paramObject, paramInt);
			}

			public void handleResult(JiaGeListServerDataInfoVo vo, int code) {
				switch (code) {
				case 1:
				case -3:
					if (vo != null) {
						listView.setPullLoadEnable(vo.isHasNext());
						List<JiaGeListServerDataInfoVo.JiaGeListInfo> infos = vo.getData();
						if (adapter == null) {
							data = infos;
							adapter = new JiaGeListAdapter(getActivity(), data);
							listView.setAdapter(adapter);
						} else if (refresh) {
							data = infos;
							adapter.setDataList(data);
						} else {
							adapter.appendDataList(infos);
						}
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
			emptyText.setText("您还没有价格申请！");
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
		JiaGeListServerDataInfoVo.JiaGeListInfo info =
				(JiaGeListServerDataInfoVo.JiaGeListInfo) parent.getItemAtPosition(pos);
		if (info == null) {
			return;
		}
		if (importMode) {
			Intent intent = new Intent();
			intent.putExtra("data", info);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		} else {
			Intent intent = new Intent(getActivity(), JiaGeShowActivity.class);
			intent.putExtra("data", info);
			startActivity(intent);
		}
	}
}

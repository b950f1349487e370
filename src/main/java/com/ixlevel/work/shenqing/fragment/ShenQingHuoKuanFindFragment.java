/*
 * Shows a paged list of the user's own goods-payment applications (shenqing_huokuan,
 * GetMyDataList, 10 rows a page) in an XListView with pull-to-refresh and load-more. In import
 * mode a tapped row goes back to the calling form under "data". Otherwise the row's detail
 * (GetSingleDetail) is loaded and shown in a dialog: title, remark, total, the goods rows and the
 * approval steps; a rejected application offers to reopen it in its form for editing.
 */
package com.ixlevel.work.shenqing.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.ixlevel.work.shenqing.ShenPingHuoKuanAddActivity;
import com.ixlevel.work.shenqing.adapter.ApprovalStateAdapter;
import com.ixlevel.work.shenqing.adapter.HuoKuanDetailAdapter;
import com.ixlevel.work.shenqing.domain.HuoKuanItemShowVo;
import com.ixlevel.work.shenqing.domain.HuoKuanServerDataVo;
import com.ixlevel.work.shenqing.parser.HuoKuanDetailRequest;
import com.ixlevel.work.shenqing.parser.HuoKuanListParser;
import com.ixlevel.work.subordinate_task.adapter.HuoKuanListAdapter;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 货款申请查询列表
 */
public class ShenQingHuoKuanFindFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private XListView listView;
	private LinearLayout emptyLayout;
	private TextView emptyText;

	private List<HuoKuanServerDataVo.HuoKuanListVo> data;
	private HuoKuanListAdapter adapter;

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

		getDataFromServer(new RequestVo(getString(R.string.shenqing_huokuan), params,
				new HuoKuanListParser()), new DataCallback() {

			@Override
			public void processData(Object paramObject, int paramInt) {
				handleResult((HuoKuanServerDataVo) paramObject, paramInt);
			}

			public void handleResult(HuoKuanServerDataVo vo, int code) {
				switch (code) {
				case 1:
				case -3:
					if (vo != null) {
						listView.setPullLoadEnable(vo.isHasNext());
						List<HuoKuanServerDataVo.HuoKuanListVo> infos = vo.getData();
						if (adapter == null) {
							data = infos;
							adapter = new HuoKuanListAdapter(getActivity(), data);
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
			emptyText.setText("您还没有货款申请！");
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
		HuoKuanServerDataVo.HuoKuanListVo info =
				(HuoKuanServerDataVo.HuoKuanListVo) parent.getItemAtPosition(pos);
		if (info == null) {
			return;
		}
		if (importMode) {
			Intent intent = new Intent();
			intent.putExtra("data", info);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		} else {
			loadDetail(info);
		}
	}

	private void loadDetail(final HuoKuanServerDataVo.HuoKuanListVo info) {
		RequestParams params = new RequestParams();
		params.put("action", "GetSingleDetail");
		params.put("appId", info.id);
		getDataFromServer(new RequestVo(getString(R.string.shenqing_huokuan), params,
				new HuoKuanDetailRequest()), new DataCallback() {
			@Override
			public void processData(Object object, int code) {
				closeProgressDialog();
				if ((code == 1 || code == -3) && object != null) {
					showDetail(info, (HuoKuanItemShowVo) object);
				} else if (code == -2) {
					ToastUtils.showToast(BaseApplication.getInstance(), "获取数据失败！");
				}
			}
		}, true, "正在加载数据...");
	}

	/**
	 * 显示货款申请详情
	 */
	private void showDetail(final HuoKuanServerDataVo.HuoKuanListVo info,
			final HuoKuanItemShowVo detail) {
		LinearLayout content = new LinearLayout(getActivity());
		content.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		content.setPadding(padding, padding, padding, padding);

		String state = detail.getAprlInfo() == null ? "" : detail.getAprlInfo().getProcessState();
		TextView head = new TextView(getActivity());
		head.setText("主题：" + info.title + "\n备注：" + info.remark + "\n申请时间：" + detail.getTime()
				+ "\n总金额：" + detail.getTotalAmount() + "\n审批状态：" + state);
		content.addView(head);
		addRows(content, new HuoKuanDetailAdapter(getActivity(), detail.getDetailInfo()));
		if (detail.getAprlInfo() != null) {
			addRows(content, new ApprovalStateAdapter(getActivity(),
					detail.getAprlInfo().getStateInfo()));
		}
		ScrollView scrollView = new ScrollView(getActivity());
		scrollView.addView(content);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("货款申请");
		builder.setView(scrollView);
		if ("拒绝".equals(state)) {
			builder.setPositiveButton("已被驳回，请修改申请", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(getActivity(), ShenPingHuoKuanAddActivity.class);
					intent.putExtra("update", true);
					intent.putExtra("data", info);
					intent.putExtra("datas", detail);
					startActivityForResult(intent, 0);
				}
			});
		}
		builder.setNegativeButton("关闭", null);
		builder.create().show();
	}

	private void addRows(LinearLayout content, BaseAdapter rows) {
		for (int i = 0; i < rows.getCount(); i++) {
			content.addView(rows.getView(i, null, content));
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

/*
 * Shows a paged list of the user's own goods-payment applications (shenqing_huokuan,
 * GetMyDataList, 10 rows a page) in an XListView with pull-to-refresh and load-more. In import
 * mode a tapped row goes back to the calling form under "data". Otherwise the row's detail
 * (GetSingleDetail) is loaded and shown in a dialog: title, remark, total, the goods rows and the
 * approval steps; a rejected application offers to reopen it in its form for editing.
 */
package com.ixlevel.work.shenqing.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.shenqing.ShenPingHuoKuanAddActivity;
import com.ixlevel.work.shenqing.adapter.ApprovalStateAdapter;
import com.ixlevel.work.shenqing.adapter.HuoKuanDetailAdapter;
import com.ixlevel.work.shenqing.domain.HuoKuanItemShowVo;
import com.ixlevel.work.shenqing.domain.HuoKuanServerDataVo;
import com.ixlevel.work.shenqing.parser.HuoKuanDetailRequest;
import com.ixlevel.work.shenqing.parser.HuoKuanListParser;
import com.ixlevel.work.subordinate_task.adapter.HuoKuanListAdapter;
import com.loopj.android.http.RequestParams;

/**
 * 货款申请查询列表
 */
public class ShenQingHuoKuanFindFragment extends MyListFragment<HuoKuanServerDataVo.HuoKuanListVo> {
	/**
	 * Built on the first page and reused afterwards; later pages replace or append its rows.
	 */
	private HuoKuanListAdapter adapter;

	@Override
	protected RequestVo pageRequest(int page) {
		RequestParams params = new RequestParams();
		params.put("action", "GetMyDataList");
		params.put("login", BaseApplication.getInstance().getLoginName());
		params.put("page", page);
		params.put("size", 10);
		return new RequestVo(getString(R.string.shenqing_huokuan), params, new HuoKuanListParser());
	}

	@Override
	protected void showPage(Object result, boolean refresh) {
		// A null parse result leaves the current list and load-more state unchanged.
		HuoKuanServerDataVo vo = (HuoKuanServerDataVo) result;
		if (vo == null) {
			return;
		}
		// Load-more follows the server's hasNext flag, not the size of the page.
		listView.setPullLoadEnable(vo.isHasNext());
		if (adapter == null) {
			data = vo.getData();
			adapter = new HuoKuanListAdapter(getActivity(), data);
			listView.setAdapter(adapter);
		} else if (refresh) {
			data = vo.getData();
			adapter.setDataList(data);
		} else {
			adapter.appendDataList(vo.getData());
		}
	}

	@Override
	protected String emptyMessage() {
		return "您还没有货款申请！";
	}

	@Override
	protected void openItem(HuoKuanServerDataVo.HuoKuanListVo info) {
		// Each tap asks the server for the detail again; nothing is cached.
		loadDetail(info);
	}

	private void loadDetail(final HuoKuanServerDataVo.HuoKuanListVo info) {
		RequestParams params = new RequestParams();
		params.put("action", "GetSingleDetail");
		// The list row's id selects the application for GetSingleDetail.
		params.put("appId", info.id);
		getDataFromServer(new RequestVo(getString(R.string.shenqing_huokuan), params,
				new HuoKuanDetailRequest()), new DataCallback() {
			@Override
			public void processData(Object object, int code) {
				// The progress dialog opened by getDataFromServer is closed first, whatever the
				// code. Codes 1 and -3 with an object open the dialog, -2 shows a toast, and any
				// other code ends silently.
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
		// 12 dp converted to pixels; at density 2.0 this gives 24 px on each side.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		content.setPadding(padding, padding, padding, padding);

		// With no aprlInfo the state is empty, so the approval rows and the reject button are both
		// left out.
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
		// Only the exact label 拒绝 offers editing. The form gets "update", the list row and the
		// detail; request code 0 makes a RESULT_OK reload the list through
		// MyListFragment.onActivityResult.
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
		// A null listener makes the button only dismiss the dialog.
		builder.setNegativeButton("关闭", null);
		builder.create().show();
	}

	/**
	 * Each row view is built once with no view to recycle and added in order, so every row is laid
	 * out at once inside the ScrollView.
	 */
	private void addRows(LinearLayout content, BaseAdapter rows) {
		for (int i = 0; i < rows.getCount(); i++) {
			content.addView(rows.getView(i, null, content));
		}
	}
}

/*
 * Shows a paged list of the user's own leave (kind 1) or matter (kind 0) applications in an
 * XListView with pull-to-refresh and load-more, 10 rows a page from shenqing_shenpi
 * (l_my_data or i_my_data). A full page turns load-more on. In import mode a tapped row goes back
 * to the calling form with "update" set; otherwise it opens the progress screen, and a RESULT_OK
 * from there (a cancelled leave, an extension sent) reloads the list.
 */
package com.ixlevel.work.shenqing.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.ixlevel.base.BaseApplication;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.shenqing.ShenQingShenPiProgressActivity;
import com.ixlevel.work.shenqing.domain.ShenQingVo;
import com.ixlevel.work.shenqing.parser.ShenQingListParser;
import com.ixlevel.work.subordinate_task.adapter.ShenQingAdapter;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 我的请假/事项申请列表
 */
public class ShenQingListFragment extends MyListFragment<ShenQingVo> {
	private static final int PAGE_SIZE = 10;

	private ShenQingAdapter adapter;

	/** 1:请假 0:事项 */
	private int kind = 0;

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
	protected void processLogic() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			kind = bundle.getInt("kind", 0);
		}
		super.processLogic();
	}

	@Override
	protected RequestVo pageRequest(int page) {
		RequestParams params = new RequestParams();
		params.put("action", kind == 1 ? "l_my_data" : "i_my_data");
		params.put("msid", BaseApplication.getInstance().getLoginName());
		params.put("page", page);
		params.put("size", PAGE_SIZE);
		return new RequestVo(getString(R.string.shenqing_shenpi), params, new ShenQingListParser());
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void showPage(Object result, boolean refresh) {
		List<ShenQingVo> infos = (List<ShenQingVo>) result;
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
	}

	@Override
	protected String emptyMessage() {
		return kind == 1 ? "您还没有请假申请！" : "您还没有事项申请！";
	}

	@Override
	protected Intent importResult() {
		Intent intent = new Intent();
		intent.putExtra("update", true);
		return intent;
	}

	@Override
	protected void openItem(ShenQingVo info) {
		Intent intent = new Intent(getActivity(), ShenQingShenPiProgressActivity.class);
		intent.putExtra("action", kind == 1 ? "l_apprval_state_data" : "i_apprval_state_data");
		intent.putExtra("id", info.getId());
		intent.putExtra("approverId", info.getApprover());
		intent.putExtra("type", kind);
		intent.putExtra("data", info);
		startActivityForResult(intent, 0);
	}
}

/*
 * Fills the shared pending-approval list with business-trip applications. Each page comes from the
 * cc_my_approval action keyed by msid, and the rows go into a ChuChaiListAdapter. A tapped row
 * opens ChuChaiDetailActivity, and the handled button opens ChuChaiYiShenPiActivity.
 */
package com.ixlevel.work.shenpi.fragment;

import android.content.Intent;

import com.ixlevel.domain.RequestVo;
import com.ixlevel.work.shenpi.ChuChaiDetailActivity;
import com.ixlevel.work.shenpi.ChuChaiYiShenPiActivity;
import com.ixlevel.work.shenpi.adapter.ChuChaiListAdapter;
import com.ixlevel.work.shenpi.domain.ChuChaiListVo;
import com.ixlevel.work.shenpi.parser.ChuChaiResponseParser;

import java.util.List;

/**
 * 待我审批的出差申请
 */
public class ChuChaiSearchFragment extends ShenPiFindFragment<ChuChaiListVo> {

	@Override
	protected RequestVo pageRequest(int page) {
		return new RequestVo("/Platform/Mobile/Application_Approval.ashx",
				pendingParams("cc_my_approval", "msid", page), ChuChaiResponseParser.getInstance());
	}

	/**
	 * The first call creates the adapter even when rows is null. After that, a refresh replaces
	 * the rows and a load-more appends them. The result turns pull-up loading on only when the
	 * server reports hasNext.
	 */
	@Override
	protected boolean showPage(ChuChaiListVo data, boolean refresh) {
		List<ChuChaiListVo.DataBean> rows = data == null ? null : data.getData();
		if (adapter == null) {
			adapter = new ChuChaiListAdapter(getActivity(), false, rows);
			listView.setAdapter(adapter);
		} else if (refresh) {
			((ChuChaiListAdapter) adapter).setItems(rows);
		} else {
			((ChuChaiListAdapter) adapter).addItems(rows);
		}
		return data != null && data.isHasNext();
	}

	@Override
	protected Intent showIntent(Object item) {
		return new Intent(getActivity(), ChuChaiDetailActivity.class).putExtra("data", (ChuChaiListVo.DataBean) item);
	}

	@Override
	protected Class<?> handledScreen() {
		return ChuChaiYiShenPiActivity.class;
	}
}

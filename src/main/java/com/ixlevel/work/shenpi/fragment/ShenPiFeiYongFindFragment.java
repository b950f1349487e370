/*
 * Fills the shared pending-approval list with expense applications from GetMyPendingApplications
 * keyed by login, at the R.string.shenqing_feiyong address, shown in a ShenPiFeiYongAdapter. A
 * tapped row opens ShenPiFeiyongShowActivity, and the handled button opens
 * FeiYongYiShenPiActivity.
 */
package com.ixlevel.work.shenpi.fragment;

import android.content.Intent;

import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.shenpi.FeiYongYiShenPiActivity;
import com.ixlevel.work.shenpi.ShenPiFeiyongShowActivity;
import com.ixlevel.work.shenpi.adapter.ShenPiFeiYongAdapter;
import com.ixlevel.work.shenpi.domain.ShenPiFeiYongListVo;
import com.ixlevel.work.shenpi.domain.ShenPiFeiYongServerDataVo;
import com.ixlevel.work.shenpi.parser.FeiYongResponseParser;

import java.util.List;

/**
 * 待我审批的费用申请
 */
public class ShenPiFeiYongFindFragment extends ShenPiFindFragment<ShenPiFeiYongServerDataVo> {

	@Override
	protected RequestVo pageRequest(int page) {
		return new RequestVo(getString(R.string.shenqing_feiyong),
				pendingParams("GetMyPendingApplications", "login", page), new FeiYongResponseParser());
	}

	/**
	 * The first page builds the adapter; later pages replace the rows on refresh or append them on
	 * load-more. The return value, taken from hasNext, turns pull-up loading on or off.
	 */
	@Override
	protected boolean showPage(ShenPiFeiYongServerDataVo data, boolean refresh) {
		List<ShenPiFeiYongListVo> rows = data == null ? null : data.getData();
		if (adapter == null) {
			adapter = new ShenPiFeiYongAdapter(getActivity(), rows, false);
			listView.setAdapter(adapter);
		} else if (refresh) {
			((ShenPiFeiYongAdapter) adapter).setItems(rows);
		} else {
			((ShenPiFeiYongAdapter) adapter).addItems(rows);
		}
		return data != null && data.isHasNext();
	}

	@Override
	protected Intent showIntent(Object item) {
		ShenPiFeiYongListVo vo = (ShenPiFeiYongListVo) item;
		// Besides the whole row, its company code goes as a separate gsmc extra for the approval
		// screen.
		return new Intent(getActivity(), ShenPiFeiyongShowActivity.class).putExtra("data", vo)
				.putExtra("gsmc", vo.getGsmc());
	}

	@Override
	protected Class<?> handledScreen() {
		return FeiYongYiShenPiActivity.class;
	}
}

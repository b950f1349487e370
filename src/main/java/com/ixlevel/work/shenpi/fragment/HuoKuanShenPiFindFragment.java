/*
 * Fills the shared pending-approval list with goods-payment applications. Pages come from the
 * GetMyPendingApplications action keyed by login, at the address in R.string.shenqing_huokuan.
 * Rows show in a ShenPiHuoKuanAdapter, and a tapped row opens ShenPiHuoKuanItemShowActivity.
 */
package com.ixlevel.work.shenpi.fragment;

import android.content.Intent;

import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.shenpi.HuoKuanYiShenPiActivity;
import com.ixlevel.work.shenpi.ShenPiHuoKuanItemShowActivity;
import com.ixlevel.work.shenpi.adapter.ShenPiHuoKuanAdapter;
import com.ixlevel.work.shenpi.domain.ShenPiHuoKuanListVo;
import com.ixlevel.work.shenpi.domain.ShenPiHuoKuanServerDataVo;
import com.ixlevel.work.shenpi.parser.ShenPiHuoKuanParser;

import java.util.List;

/**
 * 待我审批的货款申请
 */
public class HuoKuanShenPiFindFragment extends ShenPiFindFragment<ShenPiHuoKuanServerDataVo> {

	@Override
	protected RequestVo pageRequest(int page) {
		return new RequestVo(getString(R.string.shenqing_huokuan),
				pendingParams("GetMyPendingApplications", "login", page), new ShenPiHuoKuanParser());
	}

	/**
	 * Creates the adapter on the first page, then replaces rows on refresh and appends them
	 * otherwise. Returns hasNext, or false when nothing was parsed.
	 */
	@Override
	protected boolean showPage(ShenPiHuoKuanServerDataVo data, boolean refresh) {
		List<ShenPiHuoKuanListVo> rows = data == null ? null : data.getData();
		if (adapter == null) {
			adapter = new ShenPiHuoKuanAdapter(getActivity(), rows, false);
			listView.setAdapter(adapter);
		} else if (refresh) {
			((ShenPiHuoKuanAdapter) adapter).setItems(rows);
		} else {
			((ShenPiHuoKuanAdapter) adapter).addItems(rows);
		}
		return data != null && data.isHasNext();
	}

	@Override
	protected Intent showIntent(Object item) {
		ShenPiHuoKuanListVo vo = (ShenPiHuoKuanListVo) item;
		// The list row carries amount while the approval screen reads totalAmount, so the amount
		// is copied over before the row is passed as the data extra.
		vo.setTotalAmount(vo.getAmount());
		return new Intent(getActivity(), ShenPiHuoKuanItemShowActivity.class).putExtra("data", vo);
	}

	@Override
	protected Class<?> handledScreen() {
		return HuoKuanYiShenPiActivity.class;
	}
}

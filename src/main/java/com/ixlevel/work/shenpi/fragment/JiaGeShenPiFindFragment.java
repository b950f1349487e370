/*
 * Fills the shared pending-approval list with price applications from GetMyPendingApplications
 * keyed by login, at the R.string.shenqing_jiage address, shown through a JiaGeShenPiAdapter. A
 * tapped row opens JiaGeShenPiShowActvity, and the handled button opens JiaGeYiShenPiActivity.
 */
package com.ixlevel.work.shenpi.fragment;

import android.content.Intent;

import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.shenpi.JiaGeShenPiShowActvity;
import com.ixlevel.work.shenpi.JiaGeYiShenPiActivity;
import com.ixlevel.work.shenpi.adapter.JiaGeShenPiAdapter;
import com.ixlevel.work.shenpi.domain.JiaGeShenPiListServerInfo;
import com.ixlevel.work.shenpi.parser.JiaGeShenPiListParser;

import java.util.List;

/**
 * 待我审批的价格申请
 */
public class JiaGeShenPiFindFragment extends ShenPiFindFragment<JiaGeShenPiListServerInfo> {

	@Override
	protected RequestVo pageRequest(int page) {
		return new RequestVo(getString(R.string.shenqing_jiage),
				pendingParams("GetMyPendingApplications", "login", page), new JiaGeShenPiListParser());
	}

	/**
	 * Makes the adapter on the first page and afterwards replaces or appends rows according to
	 * refresh. A null page passes null rows on and reports no next page.
	 */
	@Override
	protected boolean showPage(JiaGeShenPiListServerInfo data, boolean refresh) {
		List<JiaGeShenPiListServerInfo.Info> rows = data == null ? null : data.getData();
		if (adapter == null) {
			adapter = new JiaGeShenPiAdapter(getActivity(), rows, false);
			listView.setAdapter(adapter);
		} else if (refresh) {
			((JiaGeShenPiAdapter) adapter).setItems(rows);
		} else {
			((JiaGeShenPiAdapter) adapter).addItems(rows);
		}
		return data != null && data.isHasNext();
	}

	@Override
	protected Intent showIntent(Object item) {
		// Info is Serializable, so the whole row travels as the data extra.
		return new Intent(getActivity(), JiaGeShenPiShowActvity.class)
				.putExtra("data", (JiaGeShenPiListServerInfo.Info) item);
	}

	@Override
	protected Class<?> handledScreen() {
		return JiaGeYiShenPiActivity.class;
	}
}

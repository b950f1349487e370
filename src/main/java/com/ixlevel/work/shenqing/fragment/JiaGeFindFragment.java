/*
 * Shows a paged list of the user's own price applications (shenqing_jiage, GetMyDataList, 10 rows
 * a page) in an XListView with pull-to-refresh and load-more. In import mode a tapped row goes
 * back to the calling form under "data"; otherwise it opens JiaGeShowActivity.
 */
package com.ixlevel.work.shenqing.fragment;

import android.content.Intent;

import com.ixlevel.base.BaseApplication;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.shenqing.JiaGeShowActivity;
import com.ixlevel.work.shenqing.domain.JiaGeListServerDataInfoVo;
import com.ixlevel.work.shenqing.parser.JiaGeListParser;
import com.ixlevel.work.subordinate_task.adapter.JiaGeListAdapter;
import com.loopj.android.http.RequestParams;

/**
 * 价格申请查询列表
 */
public class JiaGeFindFragment extends MyListFragment<JiaGeListServerDataInfoVo.JiaGeListInfo> {
	private JiaGeListAdapter adapter;

	@Override
	protected RequestVo pageRequest(int page) {
		RequestParams params = new RequestParams();
		params.put("action", "GetMyDataList");
		params.put("login", BaseApplication.getInstance().getLoginName());
		params.put("page", page);
		params.put("size", 10);
		return new RequestVo(getString(R.string.shenqing_jiage), params, new JiaGeListParser());
	}

	@Override
	protected void showPage(Object result, boolean refresh) {
		JiaGeListServerDataInfoVo vo = (JiaGeListServerDataInfoVo) result;
		if (vo == null) {
			return;
		}
		listView.setPullLoadEnable(vo.isHasNext());
		if (adapter == null) {
			data = vo.getData();
			adapter = new JiaGeListAdapter(getActivity(), data);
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
		return "您还没有价格申请！";
	}

	@Override
	protected void openItem(JiaGeListServerDataInfoVo.JiaGeListInfo info) {
		Intent intent = new Intent(getActivity(), JiaGeShowActivity.class);
		intent.putExtra("data", info);
		startActivity(intent);
	}
}

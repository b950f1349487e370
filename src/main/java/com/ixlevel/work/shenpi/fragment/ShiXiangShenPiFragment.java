/*
 * Shows leave applications (type 1) or matter applications (type 0) in the shared approval list,
 * using one screen for both the pending list and the handled list. The finished flag, flipped by
 * the handled button, adds isfinish to every page request and reloads from page 1. The type is
 * read from the fragment arguments before the first load. Rows are parsed straight from a JSON
 * array into a private ArrayAdapter, and a tapped row opens ShenPiShowActivity with the type, the
 * row and the finished flag.
 */
package com.ixlevel.work.shenpi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.parser.JsonParser;
import com.ixlevel.work.shenpi.ShenPiShowActivity;
import com.ixlevel.work.shenpi.domain.ShenPiVo;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 请假审批（type 1）或事项审批（type 0）：待我审批的申请，"已审批"切换到我已审批的申请。
 */
public class ShiXiangShenPiFragment extends ShenPiFindFragment<List<ShenPiVo>> {
	private int type = 0;
	// 是否显示已审批的申请
	private boolean finished = false;

	public static ShiXiangShenPiFragment newInstance(int type) {
		ShiXiangShenPiFragment fragment = new ShiXiangShenPiFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void processLogic() {
		// Arguments are read here, before super starts the first load, because pageRequest needs
		// the type. Missing arguments give the matter list.
		type = getArguments() == null ? 0 : getArguments().getInt("type", 0);
		super.processLogic();
	}

	@Override
	protected RequestVo pageRequest(int page) {
		RequestParams params = pendingParams(type == 1 ? "l_approval_data" : "i_approval_data", "msid", page);
		params.put("isfinish", finished ? 1 : 0);
		return new RequestVo(getString(R.string.shenqing_shenpi), params, new JsonParser<List<ShenPiVo>>() {
			@Override
			public List<ShenPiVo> parseJson(String json) throws Exception {
				return new Gson().fromJson(json, new TypeToken<List<ShenPiVo>>() {
				}.getType());
			}
		});
	}

	@Override
	protected boolean showPage(List<ShenPiVo> data, boolean refresh) {
		if (adapter == null) {
			adapter = new ShenPiAdapter(getActivity());
			listView.setAdapter(adapter);
		}
		ShenPiAdapter shenPiAdapter = (ShenPiAdapter) adapter;
		if (refresh) {
			shenPiAdapter.clear();
		}
		if (data != null) {
			shenPiAdapter.addAll(data);
		}
		// The server sends no hasNext here, so a full page is taken to mean more may follow. With
		// PAGE_SIZE 10, 10 rows turn load-more on and 9 turn it off.
		return data != null && data.size() >= PAGE_SIZE;
	}

	@Override
	protected Intent showIntent(Object item) {
		ShenPiVo vo = (ShenPiVo) item;
		return new Intent(getActivity(), ShenPiShowActivity.class).putExtra("type", type).putExtra("data", vo)
				.putExtra("isfinish", finished).putExtra("gsmc", vo.getGsmc());
	}

	@Override
	protected Class<?> handledScreen() {
		return null;
	}

	@Override
	public void onClick(View v) {
		if (v == handledText) {
			// 在待审批与已审批之间切换
			finished = !finished;
			handledText.setText(finished ? "待审批" : "已审批");
			loadData(true, true);
		}
	}

	private static class ShenPiAdapter extends ArrayAdapter<ShenPiVo> {

		ShenPiAdapter(Context context) {
			super(context, R.layout.qingjia_item_layout);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(R.layout.qingjia_item_layout, parent, false);
			ShenPiVo vo = getItem(position);
			// A row with a leave type shows its type and reason; a row without one is a matter and
			// shows its title.
			String content = TextUtils.isEmpty(vo.getType()) ? "标题：" + vo.getTitle()
					: "类型：" + vo.getType() + "\n理由：" + vo.getReason();
			((TextView) view.findViewById(R.id.content_tv)).setText(content);
			((TextView) view.findViewById(R.id.tv_date)).setText(vo.getSendTime());
			((TextView) view.findViewById(R.id.tv_name)).setText(vo.getProposer());
			((TextView) view.findViewById(R.id.tv_bm)).setText("部门：" + vo.getDept());
			view.findViewById(R.id.tv_khmc).setVisibility(View.GONE);
			// An empty gdlcmc is shown as the free flow.
			String gdlcmc = vo.getGdlcmc();
			((TextView) view.findViewById(R.id.tv_splclx)).setText("审批流程："
					+ (TextUtils.isEmpty(gdlcmc) ? "自由流程" : gdlcmc));
			return view;
		}
	}
}

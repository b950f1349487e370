/*
 * Rows of one expense application: the content on the left and the amount on the right, under
 * the "费用内容" and "金额" headers of the show screens.
 */
package com.ixlevel.work.shenqing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.shenqing.domain.FenjiuFeiYongVo;

import java.util.ArrayList;
import java.util.List;

public class FeiYongDetailAdapter extends BaseAdapter {
	private List<FenjiuFeiYongVo> items;
	private LayoutInflater inflater;

	public FeiYongDetailAdapter(Context context, List<FenjiuFeiYongVo> items) {
		// A null list becomes an empty one so getCount returns 0; any other list is kept as
		// passed.
		this.items = items == null ? new ArrayList<FenjiuFeiYongVo>() : items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Same two-column row layout as DetailAdapter and HuoKuanDetailAdapter, filled through
			// tv_left and tv_right.
			convertView = inflater.inflate(R.layout.sq_detail_item_layout, null);
		}
		FenjiuFeiYongVo vo = items.get(position);
		((TextView) convertView.findViewById(R.id.tv_left)).setText("" + vo.getContent());
		((TextView) convertView.findViewById(R.id.tv_right)).setText("" + vo.getAmount());
		return convertView;
	}
}

/*
 * Shows one row per competitor with its name and its hdnr text as the amount, plus a delete
 * control unless showMode is set. The adapter works on the list it is given, so deleting a row
 * changes the caller's list. When the host is JpFanLiAddActivity, it also releases the competitor
 * id.
 */
package com.ixlevel.work.khda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.khbf.domain.KHBFjpVo;
import com.ixlevel.work.khda.JpFanLiAddActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 竞品返利列表：竞品名称与数量（hdnr）。编辑时每行可删除，删除后该竞品可重新添加；
 * 只显示模式（setShowMode(true)）下不显示删除。
 */
public class FanLiJpAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	private final List<KHBFjpVo> items;
	private boolean showMode = false;

	public FanLiJpAdapter(Context context, List<KHBFjpVo> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// A null list becomes an empty list of its own, so getCount and getItem still work.
		this.items = items != null ? items : new ArrayList<KHBFjpVo>();
	}

	public void setShowMode(boolean showMode) {
		this.showMode = showMode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public KHBFjpVo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.khda_amount_item, parent, false);
		}
		final KHBFjpVo vo = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(vo.getJpName());
		((TextView) convertView.findViewById(R.id.tv_amount)).setText(vo.getHdnr());
		View deleteView = convertView.findViewById(R.id.tv_delete);
		deleteView.setVisibility(showMode ? View.GONE : View.VISIBLE);
		// The listener is set on every bind because rows are recycled; it has to capture the
		// competitor at this position.
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the first element equal to vo from the shared list.
				items.remove(vo);
				// Under any other host the row is only removed; no competitor id is released.
				if (context instanceof JpFanLiAddActivity) {
					((JpFanLiAddActivity) context).removeJpId(vo.getJpId());
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}

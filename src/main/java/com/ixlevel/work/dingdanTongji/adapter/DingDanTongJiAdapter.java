/*
 * Shows ranked order totals. Each row shows its rank, the name and the amount. The rank comes from
 * the row position, not from the data, so items must arrive already sorted with the largest first.
 * Only the first row shows the icon.
 */
package com.ixlevel.work.dingdanTongji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.dingdanTongji.domain.DingDanTongJiVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单金额排名：名次、名称、金额，第一名显示图标
 */
public class DingDanTongJiAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<DingDanTongJiVo> items;

	public DingDanTongJiAdapter(Context context, List<DingDanTongJiVo> items) {
		this.inflater = LayoutInflater.from(context);
		// A null list becomes empty; otherwise the caller's list is used by reference.
		this.items = items == null ? new ArrayList<DingDanTongJiVo>() : items;
	}

	/**
	 * Replaces the rows and redraws; the fragment calls this with each query result.
	 */
	public void setData(List<DingDanTongJiVo> items) {
		this.items = items == null ? new ArrayList<DingDanTongJiVo>() : items;
		notifyDataSetChanged();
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
			// Rows reuse a layout shared by name with a data-analysis screen; the ids below must
			// exist in it.
			convertView = inflater.inflate(R.layout.data_analysis_kehu_changjia_touru_jine_item_layout, parent, false);
		}
		// The rank is position + 1, so the third row shows 3. The icon visibility is set on every
		// call because a recycled first row would otherwise keep its icon.
		DingDanTongJiVo vo = items.get(position);
		((TextView) convertView.findViewById(R.id.tv_mc)).setText(String.valueOf(position + 1));
		((TextView) convertView.findViewById(R.id.tv_name)).setText(vo.getName());
		((TextView) convertView.findViewById(R.id.tv_pm_msg)).setText(vo.getMoneys());
		((ImageView) convertView.findViewById(R.id.iv_avatar)).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}

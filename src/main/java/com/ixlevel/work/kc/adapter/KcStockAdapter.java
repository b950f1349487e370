/*
 * A read-only list of a customer's stock lines from KuCunVo. Each row shows the product name,
 * spec, amount with unit, note and report time. Rows are recycled through a ViewHolder kept in the
 * view tag, and the adapter never changes its list.
 */
package com.ixlevel.work.kc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.kc.domain.KuCunVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户的库存：商品、库存数量、备注和上报时间（只读）
 */
public class KcStockAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<KuCunVo> items;

	public KcStockAdapter(Context context, List<KuCunVo> items) {
		this.inflater = LayoutInflater.from(context);
		// Null input becomes an empty list, so getCount returns 0.
		this.items = items == null ? new ArrayList<KuCunVo>() : items;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.kc_stock_item_layout, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_pname);
			holder.specView = (TextView) convertView.findViewById(R.id.tv_pspec);
			holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
			holder.remarkView = (TextView) convertView.findViewById(R.id.tv_bz);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		KuCunVo item = items.get(position);
		// A null unit is dropped, so amount 12 with unit u reads 库存：12u, and with no unit reads
		// 库存：12.
		String unit = item.getUnit() == null ? "" : item.getUnit();
		holder.nameView.setText(item.getProductName());
		holder.specView.setText("规格：" + item.getSpec());
		holder.numView.setText("库存：" + item.getAmount() + unit);
		// A null note shows as an empty label after the prefix.
		holder.remarkView.setText("备注：" + (item.getRemark() == null ? "" : item.getRemark()));
		// The report time is shown as received, without formatting.
		holder.timeView.setText(item.getSbsj());
		return convertView;
	}

	private static class ViewHolder {
		TextView nameView;
		TextView specView;
		TextView numView;
		TextView remarkView;
		TextView timeView;
	}
}

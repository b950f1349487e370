/*
 * Rows of one goods-payment application: payee, goods, origin, specification, unit price and
 * quantity on the left, the row total on the right.
 */
package com.ixlevel.work.shenqing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.shenqing.domain.HuoKuanVo;

import java.util.ArrayList;
import java.util.List;

public class HuoKuanDetailAdapter extends BaseAdapter {
	private List<HuoKuanVo> items;
	private LayoutInflater inflater;

	public HuoKuanDetailAdapter(Context context, List<HuoKuanVo> items) {
		// A null list becomes an empty one so getCount returns 0; any other list is kept as
		// passed.
		this.items = items == null ? new ArrayList<HuoKuanVo>() : items;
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
			// Same two-column row layout as the price and expense detail adapters.
			convertView = inflater.inflate(R.layout.sq_detail_item_layout, null);
		}
		HuoKuanVo vo = items.get(position);
		// Six labelled lines, one field each, with unit price and quantity sharing the last line;
		// a null field shows as "null" through concatenation.
		String left = "收款单位：" + vo.getPayee() + "\n货物名称：" + vo.getProduct() + "\n产地："
				+ vo.getOrigin() + "\n规格：" + vo.getSpec() + "\n单价：" + vo.getPrice() + "  数量："
				+ vo.getQuantity();
		((TextView) convertView.findViewById(R.id.tv_left)).setText(left);
		((TextView) convertView.findViewById(R.id.tv_right)).setText("" + vo.getTotal());
		// The right column shows the row's own total as it is; it is not worked out here from unit
		// price and quantity.
		return convertView;
	}
}

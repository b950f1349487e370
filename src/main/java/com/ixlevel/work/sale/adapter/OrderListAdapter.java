/*
 * Shows the line items of one order, one row per item, with product name, spec and unit, unit
 * price, quantity and amount. getCount, getItem and getView all read the list given to the
 * constructor, and this class has no method to replace it. Rows are recycled through a holder kept
 * in each view's tag.
 */
package com.ixlevel.work.sale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.sale.domain.OrderItemVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单明细：商品、规格、单价、数量和金额
 */
public class OrderListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<OrderItemVo> items;

	public OrderListAdapter(Context context, List<OrderItemVo> items) {
		this.inflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		this.items = items == null ? new ArrayList<OrderItemVo>() : items;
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
		// A new row is inflated and its five text views are cached in a holder. A recycled row
		// fetches the holder from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sale_order_item_layout, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_pname);
			holder.specView = (TextView) convertView.findViewById(R.id.tv_pspec);
			holder.priceView = (TextView) convertView.findViewById(R.id.tv_pprice);
			holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
			holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderItemVo item = items.get(position);
		holder.nameView.setText(item.getProductName());
		// The unit is added after a slash only when it is non-null. For example, spec 500ml with
		// unit box shows 规格：500ml/box, and with a null unit it shows 规格：500ml.
		holder.specView.setText("规格：" + item.getSpec() + (item.getUnit() == null ? "" : "/" + item.getUnit()));
		// Price, quantity and amount are strings, shown as received with no number formatting.
		holder.priceView.setText("单价：￥" + item.getPrice());
		holder.numView.setText("数量：" + item.getAmount());
		holder.moneyView.setText("金额：￥" + item.getMoneys());
		return convertView;
	}

	private static class ViewHolder {
		TextView nameView;
		TextView specView;
		TextView priceView;
		TextView numView;
		TextView moneyView;
	}
}

/*
 * Shows order summary rows for a paged order list whose kind is fixed by the type given at
 * construction. setData replaces the rows and addData appends a page to the current list, and both
 * refresh the list. getView fills in the order number, customer, phone and total. It then picks
 * the time label and state text from type: 1 shows the handling time and the logistics state,
 * while 2 and every other value show the creation time with a fixed state text.
 */
package com.ixlevel.work.sale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.sale.domain.OrdersVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表：订单号、客户、接货电话、金额、状态和时间。type 是列表的订单类型（0 待审核，1 已处理，2 已作废），
 * 已处理的订单显示处理时间和发货状态，其他显示生成时间。
 */
public class OrdersAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<OrdersVo> orders;
	private int type;

	public OrdersAdapter(Context context, List<OrdersVo> orders, int type) {
		this.inflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount and addData always have a list to work on.
		this.orders = orders == null ? new ArrayList<OrdersVo>() : orders;
		this.type = type;
	}

	public void setData(List<OrdersVo> orders) {
		// The new list is kept by reference, so a later addData appends into the caller's own list
		// object.
		this.orders = orders == null ? new ArrayList<OrdersVo>() : orders;
		notifyDataSetChanged();
	}

	public void addData(List<OrdersVo> orders) {
		// A null page adds nothing but still triggers a refresh.
		if (orders != null) {
			this.orders.addAll(orders);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sale_orders_item_layout, null);
			holder = new ViewHolder();
			holder.oidView = (TextView) convertView.findViewById(R.id.tv_oid);
			holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_oname);
			holder.phoneView = (TextView) convertView.findViewById(R.id.tv_ophone);
			holder.priceView = (TextView) convertView.findViewById(R.id.tv_oprice);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_oxdsj);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrdersVo order = orders.get(position);
		// The shown order number is upper-cased, and a null number shows as an empty string.
		holder.oidView.setText(order.getShowOrderId() == null ? "" : order.getShowOrderId().toUpperCase());
		holder.nameView.setText(order.getF_Name() + "");
		holder.phoneView.setText("接货电话:" + order.getInceptPhone());
		holder.priceView.setText("总金额:￥" + order.getMoneys());
		// type sets the layout for every row. 1 means handled orders and 2 means voided ones, and
		// any other value, 0 included, falls to the pending case.
		switch (type) {
		case 1:
			holder.timeView.setText("订单处理时间:" + order.getXdsj());
			// Logistics states 0, 1 and 2 map to their labels. Any other value clears the text, so
			// a recycled row does not keep the label of an earlier order.
			switch (order.getLogisticsState()) {
			case 0:
				holder.stateView.setText("未发货");
				break;
			case 1:
				holder.stateView.setText("部分发货");
				break;
			case 2:
				holder.stateView.setText("已发货");
				break;
			default:
				holder.stateView.setText("");
				break;
			}
			break;
		case 2:
			holder.timeView.setText("订单生成时间:" + order.getScsj());
			holder.stateView.setText("已作废订单");
			break;
		default:
			holder.timeView.setText("订单生成时间:" + order.getScsj());
			holder.stateView.setText("待审核订单");
			break;
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView oidView;
		TextView stateView;
		TextView nameView;
		TextView phoneView;
		TextView priceView;
		TextView timeView;
	}
}

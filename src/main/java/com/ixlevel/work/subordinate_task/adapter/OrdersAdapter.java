/*
 * Turns a list of OrdersVo into list rows showing the order id, customer, phone, total money, a
 * status and a time, with a date header only on the first row of each day. getView reuses recycled
 * rows through a ViewHolder kept in the view tag. It compares each row's date with the order
 * above it in the list to tell whether the day changed. setOrders and addOrders replace
 * or extend the backing list and then ask the attached list to redraw.
 */
package com.ixlevel.work.subordinate_task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.work.sale.domain.OrdersVo;

import java.util.ArrayList;
import java.util.List;

public class OrdersAdapter extends BaseAdapter {
	private List<OrdersVo> orders;
	private Context con;
	private LayoutInflater mInflater;

	public OrdersAdapter(Context con, List<OrdersVo> orders) {
		super();
		this.con = con;
		mInflater = LayoutInflater.from(con);
		// A null list becomes an empty one, so getCount returns 0 instead of throwing; a non-null
		// list is kept by reference, not copied.
		this.orders = orders == null ? new ArrayList<OrdersVo>() : orders;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return getOrder(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public OrdersVo getOrder(int position) {
		return orders.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated and its views are looked up once; recycled rows take the same
		// holder back from the tag and skip the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.xs_orders_item_layout, null);
			holder.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.tv_time);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.deptTv = (TextView) convertView.findViewById(R.id.tv_dept);
			holder.oidTv = (TextView) convertView.findViewById(R.id.tv_oid);
			holder.stateTv = (TextView) convertView.findViewById(R.id.tv_state);
			holder.onameTv = (TextView) convertView.findViewById(R.id.tv_oname);
			holder.ophoneTv = (TextView) convertView.findViewById(R.id.tv_ophone);
			holder.opriceTv = (TextView) convertView.findViewById(R.id.tv_oprice);
			holder.onumTv = (TextView) convertView.findViewById(R.id.tv_onum);
			holder.xdsjTv = (TextView) convertView.findViewById(R.id.tv_oxdsj);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrdersVo ordervo = getOrder(position);
		String time = DateUtils.getTimeString(ordervo.getScsj());
		String date = DateUtils.getDateString(ordervo.getScsj());
		// The header shows when the row is first or its date differs from the row above. The
		// date of the row above is read from the current list, rendered or not. Example: rows
		// 0 and 1 fall on one day and row 2 on the next, so rows 0 and 2 show the header and row 1
		// hides it.
		if (position == 0 || !date.equals(DateUtils.getDateString(getOrder(position - 1).getScsj()))) {
			holder.imageView.setVisibility(View.VISIBLE);
			holder.dateTv.setVisibility(View.VISIBLE);
			holder.dateTv.setText(String.format("%s", date));
		} else {
			// INVISIBLE rather than GONE keeps the header's space, so the rows stay aligned.
			holder.imageView.setVisibility(View.INVISIBLE);
			holder.dateTv.setVisibility(View.INVISIBLE);
		}
		holder.timeTv.setText(time);
		String oid = ordervo.getShowOrderId();
		oid = oid.toUpperCase();
		holder.oidTv.setText(oid);
		String userName = "" + ordervo.getF_Name();
		holder.onameTv.setText(userName);
		String ophone = "接货电话:" + ordervo.getInceptPhone();
		holder.ophoneTv.setText(ophone);
		String price = "总金额:￥" + ordervo.getMoneys();
		holder.opriceTv.setText(price);
		int state = ordervo.getLogisticsState();
		// The order state picks both the time label and the status. States 0 and 2 show the time
		// from getScsj. State 1 shows getXdsj and maps logistics state 0, 1 or 2 to a shipping
		// label.
		switch (ordervo.getState()) {
		case 0:
			holder.xdsjTv.setText("订单生成时间:" + ordervo.getScsj());
			holder.stateTv.setText("待审核订单");
			break;
		case 1:
			holder.xdsjTv.setText("订单处理时间:" + ordervo.getXdsj());
			if (state == 0) {
				holder.stateTv.setText("未发货");
			} else if (state == 1) {
				holder.stateTv.setText("部分发货");
			} else if (state == 2) {
				holder.stateTv.setText("已发货");
			}
			break;
		case 2:
			holder.xdsjTv.setText("订单生成时间:" + ordervo.getScsj());
			holder.stateTv.setText("已作废订单");
			break;
		default:
			break;
		}

		holder.nameTv.setText(ordervo.getUserName() + "");
		holder.deptTv.setText(ordervo.getCategoryName() + "");
		return convertView;
	}

	/**
	 * A null argument clears the current list in place; otherwise the caller's list replaces it by
	 * reference, so later edits to that list change what the adapter reports.
	 */
	public void setOrders(final List<OrdersVo> orders) {
		if (orders == null) {
			this.orders.clear();
		} else {
			this.orders = orders;
		}
		notifyDataSetChanged();
	}

	public void addOrders(final List<OrdersVo> orders) {
		// Appends to whichever list is held, which may be the very list passed to the constructor
		// or to setOrders.
		this.orders.addAll(orders);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		private ImageView imageView;
		private TextView dateTv;
		private TextView timeTv;
		private TextView nameTv;
		private TextView deptTv;
		private TextView stateTv;
		private TextView xdsjTv;
		private TextView oidTv;
		private TextView onameTv;
		private TextView ophoneTv;
		private TextView opriceTv;
		private TextView onumTv;
	}
}

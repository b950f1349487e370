/*
 * Shows customers in a list, each row with a name, an address and a distance label, and reuses
 * rows through a ViewHolder kept in the view tag. The adapter only reads the list and distances it
 * is given and never reorders them.
 */
package com.ixlevel.work.kc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 库存的客户列表：客户名称、地址和离当前位置的距离（排序后才有）
 */
public class KcCustomerAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<FenJiuKhdaVo> customers;

	public KcCustomerAdapter(Context context, List<FenJiuKhdaVo> customers) {
		this.inflater = LayoutInflater.from(context);
		this.customers = customers == null ? new ArrayList<FenJiuKhdaVo>() : customers;
	}

	@Override
	public int getCount() {
		return customers.size();
	}

	@Override
	public Object getItem(int position) {
		return customers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A row is inflated only when none is recycled, and its holder is cached in the tag.
			convertView = inflater.inflate(R.layout.kc_customer_item_layout, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
			holder.distanceView = (TextView) convertView.findViewById(R.id.tv_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FenJiuKhdaVo customer = customers.get(position);
		holder.nameView.setText(customer.getName());
		// A null address shows as empty text, while the name is set as it is.
		holder.addressView.setText(customer.getAddress() == null ? "" : customer.getAddress());
		double distance = customer.getDistance();
		// Double.MAX_VALUE is shown as blank text.
		if (distance == Double.MAX_VALUE) {
			holder.distanceView.setText("");
		} else if (distance >= 1000) {
			holder.distanceView.setText(String.format("%.2f公里", distance / 1000));
		} else {
			holder.distanceView.setText(String.format("%.0f米", distance));
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView nameView;
		TextView addressView;
		TextView distanceView;
	}
}

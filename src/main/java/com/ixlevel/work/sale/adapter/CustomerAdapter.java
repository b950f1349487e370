/*
 * Shows customer rows (name and address) in a list and narrows them by a name substring. The
 * constructor stores the full list, and getView reads the shown list, which starts as that same
 * list. The filter is built once in getSearchFilter. It scans the full list in the background, and
 * on publish it swaps the shown list for the matches and refreshes the list. getFilter returns
 * that same filter object.
 */
package com.ixlevel.work.sale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择客户的列表：客户名称和地址，getSearchFilter 按客户名称过滤
 */
public class CustomerAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<FenJiuKhdaVo> allCustomers;
	private List<FenJiuKhdaVo> customers;
	private Filter searchFilter;

	public CustomerAdapter(Context context, List<FenJiuKhdaVo> customers) {
		this.inflater = LayoutInflater.from(context);
		// A null input becomes an empty list, so getCount and the filter loop never meet null. A
		// non-null list is kept by reference and not copied.
		this.allCustomers = customers == null ? new ArrayList<FenJiuKhdaVo>() : customers;
		// The shown list and the full list stay the same object until the first published filter
		// result replaces the shown one.
		this.customers = this.allCustomers;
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
		// A new row is inflated and its two text views are cached in a holder stored in its tag. A
		// recycled row reuses that holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sale_customer_item_layout, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FenJiuKhdaVo customer = customers.get(position);
		holder.nameView.setText(customer.getName());
		holder.addressView.setText(customer.getAddress() == null ? "" : customer.getAddress());
		return convertView;
	}

	public Filter getSearchFilter() {
		// Created on first use and reused after that, so every caller shares one filter.
		if (searchFilter == null) {
			searchFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					List<FenJiuKhdaVo> list = new ArrayList<FenJiuKhdaVo>();
					// Matching is a case-sensitive contains test on the trimmed text. A null or
					// blank constraint keeps every customer whose name is non-null, and customers
					// with a null name are dropped even then.
					String text = constraint == null ? "" : constraint.toString().trim();
					for (FenJiuKhdaVo vo : allCustomers) {
						if (vo.getName() != null && vo.getName().contains(text)) {
							list.add(vo);
						}
					}
					results.values = list;
					results.count = list.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Only the shown list is replaced. allCustomers is untouched, so the next
					// search starts again from every customer.
					customers = (List<FenJiuKhdaVo>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return searchFilter;
	}

	public Filter getFilter() {
		return getSearchFilter();
	}

	private static class ViewHolder {
		TextView nameView;
		TextView addressView;
	}
}

/*
 * Lists customer records and narrows them by a search text. allItems holds the full list and items
 * the one currently shown. The filter scans allItems off the UI thread, and publishResults swaps
 * items back on the UI thread, so count, items and row views follow the last finished search. One
 * Filter instance is created lazily and reused for every search.
 */
package com.ixlevel.work.khda.adapter;

import android.content.Context;
import android.text.TextUtils;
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
 * 客户档案列表：名称、类型、地址及与当前位置的距离；检索按名称、联系人、电话、地址过滤。
 * 选择模式（selectMode）下不显示最后拜访时间。
 */
public class KhDaListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final boolean selectMode;
	/** 全部客户 */
	private List<FenJiuKhdaVo> allItems;
	/** 检索后显示的客户 */
	private List<FenJiuKhdaVo> items;
	private Filter searchFilter;

	public KhDaListAdapter(Context context, List<FenJiuKhdaVo> data, boolean selectMode) {
		this.inflater = LayoutInflater.from(context);
		this.selectMode = selectMode;
		this.allItems = data != null ? data : new ArrayList<FenJiuKhdaVo>();
		// Both start as the same list, so before any search every customer is shown.
		this.items = allItems;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public FenJiuKhdaVo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.khda_list_item, parent, false);
		}
		FenJiuKhdaVo vo = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(vo.getName());
		((TextView) convertView.findViewById(R.id.tv_type)).setText(vo.getKhlxmc() != null ? vo.getKhlxmc() : "");
		((TextView) convertView.findViewById(R.id.tv_addr)).setText(vo.getAddress() != null ? vo.getAddress() : "");
		TextView distanceView = (TextView) convertView.findViewById(R.id.tv_distance);
		// Double.MAX_VALUE marks an unknown distance. Any other value is rounded to whole meters;
		// for example, 1234.6 becomes 1235米.
		if (vo.getDistance() != Double.MAX_VALUE) {
			distanceView.setText(String.format("%.0f米", vo.getDistance()));
		} else {
			distanceView.setText("未知距离");
		}
		TextView lastView = (TextView) convertView.findViewById(R.id.tv_last_bfsj);
		// The view is hidden rather than left blank, so a recycled row does not keep an earlier
		// customer's date.
		if (!selectMode && !TextUtils.isEmpty(vo.getLastBfsj())) {
			lastView.setText("最后拜访：" + vo.getLastBfsj());
			lastView.setVisibility(View.VISIBLE);
		} else {
			lastView.setVisibility(View.GONE);
		}
		return convertView;
	}

	public Filter getSearchFilter() {
		if (searchFilter == null) {
			searchFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<FenJiuKhdaVo> result = new ArrayList<FenJiuKhdaVo>();
					// Whitespace-only input trims to an empty key, which matches every customer.
					String key = constraint == null ? "" : constraint.toString().trim();
					for (FenJiuKhdaVo vo : allItems) {
						// A case-sensitive substring test on five fields. For example, the key 138
						// matches a record whose mobile or landline number contains 138.
						if (key.length() == 0 || contains(vo.getName(), key) || contains(vo.getContact(), key)
								|| contains(vo.getMoble_phone(), key) || contains(vo.getPhone(), key)
								|| contains(vo.getAddress(), key)) {
							result.add(vo);
						}
					}
					FilterResults results = new FilterResults();
					results.values = result;
					results.count = result.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// allItems is never changed, so clearing the search brings back the full list.
					items = (List<FenJiuKhdaVo>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return searchFilter;
	}

	private static boolean contains(String text, String key) {
		// A null field never matches.
		return text != null && text.contains(key);
	}
}

package com.ixlevel.work.khda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.khda.domain.DaJianCuXiaoPinVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 大件促销品检索列表：已添加的促销品（setSelectedData 给出的 id）不再列出，检索按名称过滤
 */
public class DaJianCuXiaoPinAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<DaJianCuXiaoPinVo> allItems = new ArrayList<DaJianCuXiaoPinVo>();
	private List<DaJianCuXiaoPinVo> items = new ArrayList<DaJianCuXiaoPinVo>();
	private final Set<String> selectedIds = new HashSet<String>();
	private Filter itemFilter;
	private String keyword = "";

	public DaJianCuXiaoPinAdapter(Context context, List<DaJianCuXiaoPinVo> data) {
		this.inflater = LayoutInflater.from(context);
		setData(data);
	}

	/** 已添加的促销品 id */
	public void setSelectedData(String[] ids) {
		selectedIds.clear();
		if (ids != null) {
			selectedIds.addAll(Arrays.asList(ids));
		}
		items = select(keyword);
		notifyDataSetChanged();
	}

	public void setData(List<DaJianCuXiaoPinVo> data) {
		allItems = data != null ? data : new ArrayList<DaJianCuXiaoPinVo>();
		items = select(keyword);
		notifyDataSetChanged();
	}

	private List<DaJianCuXiaoPinVo> select(String key) {
		List<DaJianCuXiaoPinVo> result = new ArrayList<DaJianCuXiaoPinVo>();
		for (DaJianCuXiaoPinVo vo : allItems) {
			if (selectedIds.contains(vo.getCxpid())) {
				continue;
			}
			if (key.length() == 0 || (vo.getName() != null && vo.getName().contains(key))) {
				result.add(vo);
			}
		}
		return result;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public DaJianCuXiaoPinVo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.khda_select_item, parent, false);
		}
		DaJianCuXiaoPinVo vo = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(vo.getName());
		((TextView) convertView.findViewById(R.id.tv_info)).setText(vo.getUnit() != null ? vo.getUnit() : "");
		convertView.findViewById(R.id.cb_select).setVisibility(View.GONE);
		return convertView;
	}

	public Filter getItemFilter() {
		if (itemFilter == null) {
			itemFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					String key = constraint == null ? "" : constraint.toString().trim();
					List<DaJianCuXiaoPinVo> result = select(key);
					FilterResults results = new FilterResults();
					results.values = key;
					results.count = result.size();
					return results;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					keyword = (String) results.values;
					items = select(keyword);
					notifyDataSetChanged();
				}
			};
		}
		return itemFilter;
	}
}

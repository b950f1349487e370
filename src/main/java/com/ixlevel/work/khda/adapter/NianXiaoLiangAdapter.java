package com.ixlevel.work.khda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.khda.domain.NianXiaoLiangVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 年销量产品类型检索列表：已添加的类型（setSelectedData 给出的 id）不再列出，检索按名称过滤
 */
public class NianXiaoLiangAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<NianXiaoLiangVo> allItems = new ArrayList<NianXiaoLiangVo>();
	private List<NianXiaoLiangVo> items = new ArrayList<NianXiaoLiangVo>();
	private final Set<String> selectedIds = new HashSet<String>();
	private Filter itemFilter;
	private String keyword = "";

	public NianXiaoLiangAdapter(Context context, List<NianXiaoLiangVo> data) {
		this.inflater = LayoutInflater.from(context);
		setData(data);
	}

	/** 已添加的产品类型 id */
	public void setSelectedData(String[] ids) {
		selectedIds.clear();
		if (ids != null) {
			selectedIds.addAll(Arrays.asList(ids));
		}
		items = select(keyword);
		notifyDataSetChanged();
	}

	public void setData(List<NianXiaoLiangVo> data) {
		allItems = data != null ? data : new ArrayList<NianXiaoLiangVo>();
		items = select(keyword);
		notifyDataSetChanged();
	}

	private List<NianXiaoLiangVo> select(String key) {
		List<NianXiaoLiangVo> result = new ArrayList<NianXiaoLiangVo>();
		for (NianXiaoLiangVo vo : allItems) {
			if (selectedIds.contains(vo.getTypeId())) {
				continue;
			}
			if (key.length() == 0 || (vo.getTypeName() != null && vo.getTypeName().contains(key))) {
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
	public NianXiaoLiangVo getItem(int position) {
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
		NianXiaoLiangVo vo = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(vo.getTypeName());
		convertView.findViewById(R.id.tv_info).setVisibility(View.GONE);
		convertView.findViewById(R.id.cb_select).setVisibility(View.GONE);
		return convertView;
	}

	public Filter getItemFilter() {
		if (itemFilter == null) {
			itemFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					String key = constraint == null ? "" : constraint.toString().trim();
					List<NianXiaoLiangVo> result = select(key);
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

/*
 * Base for searchable pick lists: subclasses supply an item's id and name, and this class draws
 * each row with its title and a selected mark. It keeps the full list and the shown list apart.
 * The search filter builds a new shown list from the full one, and replaceData resets the shown
 * list to the full one. setSelectedIds decides by id which rows show the mark.
 */
package com.ixlevel.work.khbf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择列表：名称，已经选择过的项标明"已选择"；getSearchFilter 按名称筛选
 */
public abstract class PickAdapter<T> extends BaseAdapter {
	private List<T> allData;
	private List<T> shown;
	private List<String> selectedIds = new ArrayList<String>();
	private LayoutInflater inflater;
	private Filter searchFilter;

	protected abstract String idOf(T vo);

	protected abstract String nameOf(T vo);

	/** 列表里显示的名称 */
	protected CharSequence titleOf(T vo) {
		return nameOf(vo);
	}

	public PickAdapter(Context context, List<T> data) {
		this.allData = data == null ? new ArrayList<T>() : data;
		this.shown = allData;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 已经选择的编号
	 */
	public void setSelectedIds(String[] ids) {
		// Wraps the array without copying, so later writes to the array show through; null clears
		// all marks.
		selectedIds = ids == null ? new ArrayList<String>() : Arrays.asList(ids);
		notifyDataSetChanged();
	}

	protected void replaceData(List<T> data) {
		this.allData = data == null ? new ArrayList<T>() : data;
		// Shows the whole new list, dropping any filter in effect until the filter runs again.
		this.shown = allData;
		notifyDataSetChanged();
	}

	/**
	 * 按名称包含输入文字筛选，输入为空时显示全部
	 */
	public Filter getSearchFilter() {
		if (searchFilter == null) {
			searchFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<T> result = new ArrayList<T>();
					// The text is trimmed, and blank input keeps every item. Matching is
					// case-sensitive containment: key ab matches xabc but not AB. Items with no
					// name match only blank input.
					String key = constraint == null ? "" : constraint.toString().trim();
					for (T vo : allData) {
						String name = nameOf(vo);
						if (key.isEmpty() || (name != null && name.contains(key))) {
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
					// Android filters on a worker thread and delivers results here on the main
					// thread, so swapping the shown list here is what getView then reads.
					shown = (List<T>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return searchFilter;
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.khbf_product_item, null);
		}
		T vo = shown.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(titleOf(vo));
		TextView stateView = (TextView) convertView.findViewById(R.id.tv_state);
		stateView.setVisibility(selectedIds.contains(idOf(vo)) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}

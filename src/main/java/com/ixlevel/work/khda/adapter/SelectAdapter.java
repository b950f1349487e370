/*
 * Base for checkable pick lists where a tap toggles selection by id and a search narrows the shown
 * rows by name. allItems holds the full data and items the shown subset. selectedIds is kept
 * across filtering and setData, so a choice made before a search still appears in
 * getSelectedItems. The filter stores its constraint so setData can reapply it to new data. When
 * isShow is true, the checkboxes are hidden.
 */
package com.ixlevel.work.khda.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 陈列、主销的选择列表：点选切换选中（按 id 记录），检索按名称过滤。
 * 只显示模式（isShow）下不显示选择框。
 */
public abstract class SelectAdapter<T> extends BaseAdapter {

	private final LayoutInflater inflater;
	private final boolean isShow;
	/**
	 * The full data set; getSelectedItems and the filter read this list, never the filtered items.
	 */
	private List<T> allItems;
	private List<T> items;
	/**
	 * Ids of chosen items. Ids whose items are no longer in allItems stay in the set but are not
	 * returned by getSelectedItems.
	 */
	private final Set<String> selectedIds = new HashSet<String>();
	private Filter searchFilter;
	/**
	 * The constraint last published, stored untrimmed; when it is null or empty, setData shows the
	 * full list without refiltering.
	 */
	private CharSequence lastConstraint;

	protected abstract String idOf(T vo);

	protected abstract String nameOf(T vo);

	protected abstract CharSequence infoOf(T vo);

	public SelectAdapter(Context context, List<T> data, boolean isShow) {
		this.inflater = LayoutInflater.from(context);
		this.isShow = isShow;
		setItems(data);
	}

	private void setItems(List<T> data) {
		allItems = data != null ? data : new ArrayList<T>();
		// With no search applied, the shown list is the same object as allItems.
		items = allItems;
	}

	public void setData(List<T> data) {
		setItems(data);
		// Filter.filter runs asynchronously, so the unfiltered new list is shown briefly until
		// publishResults replaces it with the matching subset.
		if (!TextUtils.isEmpty(lastConstraint)) {
			getSearchFilter().filter(lastConstraint);
		}
		notifyDataSetChanged();
	}

	public void toggleSelected(T vo) {
		if (vo == null) {
			return;
		}
		// remove returns false when the id was not selected, so this one call clears a selected id
		// or adds an unselected one.
		if (!selectedIds.remove(idOf(vo))) {
			selectedIds.add(idOf(vo));
		}
		notifyDataSetChanged();
	}

	/** 已选中的项，按列表顺序 */
	public List<T> getSelectedItems() {
		// Walks allItems rather than selectedIds so the result follows list order; selecting the
		// third item and then the first returns first, then third.
		List<T> list = new ArrayList<T>();
		for (T vo : allItems) {
			if (selectedIds.contains(idOf(vo))) {
				list.add(vo);
			}
		}
		return list;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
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
		T vo = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(nameOf(vo));
		((TextView) convertView.findViewById(R.id.tv_info)).setText(infoOf(vo));
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
		checkBox.setVisibility(isShow ? View.GONE : View.VISIBLE);
		// The checked state is read from selectedIds on every bind, so a recycled row never keeps
		// another item's check.
		checkBox.setChecked(selectedIds.contains(idOf(vo)));
		return convertView;
	}

	public Filter getSearchFilter() {
		if (searchFilter == null) {
			searchFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<T> result = new ArrayList<T>();
					String key = constraint == null ? "" : constraint.toString().trim();
					for (T vo : allItems) {
						String name = nameOf(vo);
						if (key.length() == 0 || (name != null && name.contains(key))) {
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
					// publishResults runs on the UI thread, which is where the list swap and the
					// redraw must happen.
					lastConstraint = constraint;
					items = (List<T>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return searchFilter;
	}
}

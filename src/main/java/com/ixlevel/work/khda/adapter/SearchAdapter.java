/*
 * Base for searchable pick lists; subclasses supply an id, a name and how to fill the info line.
 * The visible list is rebuilt from allItems by select, which drops entries whose id is in
 * selectedIds and keeps those whose name contains the current keyword. setSelectedData, setData
 * and the filter's publish step each call select with the stored keyword. Because of this, the
 * already-added ids and the search stay applied together whichever of them changes.
 */
package com.ixlevel.work.khda.adapter;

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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 检索列表：已添加的项（setSelectedData 给出的 id）不再列出，检索按名称过滤
 */
public abstract class SearchAdapter<T> extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<T> allItems = new ArrayList<T>();
	private List<T> items = new ArrayList<T>();
	private final Set<String> selectedIds = new HashSet<String>();
	private Filter itemFilter;
	/**
	 * The last keyword published by the filter, kept so setData and setSelectedData reapply the
	 * same search; it starts empty, which matches every name.
	 */
	private String keyword = "";

	protected abstract String idOf(T vo);

	protected abstract String nameOf(T vo);

	protected abstract void showInfo(TextView info, T vo);

	/**
	 * setData runs inside this constructor, before any subclass fields are initialised, so idOf
	 * and nameOf must not depend on subclass state.
	 */
	public SearchAdapter(Context context, List<T> data) {
		this.inflater = LayoutInflater.from(context);
		setData(data);
	}

	/** 已添加的项 id */
	public void setSelectedData(String[] ids) {
		selectedIds.clear();
		if (ids != null) {
			selectedIds.addAll(Arrays.asList(ids));
		}
		items = select(keyword);
		notifyDataSetChanged();
	}

	public void setData(List<T> data) {
		allItems = data != null ? data : new ArrayList<T>();
		items = select(keyword);
		notifyDataSetChanged();
	}

	/**
	 * Matching is a case-sensitive substring test, and a null name matches only when the key is
	 * empty; for example, key 'ab' keeps 'xabc' but not 'AB'.
	 */
	private List<T> select(String key) {
		List<T> result = new ArrayList<T>();
		for (T vo : allItems) {
			if (selectedIds.contains(idOf(vo))) {
				continue;
			}
			String name = nameOf(vo);
			if (key.length() == 0 || (name != null && name.contains(key))) {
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
		showInfo((TextView) convertView.findViewById(R.id.tv_info), vo);
		// The shared row layout has a checkbox, which is hidden here because a search list carries
		// no selection.
		convertView.findViewById(R.id.cb_select).setVisibility(View.GONE);
		return convertView;
	}

	public Filter getItemFilter() {
		if (itemFilter == null) {
			itemFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// performFiltering runs off the UI thread, so it only trims the key and counts
					// matches. publishResults then rebuilds items from that key on the UI thread,
					// rather than using a list built in the background.
					String key = constraint == null ? "" : constraint.toString().trim();
					List<T> result = select(key);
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

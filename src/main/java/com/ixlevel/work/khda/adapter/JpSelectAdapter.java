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
import com.ixlevel.work.khbf.domain.KHBFjpVo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 竞品陈列、主销产品的选择列表：点选切换选中（按竞品 id 记录），检索按名称过滤。
 * 只显示模式（isShow）下不显示选择框。
 */
public class JpSelectAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final boolean isShow;
	private List<KHBFjpVo> allItems;
	private List<KHBFjpVo> items;
	private final Set<String> selectedJpIds = new HashSet<String>();
	private Filter searchFilter;
	private CharSequence lastConstraint;

	public JpSelectAdapter(Context context, List<KHBFjpVo> data, boolean isShow) {
		this.inflater = LayoutInflater.from(context);
		this.isShow = isShow;
		setItems(data);
	}

	private void setItems(List<KHBFjpVo> data) {
		allItems = data != null ? data : new ArrayList<KHBFjpVo>();
		items = allItems;
	}

	public void setData(List<KHBFjpVo> data) {
		setItems(data);
		if (!TextUtils.isEmpty(lastConstraint)) {
			getSearchFilter().filter(lastConstraint);
		}
		notifyDataSetChanged();
	}

	public void toggleSelected(KHBFjpVo vo) {
		if (vo == null) {
			return;
		}
		if (!selectedJpIds.remove(vo.getJpId())) {
			selectedJpIds.add(vo.getJpId());
		}
		notifyDataSetChanged();
	}

	/** 已选中的竞品，按列表顺序 */
	public List<KHBFjpVo> getSelectedItems() {
		List<KHBFjpVo> list = new ArrayList<KHBFjpVo>();
		for (KHBFjpVo vo : allItems) {
			if (selectedJpIds.contains(vo.getJpId())) {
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
	public KHBFjpVo getItem(int position) {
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
		KHBFjpVo vo = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(vo.getJpName());
		((TextView) convertView.findViewById(R.id.tv_info)).setText("");
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
		checkBox.setVisibility(isShow ? View.GONE : View.VISIBLE);
		checkBox.setChecked(selectedJpIds.contains(vo.getJpId()));
		return convertView;
	}

	public Filter getSearchFilter() {
		if (searchFilter == null) {
			searchFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<KHBFjpVo> result = new ArrayList<KHBFjpVo>();
					String key = constraint == null ? "" : constraint.toString().trim();
					for (KHBFjpVo vo : allItems) {
						if (key.length() == 0 || (vo.getJpName() != null && vo.getJpName().contains(key))) {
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
					lastConstraint = constraint;
					items = (List<KHBFjpVo>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return searchFilter;
	}
}

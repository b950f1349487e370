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
import com.ixlevel.work.sale.domain.ProductVo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 我品陈列、主销产品的选择列表：点选切换选中（按产品 id 记录），检索按名称过滤。
 * 只显示模式（isShow）下不显示选择框。
 */
public class ProductSelectAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final boolean isShow;
	private List<ProductVo> allItems;
	private List<ProductVo> items;
	private final Set<String> selectedPids = new HashSet<String>();
	private Filter searchFilter;
	private CharSequence lastConstraint;

	public ProductSelectAdapter(Context context, List<ProductVo> data, boolean isShow) {
		this.inflater = LayoutInflater.from(context);
		this.isShow = isShow;
		setItems(data);
	}

	private void setItems(List<ProductVo> data) {
		allItems = data != null ? data : new ArrayList<ProductVo>();
		items = allItems;
	}

	public void setData(List<ProductVo> data) {
		setItems(data);
		if (!TextUtils.isEmpty(lastConstraint)) {
			getSearchFilter().filter(lastConstraint);
		}
		notifyDataSetChanged();
	}

	public void toggleSelected(ProductVo vo) {
		if (vo == null) {
			return;
		}
		if (!selectedPids.remove(vo.getPid())) {
			selectedPids.add(vo.getPid());
		}
		notifyDataSetChanged();
	}

	/** 已选中的产品，按列表顺序 */
	public List<ProductVo> getSelectedItems() {
		List<ProductVo> list = new ArrayList<ProductVo>();
		for (ProductVo vo : allItems) {
			if (selectedPids.contains(vo.getPid())) {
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
	public ProductVo getItem(int position) {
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
		ProductVo vo = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(vo.getProductName());
		StringBuilder info = new StringBuilder();
		if (!TextUtils.isEmpty(vo.getSpec())) {
			info.append(vo.getSpec());
		}
		if (!TextUtils.isEmpty(vo.getUnit())) {
			info.append(info.length() > 0 ? " / " : "").append(vo.getUnit());
		}
		((TextView) convertView.findViewById(R.id.tv_info)).setText(info);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
		checkBox.setVisibility(isShow ? View.GONE : View.VISIBLE);
		checkBox.setChecked(selectedPids.contains(vo.getPid()));
		return convertView;
	}

	public Filter getSearchFilter() {
		if (searchFilter == null) {
			searchFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					List<ProductVo> result = new ArrayList<ProductVo>();
					String key = constraint == null ? "" : constraint.toString().trim();
					for (ProductVo vo : allItems) {
						if (key.length() == 0 || (vo.getProductName() != null && vo.getProductName().contains(key))) {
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
					items = (List<ProductVo>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return searchFilter;
	}
}

package com.ixlevel.work.khbf.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.sale.domain.ProductVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 商品选择列表：商品名称（说明/规格），已经选择过的商品标明"已选择"；getSearchFilter 按名称筛选
 */
public class ProductListAdapter extends BaseAdapter {
	private List<ProductVo> allData;
	private List<ProductVo> shown;
	private List<String> selectedIds = new ArrayList<String>();
	private LayoutInflater inflater;
	private Filter searchFilter;

	public ProductListAdapter(Context context, List<ProductVo> data) {
		this.allData = data == null ? new ArrayList<ProductVo>() : data;
		this.shown = allData;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 已经选择的商品编号
	 */
	public void setSelectedIds(String[] ids) {
		selectedIds = ids == null ? new ArrayList<String>() : Arrays.asList(ids);
		notifyDataSetChanged();
	}

	public void updateData(List<ProductVo> data) {
		this.allData = data == null ? new ArrayList<ProductVo>() : data;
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
					List<ProductVo> result = new ArrayList<ProductVo>();
					String key = constraint == null ? "" : constraint.toString().trim();
					for (ProductVo vo : allData) {
						if (key.isEmpty() || (vo.getProductName() != null && vo.getProductName().contains(key))) {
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
					shown = (List<ProductVo>) results.values;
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
		ProductVo vo = shown.get(position);
		StringBuilder name = new StringBuilder(vo.getProductName() == null ? "" : vo.getProductName());
		if (!TextUtils.isEmpty(vo.getDescription()) || !TextUtils.isEmpty(vo.getSpec())) {
			name.append('(').append(vo.getDescription() == null ? "" : vo.getDescription()).append('/')
					.append(vo.getSpec() == null ? "" : vo.getSpec()).append(')');
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
		TextView stateView = (TextView) convertView.findViewById(R.id.tv_state);
		stateView.setVisibility(selectedIds.contains(vo.getPid()) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}

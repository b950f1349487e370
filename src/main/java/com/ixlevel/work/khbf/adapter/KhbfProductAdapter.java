package com.ixlevel.work.khbf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.khbf.domain.KHBFjpVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 竞品选择列表：竞品名称，已经选择过的竞品标明"已选择"；getSearchFilter 按名称筛选
 */
public class KhbfProductAdapter extends BaseAdapter {
	private List<KHBFjpVo> allData;
	private List<KHBFjpVo> shown;
	private List<String> selectedIds = new ArrayList<String>();
	private LayoutInflater inflater;
	private Filter searchFilter;

	public KhbfProductAdapter(Context context, List<KHBFjpVo> data) {
		this.allData = data == null ? new ArrayList<KHBFjpVo>() : data;
		this.shown = allData;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 已经选择的竞品编号
	 */
	public void setSelectedIds(String[] ids) {
		selectedIds = ids == null ? new ArrayList<String>() : Arrays.asList(ids);
		notifyDataSetChanged();
	}

	public void setData(List<KHBFjpVo> data) {
		this.allData = data == null ? new ArrayList<KHBFjpVo>() : data;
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
					List<KHBFjpVo> result = new ArrayList<KHBFjpVo>();
					String key = constraint == null ? "" : constraint.toString().trim();
					for (KHBFjpVo vo : allData) {
						if (key.isEmpty() || (vo.getJpName() != null && vo.getJpName().contains(key))) {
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
					shown = (List<KHBFjpVo>) results.values;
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
		KHBFjpVo vo = shown.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(vo.getJpName());
		TextView stateView = (TextView) convertView.findViewById(R.id.tv_state);
		stateView.setVisibility(selectedIds.contains(vo.getJpId()) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}

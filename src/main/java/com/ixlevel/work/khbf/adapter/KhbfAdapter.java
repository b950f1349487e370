/*
 * Lists visit-query results from KhbfDataVo in the khbf_find_item layout. The first column shows
 * either the customer name or the visitor name, chosen by the flag fixed at construction. The
 * other columns show the time span, location and visit summary. setData replaces the rows and
 * addData appends a page, each followed by a redraw.
 */
package com.ixlevel.work.khbf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.khbf.domain.KhbfDataVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 拜访记录查询列表：按业务员查询时显示客户名称，按客户查询时显示拜访人；另有拜访时间、位置和拜访总结
 */
public class KhbfAdapter extends BaseAdapter {
	private List<KhbfDataVo> data;
	private boolean showCustomer;
	private LayoutInflater inflater;

	/**
	 * @param showCustomer 按业务员查询时为 true，每行显示客户名称
	 */
	public KhbfAdapter(Context context, List<KhbfDataVo> data, boolean showCustomer) {
		// Null input is stored as an empty list, so counting and row lookup need no null checks.
		this.data = data == null ? new ArrayList<KhbfDataVo>() : data;
		this.showCustomer = showCustomer;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 替换全部记录
	 */
	public void setData(List<KhbfDataVo> data) {
		this.data = data == null ? new ArrayList<KhbfDataVo>() : data;
		notifyDataSetChanged();
	}

	/**
	 * 追加一页记录
	 */
	public void addData(List<KhbfDataVo> more) {
		if (more != null) {
			// Appends to a fresh copy, leaving the caller's list as it was.
			data = new ArrayList<KhbfDataVo>(data);
			data.addAll(more);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids are not stable when rows change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.khbf_find_item, null);
		}
		KhbfDataVo vo = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(showCustomer ? vo.getKhmc() : vo.getName());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(vo.getStartTime() + " ~ " + vo.getEndTime());
		((TextView) convertView.findViewById(R.id.tv_wz)).setText(vo.getWz());
		((TextView) convertView.findViewById(R.id.tv_content)).setText(vo.getBfzj());
		return convertView;
	}
}

/*
 * Shows the user's visit records as a list, one row per FenjiuKhbfJlListVo, using the
 * khbf_bfjl_item layout. setData replaces the rows and addData appends the next page, and both
 * trigger a redraw. getView then fills each row from the record at that position.
 */
package com.ixlevel.work.khbf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.khbf.domain.FenjiuKhbfJlListVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本人拜访记录列表：客户名称、拜访时间、拜访位置
 */
public class BfjlAdapter extends BaseAdapter {
	private List<FenjiuKhbfJlListVo> data;
	private LayoutInflater inflater;

	public BfjlAdapter(Context context, List<FenjiuKhbfJlListVo> data) {
		// A null list becomes an empty one, so getCount and getView never see null.
		this.data = data == null ? new ArrayList<FenjiuKhbfJlListVo>() : data;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 替换全部记录
	 */
	public void setData(List<FenjiuKhbfJlListVo> data) {
		this.data = data == null ? new ArrayList<FenjiuKhbfJlListVo>() : data;
		notifyDataSetChanged();
	}

	/**
	 * 追加一页记录
	 */
	public void addData(List<FenjiuKhbfJlListVo> more) {
		if (more != null) {
			// Appends to a copy, so the list the caller passed in is left unchanged.
			data = new ArrayList<FenjiuKhbfJlListVo>(data);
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
		// The row id is just its position, so it changes when rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.khbf_bfjl_item, null);
		}
		FenjiuKhbfJlListVo vo = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_khmc)).setText(vo.getKhmc());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(vo.getStartTime() + " ~ " + vo.getEndTime());
		((TextView) convertView.findViewById(R.id.tv_wz)).setText(vo.getWz());
		return convertView;
	}
}

/*
 * Backs a list view of one customer's visit records. setData swaps in a new backing list for a
 * refresh, and addData appends a further page; both redraw the list. Each row shows the start and
 * end times and the distance value in metres.
 */
package com.ixlevel.work.khda.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.khbf.domain.FenjiuDanKhFindVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个客户的拜访记录列表：拜访起止时间与拜访位置距客户的距离
 */
public class KhbfListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<FenjiuDanKhFindVo> items;

	public KhbfListAdapter(Context context, List<FenjiuDanKhFindVo> items) {
		this.inflater = LayoutInflater.from(context);
		// A null list becomes an empty ArrayList so getCount never sees null; a supplied list is
		// used as is, not copied, so addData appends into the caller's own list.
		this.items = items != null ? items : new ArrayList<FenjiuDanKhFindVo>();
	}

	/** 替换全部记录（刷新） */
	public void setData(List<FenjiuDanKhFindVo> data) {
		items = data != null ? data : new ArrayList<FenjiuDanKhFindVo>();
		notifyDataSetChanged();
	}

	/** 追加下一页记录 */
	public void addData(List<FenjiuDanKhFindVo> data) {
		if (data != null) {
			items.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public FenjiuDanKhFindVo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled: a row is inflated only when no convertView is passed in, and both
			// text views are overwritten on every bind so no stale text remains.
			convertView = inflater.inflate(R.layout.khda_bf_item, parent, false);
		}
		FenjiuDanKhFindVo vo = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_time)).setText(vo.getStartTime() + " 至 " + vo.getEndTime());
		((TextView) convertView.findViewById(R.id.tv_wz)).setText("距客户：" + vo.getWz() + "米");
		return convertView;
	}
}

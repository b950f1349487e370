/*
 * Binds stock-out and stock-in records to list rows, marking outgoing records with an icon and a
 * type label and grouping rows by day. getView reuses rows through a ViewHolder tag and fills them
 * from the record at that position. dateMap caches each position's month-and-day key, so a day
 * header shows only on a row whose key differs from the row above. setData replaces the list and
 * clears that cache, while addData appends and refreshes.
 */
package com.ixlevel.work.chukuruku.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.work.chukuruku.domain.ChuKuRuKuVo.Data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChuKuRuKuAdapter extends BaseAdapter{
	
	private Context context;
	private List<Data> data;
	private LayoutInflater inflater;
	/**
	 * Holds the month-and-day label for each rendered position and the one before it. getView fills
	 * it and reads back the previous position's entry to decide the header.
	 */
	private HashMap<Integer, String> dateMap;
	
	public ChuKuRuKuAdapter(Context context, List<Data> data) {
		// A null list becomes an empty one, so getCount and getData never dereference null.
		this.data = data == null ? new ArrayList<Data>() : data;
		this.context = context;
		dateMap = new HashMap<Integer,String>();
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	public Data getData(int position) {
		return data.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return getData(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Data item = null;
		// A fresh row is inflated and its child views are looked up once, then stored in the tag
		// so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.chuku_ruku_item_layout, null);
			holder.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
			holder.llDate = (LinearLayout) convertView.findViewById(R.id.ll_date);
			holder.monthDay = (TextView) convertView.findViewById(R.id.month_day);
			holder.tvBianhao = (TextView) convertView.findViewById(R.id.tv_bianhao);
			holder.tvBz = (TextView) convertView.findViewById(R.id.tv_bz);
			holder.tvXingqi = (TextView) convertView.findViewById(R.id.tv_xingqi);
			holder.ivChuku = (ImageView) convertView.findViewById(R.id.iv_chuku);
			holder.tvCrkzt = (TextView) convertView.findViewById(R.id.tv_crkzt);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		item = getData(position);
		String type = item.getType();
		String crklx = item.getCrklx(); //出入库类型	1：手工	2：发货（仅出库）
		// Only type "ck" shows the outgoing icon, and crklx "1" and "2" pick a manual or shipping
		// label; any other record can only get the manual stock-in label.
		if ("ck".equals(type)) {
			holder.ivChuku.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(crklx)) {
				holder.tvCrkzt.setText("");
			} else if ("1".equals(crklx)) {
				holder.tvCrkzt.setText("手工出库");
			} else if ("2".equals(crklx)) {
				holder.tvCrkzt.setText("发货出库");
			}
		} else {
			holder.ivChuku.setVisibility(View.GONE);
			if (TextUtils.isEmpty(crklx)) {
				holder.tvCrkzt.setText("");
			} else if ("1".equals(crklx)) {
				holder.tvCrkzt.setText("手工入库");
			}
		}
		
		String crksj = item.getCrksj();
		String monthDay = DateUtils.getDateText(crksj);
		String[] split = splitDate(crksj);
		// The key is the month text followed by the day text, for example {"03月","05日"} gives
		// "03月05日".
		dateMap.put(position, split[0] + split[1]);
		// Rows can be drawn out of order while scrolling, so the previous row's key is computed
		// here if that row was never rendered.
		if (position > 0 && !dateMap.containsKey(position - 1)) {
			String[] prev = splitDate(getData(position - 1).getCrksj());
			dateMap.put(position - 1, prev[0] + prev[1]);
		}
		// only the first item of a day shows the day header
		if (position == 0 || !dateMap.get(position).equals(dateMap.get(position - 1))) {
			holder.monthDay.setVisibility(View.VISIBLE);
			// The day is bolded on the first line and the month goes on the line below it.
			holder.monthDay.setText(Html.fromHtml("<b><font >" + split[1] + "</font><b><br>" + split[0]));
			holder.tvXingqi.setVisibility(View.VISIBLE);
			holder.tvXingqi.setText(DateUtils.getWeekText(crksj));
		} else {
			// INVISIBLE keeps the header's space in the layout, unlike GONE, and this branch must
			// reset the header because a recycled view may have shown one.
			holder.monthDay.setVisibility(View.INVISIBLE);
			holder.tvXingqi.setVisibility(View.INVISIBLE);
		}
		
		holder.dateTv.setText(monthDay);
		holder.tvBianhao.setText("编号：" + item.getCrkdh());
		holder.tvBz.setText("备注：" + item.getBz());
		return convertView;
	}
	
	/**
	 * Turns a time in "yyyy/MM/dd HH:mm" or "yyyy-MM-dd HH:mm" form into {month "MM月", day "dd日"}.
	 * If parsing fails, it returns an empty month and the slash-normalised input as the day, so
	 * the caller's key still compares by the raw text.
	 */
	private String[] splitDate(String date) {
		date = date.replaceAll("/", "-");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date2 = null;
		String monthName = "";
		String day = date;
		try {
			date2 = sdf.parse(date);
			SimpleDateFormat sdf2 = new SimpleDateFormat("dd日");
			day = sdf2.format(date2);

			SimpleDateFormat sdf3 = new SimpleDateFormat("MM月");
			monthName = sdf3.format(date2);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String[] split = new String[] { monthName, day };
		return split;
	}
			
	public void setData(List<Data> data) {
		this.data = data == null ? new ArrayList<Data>() : data;
		// Cached keys belong to the old positions, so they are dropped before the list is redrawn.
		dateMap.clear();
		notifyDataSetChanged();
	}
	
	public void addData(List<Data> data) {
		if (this.data != null) {
			// Appends in place to the current list, which may be the same list object that was
			// passed to the constructor or setData.
			this.data.addAll(data);
			notifyDataSetChanged();
		}
	}
	private static class ViewHolder {
		LinearLayout llDate;
		TextView monthDay;
		TextView dateTv;
		TextView tvBianhao;
		ImageView ivChuku;
		TextView tvCrkzt;
		TextView tvBz;
		TextView tvXingqi;
	}
}

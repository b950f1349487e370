/*
 * Renders ShenQingVo requests in the shared row layout, with the same per-day date header as the
 * other request adapters. overrideEnabled switches between two row formats. One is a leave-style
 * row showing days, reason and type; the other is a general row showing content and title, with
 * the days field hidden. Unlike the other adapters here, this one never changes its items. The
 * state arrives as display text and is only colored according to its value.
 */
package com.ixlevel.work.subordinate_task.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.work.shenqing.domain.ShenQingVo;

import java.util.ArrayList;
import java.util.List;

public class ShenQingAdapter extends BaseAdapter{
	private List<ShenQingVo> shenQingList;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Selects the leave-style row format in getView. Switching it takes effect on the next redraw.
	 */
	private boolean overrideEnabled=false;
	

	
	public boolean isOverrideEnabled() {
		return overrideEnabled;
	}

	public void setOverrideEnabled(boolean overrideEnabled) {
		this.overrideEnabled = overrideEnabled;
	}

	public ShenQingAdapter(Context context,List<ShenQingVo> dataList){
		this.context=context;
		this.inflater=LayoutInflater.from(context);
		this.shenQingList=dataList==null?new ArrayList<ShenQingVo>():dataList;
	}
	
	@Override
	public int getCount() {
		return shenQingList.size();
	}

	public ShenQingVo getShenQing(int position){
		return shenQingList.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return getShenQing(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ShenQingViewHolder holder = null;
		
		if (convertView == null) {
			holder = new ShenQingViewHolder();
			view = inflater.inflate(R.layout.xsgz_sqsp_item_layout, null);
			holder.icon = (ImageView) view.findViewById(R.id.imageView1);
			holder.dateText = (TextView) view.findViewById(R.id.date_tv);
			holder.timeText = (TextView) view.findViewById(R.id.tv_time);
			holder.deptText = (TextView) view.findViewById(R.id.tv_dept);
			holder.leaveDaysText = (TextView) view.findViewById(R.id.tv_qjdate);
			holder.contentText = (TextView) view.findViewById(R.id.tv_msg);
			holder.nameText = (TextView) view.findViewById(R.id.tv_name);
			holder.stateText = (TextView) view.findViewById(R.id.tv_state);
			// Only this adapter reads tv_title from the shared layout.
			holder.titleText = (TextView) view.findViewById(R.id.tv_title);
			view.setTag(holder);
		} else {
			holder = (ShenQingViewHolder) convertView.getTag();
			view = convertView;
		}
		
		ShenQingVo data = getShenQing(position);
	   	String timeString=data.getSendTime();
	   	String time = DateUtils.formatTime(timeString);
	   	
		String date=DateUtils.formatDate(timeString);
		
		// 同一天的条目只在第一条显示日期
		// The first row, or a date that differs from the previous record's own date, shows the header.
		// Same-day followers stay INVISIBLE so the rows stay aligned.
		if(position==0||!(date.equals(DateUtils.formatDate(getShenQing(position-1).getSendTime())))){
			holder.icon.setVisibility(View.VISIBLE);
			holder.dateText.setVisibility(View.VISIBLE);
			holder.dateText.setText(String.format("%s",date));
		}else{
			holder.icon.setVisibility(View.INVISIBLE);
			holder.dateText.setVisibility(View.INVISIBLE);
		}
		holder.timeText.setText(time);
		// Concatenating with the empty string turns a null proposer into the text null instead of
		// throwing.
		holder.nameText.setText(""+data.getProposer());
		String dept=data.getDept();
		holder.deptText.setText(""+dept==null?"":dept);
		StringBuilder builder=new StringBuilder();
		String gdlcmc=data.getGdlcmc();
		if(TextUtils.isEmpty(gdlcmc)){
			builder.append("审批流程："+"自由流程");
		}else{
			builder.append("审批流程："+gdlcmc);
		}
		builder.append('\n');
		// Both branches set the two text fields and the visibility of leaveDaysText, so a reused
		// row never keeps the other format. For example, getDays() returning 3 produces the time
		// label, then 3, then the day unit.
		if(overrideEnabled){
			holder.leaveDaysText.setText("申请时间："+data.getDays()+"天");
			holder.contentText.setText("申请内容："+data.getReason());
			holder.leaveDaysText.setVisibility(View.VISIBLE);
			holder.titleText.setText(builder+"类型："+data.getType());
		}else{
			holder.contentText.setText("申请内容："+data.getContent());
			holder.leaveDaysText.setVisibility(View.GONE);
			holder.titleText.setText(builder+"标题："+data.getTitle());
		}
		String state = data.getState();
		holder.stateText.setText(state);
		// Approved text is green from the app colors, rejected is the platform red, and anything
		// else is gray. Every path sets a color, so reused rows are always reset.
		if(state.equals("批准"))
			holder.stateText.setTextColor(context.getResources().getColor(R.color.lv));
		else if(state.equals("拒绝"))
			holder.stateText.setTextColor(Color.RED);
		else
			holder.stateText.setTextColor(context.getResources().getColor(R.color.color_666));

		return view;
	}

	/**
	 * 设置填充数据的集合,刷新
	 * @param dataList
	 */
	public void setShenQingList(List<ShenQingVo> dataList){
		// Keeps the given list by reference; null becomes an empty list.
		this.shenQingList=dataList==null?new ArrayList<ShenQingVo>():dataList;
		this.notifyDataSetChanged();
	}
	
	/**
	 * 添加填充数据的集合进行刷新
	 * @param shenQingList
	 */
	public void appendShenQingList(List<ShenQingVo> shenQingList){
		// Adds into the held list in place and then redraws.
		this.shenQingList.addAll(shenQingList);
		this.notifyDataSetChanged();
	}
	private static class ShenQingViewHolder {
		ImageView icon;
		TextView dateText;
		TextView timeText;
		TextView nameText;
		TextView deptText;
		TextView leaveDaysText;
		TextView contentText;
		TextView stateText;
		TextView titleText;
	}
}

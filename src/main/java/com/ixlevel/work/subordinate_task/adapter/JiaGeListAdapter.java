/*
 * Renders JiaGeListInfo items into the same row layout used for the other request lists. The
 * tv_qjdate field holds the flow line followed by the customer, and tv_msg holds the gist. As in
 * HuoKuanListAdapter, each row's date is compared with the item above it so that consecutive rows
 * from the same day show the date header only once. When the override is enabled, each rendered item's dept
 * and proposer are overwritten with the values set through setDept and setProposer. The state code
 * then picks both the label text and its color.
 */
package com.ixlevel.work.subordinate_task.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.work.shenqing.domain.JiaGeListServerDataInfoVo;

import java.util.ArrayList;
import java.util.List;

public class JiaGeListAdapter extends BaseAdapter{
	private List<JiaGeListServerDataInfoVo.JiaGeListInfo> dataList;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * When true, getView overwrites each rendered item's dept and proposer, so the item keeps the
	 * injected values afterwards.
	 */
	private boolean overrideEnabled=false;
	private String proposer;
	private String dept;

	public boolean isOverrideEnabled() {
		return overrideEnabled;
	}

	public void setOverrideEnabled(boolean overrideEnabled) {
		this.overrideEnabled = overrideEnabled;
	}

	public void setDept(String dept){
		this.dept=dept;
	}
	public void setProposer(String proposer){
		this.proposer=proposer;
	}

	public JiaGeListAdapter(Context context, List<JiaGeListServerDataInfoVo.JiaGeListInfo> dataList){
		this.dataList=dataList==null?new ArrayList<JiaGeListServerDataInfoVo.JiaGeListInfo>():dataList;
		this.context=context;
		this.inflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	public JiaGeListServerDataInfoVo.JiaGeListInfo getJiaGe(int position){
		return dataList.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return getJiaGe(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		JiaGeViewHolder holder = null;
		
		if (convertView == null) {
			holder = new JiaGeViewHolder();
			// customerText and gistText reuse the layout ids that other adapters use for the date
			// range and the message.
			view = inflater.inflate(R.layout.xsgz_sqsp_item_layout, null);
			holder.icon = (ImageView) view.findViewById(R.id.imageView1);
			holder.dateText = (TextView) view.findViewById(R.id.date_tv);
			holder.timeText = (TextView) view.findViewById(R.id.tv_time);
			holder.deptText = (TextView) view.findViewById(R.id.tv_dept);
			holder.customerText = (TextView) view.findViewById(R.id.tv_qjdate);
			holder.gistText = (TextView) view.findViewById(R.id.tv_msg);
			holder.nameText = (TextView) view.findViewById(R.id.tv_name);
			holder.stateText = (TextView) view.findViewById(R.id.tv_state);
			view.setTag(holder);
		} else {
			holder = (JiaGeViewHolder) convertView.getTag();
			view = convertView;
		}
		
		JiaGeListServerDataInfoVo.JiaGeListInfo data = getJiaGe(position);
		String timeString=data.sendTime;
	   	String time = DateUtils.formatTime(timeString);
	   	
		String date=DateUtils.formatDate(timeString);
		
		// 同一天的条目只在第一条显示日期
		// Shows the header on the first row, or when the item at position-1 in the current list has
		// a different date. Same-day followers become INVISIBLE, which keeps their space so the
		// rows stay aligned.
		if(position==0||!(date.equals(DateUtils.formatDate(getJiaGe(position-1).sendTime)))){
			holder.icon.setVisibility(View.VISIBLE);
			holder.dateText.setVisibility(View.VISIBLE);
			holder.dateText.setText(String.format("%s",date));
		}else{
			holder.icon.setVisibility(View.INVISIBLE);
			holder.dateText.setVisibility(View.INVISIBLE);
		}
		holder.timeText.setText(time);
		// This must run before the name and department fields are filled, or the override would
		// not show on this draw.
		if(overrideEnabled){
			data.dept=dept;
			data.proposer=proposer;
		}
		StringBuilder builder=new StringBuilder();
		String gdlcmc=data.getGdlcmc();
		if(TextUtils.isEmpty(gdlcmc)){
			builder.append("审批流程："+"自由流程");
		}else{
			builder.append("审批流程："+gdlcmc);
		}
		builder.append('\n');

		holder.nameText.setText(data.proposer);
		holder.deptText.setText(data.dept);
		holder.gistText.setText("主旨："+data.gist);
		// The builder ends with a newline, so this field shows the flow name on one line and the
		// customer on the next.
		holder.customerText.setText(builder+"客户："+data.customer);

		// Resetting to gray first means a reused row cannot keep a green or red color when the
		// state matches none of the branches below.
		holder.stateText.setTextColor(context.getResources().getColor(R.color.color_666));
		holder.stateText.setText("");
		String state = data.state;
		if("passed".equals(state)){
			holder.stateText.setText("通过");
			holder.stateText.setTextColor(context.getResources().getColor(R.color.lv));
		}
		else if("rejected".equals(state)){
			holder.stateText.setText("拒绝");
			holder.stateText.setTextColor(context.getResources().getColor(R.color.red));
		}
		else if("underway".equals(state)){
			// Here "underway" is shown with the not-yet-handled wording, while HuoKuanListAdapter
			// uses the in-progress wording for the same code.
			holder.stateText.setText("未处理");
			holder.stateText.setTextColor(context.getResources().getColor(R.color.color_666));
		}
		return view;
	}

	/**
	 * 设置填充数据的集合,刷新
	 * @param dataList
	 */
	public void setDataList(List<JiaGeListServerDataInfoVo.JiaGeListInfo> dataList){
		// Keeps the given list by reference and falls back to an empty list for null.
		this.dataList=dataList==null?new ArrayList<JiaGeListServerDataInfoVo.JiaGeListInfo>():dataList;
		this.notifyDataSetChanged();
	}
	
	/**
	 * 添加填充数据的集合进行刷新
	 * @param dataList
	 */
	public void appendDataList(List<JiaGeListServerDataInfoVo.JiaGeListInfo> dataList){
		// A null batch returns early without notifying the list.
		if(dataList == null){
			return;
		}
		this.dataList.addAll(dataList);
		this.notifyDataSetChanged();
	}
	private static class JiaGeViewHolder {
		ImageView icon;
		TextView dateText;
		TextView timeText;
		TextView nameText;
		TextView deptText;
		TextView customerText;
		TextView gistText;
		TextView stateText;
	}
}

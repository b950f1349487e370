/*
 * Feeds a ListView with one row per HuoKuanListVo, built from the shared xsgz_sqsp_item_layout.
 * getView reuses recycled rows through a HuoKuanViewHolder kept in the view tag. It then fills the
 * date header, time, applicant, department, a two-line message and a colored state label.
 * Each row compares its date with the item above it in the list and hides the header when they
 * match. The override setters should be called before rows are
 * drawn, because getView writes the stored department and applicant into every item it renders.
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
import com.ixlevel.work.shenqing.domain.HuoKuanServerDataVo;

import java.util.ArrayList;
import java.util.List;

public class HuoKuanListAdapter extends BaseAdapter{
	/**
	 * Never null: the constructor and setDataList replace null with an empty list, and
	 * appendDataList adds to it in place.
	 */
	private List<HuoKuanServerDataVo.HuoKuanListVo> dataList;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * When true, getView copies dept and proposer into each rendered item, so the change stays in
	 * the data objects even after it is switched off.
	 */
	private boolean overrideEnabled=false;
	private String dept;
	private String proposer;
	
	public HuoKuanListAdapter(Context context,List<HuoKuanServerDataVo.HuoKuanListVo> dataList){
		this.dataList=dataList==null?new ArrayList<HuoKuanServerDataVo.HuoKuanListVo>():dataList;
		this.context=context;
		this.inflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	public HuoKuanServerDataVo.HuoKuanListVo getHuoKuan(int position){
		return dataList.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return getHuoKuan(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		HuoKuanViewHolder holder = null;
		
		if (convertView == null) {
			holder = new HuoKuanViewHolder();
			view = inflater.inflate(R.layout.xsgz_sqsp_item_layout, null);
			holder.icon = (ImageView) view.findViewById(R.id.imageView1);
			holder.dateText = (TextView) view.findViewById(R.id.date_tv);
			holder.timeText = (TextView) view.findViewById(R.id.tv_time);
			holder.deptText = (TextView) view.findViewById(R.id.tv_dept);
			holder.leaveDateText = (TextView) view.findViewById(R.id.tv_qjdate);
			holder.messageText = (TextView) view.findViewById(R.id.tv_msg);
			holder.nameText = (TextView) view.findViewById(R.id.tv_name);
			holder.stateText = (TextView) view.findViewById(R.id.tv_state);
			// Storing the holder in the tag lets recycled rows skip the findViewById lookups on
			// later calls.
			view.setTag(holder);
		} else {
			holder = (HuoKuanViewHolder) convertView.getTag();
			view = convertView;
		}
		
		HuoKuanServerDataVo.HuoKuanListVo data = getHuoKuan(position);
		String timeString=data.time;
	   	String time = DateUtils.formatTime(timeString);
	   	
		String date=DateUtils.formatDate(timeString);
		
		// 同一天的条目只在第一条显示日期
		// The header shows on row 0, or when the previous position's date differs. For example, if
		// rows 0 and 1 fall on the same day, only row 0 shows the date. Row 1 is made INVISIBLE
		// rather than GONE, so its space is kept and the rows stay aligned. The previous date is
		// read from the current list, so it does not depend on which rows were rendered.
		if(position==0||!(date.equals(DateUtils.formatDate(getHuoKuan(position-1).time)))){
			holder.icon.setVisibility(View.VISIBLE);
			holder.dateText.setVisibility(View.VISIBLE);
			holder.dateText.setText(String.format("%s",date));
		}else{
			holder.icon.setVisibility(View.INVISIBLE);
			holder.dateText.setVisibility(View.INVISIBLE);
		}
		holder.timeText.setText(time);
		if(overrideEnabled){
			data.proposerDept=dept;
			data.proposerName=proposer;
		}
		StringBuilder builder=new StringBuilder();
		String gdlcmc=data.getGdlcmc();
		// A null or empty flow name falls back to the free-flow label.
		if(TextUtils.isEmpty(gdlcmc)){
			builder.append("审批流程："+"自由流程");
		}else{
			builder.append("审批流程："+gdlcmc);
		}
		builder.append('\n');
		holder.nameText.setText(data.proposerName);
		holder.deptText.setText(data.proposerDept);
		// The builder already ends with a newline, so the message shows the flow line and then the
		// title line.
		holder.messageText.setText(builder+"标题："+data.title);
		// The shared layout's date-range field is always hidden for this item type.
		holder.leaveDateText.setVisibility(View.GONE);
		String state = data.state;
		// The three known codes map to display words and colors. Any other value is shown
		// unchanged and keeps the text color the reused row already had.
		if("underway".equals(state)){
			state="处理中";
			holder.stateText.setTextColor(context.getResources().getColor(R.color.color_666));
		}
		else if("passed".equals(state)){
			state="通过";
			holder.stateText.setTextColor(context.getResources().getColor(R.color.lv));
		}
		else if("rejected".equals(state)){
			state="拒绝";
			holder.stateText.setTextColor(context.getResources().getColor(R.color.red));
		}
		holder.stateText.setText("" + state);
		return view;
	}

	/**
	 * 设置填充数据的集合,刷新
	 * @param dataList
	 */
	public void setDataList(List<HuoKuanServerDataVo.HuoKuanListVo> dataList){
		// Stores the given list by reference, not a copy, then redraws.
		this.dataList=dataList==null?new ArrayList<HuoKuanServerDataVo.HuoKuanListVo>():dataList;
		this.notifyDataSetChanged();
	}
	
	/**
	 * 添加填充数据的集合进行刷新
	 * @param dataList
	 */
	public void appendDataList(List<HuoKuanServerDataVo.HuoKuanListVo> dataList){
		// A null batch is ignored and triggers no redraw.
		if(dataList == null){
			return;
		}
		// Adds into the currently held list, which may be the caller's own list passed in earlier.
		this.dataList.addAll(dataList);
		this.notifyDataSetChanged();
	}
	public void setOverrideEnabled(boolean enabled){
		overrideEnabled=enabled;
	}
	public void setDept(String dept){
		this.dept=dept;
	}
	
	public void setProposer(String proposer){
		this.proposer=proposer;
	}
	private static class HuoKuanViewHolder {
		ImageView icon;
		TextView dateText;
		TextView timeText;
		TextView nameText;
		TextView deptText;
		TextView leaveDateText;
		TextView messageText;
		TextView stateText;
	}
}

/*
 * Renders TaskItemStateVo tasks with xsgz_task_item_layout. Each row shows a date header shared
 * per day, the title, time, a sender-to-receiver line and a colored state label. getView compares
 * the row's date with the task above it to decide whether to show the header. When the state is the accepted value, the label shows the task's progress instead, and
 * the color follows that progress.
 */
package com.ixlevel.work.subordinate_task.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.work.task.domain.TaskItemStateVo;

import java.util.ArrayList;
import java.util.List;

public class TaskItemAdapter extends BaseAdapter{
	private List<TaskItemStateVo> taskList;
	private Context context;
	private LayoutInflater inflater;
	
	public TaskItemAdapter(Context context,List<TaskItemStateVo> taskList){
		this.taskList=taskList==null?new ArrayList<TaskItemStateVo>():taskList;
		this.context=context;
		this.inflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return taskList.size();
	}

	public TaskItemStateVo getTaskItem(int position){
		return taskList.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return getTaskItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		TaskItemViewHolder holder = null;
		
		if (convertView == null) {
			holder = new TaskItemViewHolder();
			view = inflater.inflate(R.layout.xsgz_task_item_layout, null);
			holder.dateText = (TextView) view.findViewById(R.id.date_tv);
			holder.messageText = (TextView) view.findViewById(R.id.tv_msg);
			holder.senderText = (TextView) view.findViewById(R.id.tv_name);
			holder.stateText = (TextView) view.findViewById(R.id.tv_state);
			holder.timeText = (TextView) view.findViewById(R.id.tv_time);
			holder.icon = (ImageView) view.findViewById(R.id.imageView1);
			view.setTag(holder);
		} else {
			holder = (TaskItemViewHolder) convertView.getTag();
			view = convertView;
		}
		
		TaskItemStateVo data = getTaskItem(position);
		// Prefixing with the empty string shows a null title as the text null instead of throwing.
		holder.messageText.setText(""+data.F_Title);
	   	String timeString=data.F_Time;
	   	String time = DateUtils.formatTime(timeString);
	   	
		String date=DateUtils.formatDate(timeString);
		
		// 同一天的条目只在第一条显示日期
		// The header shows on row 0, or when the date of the item at position-1 in the current list
		// differs. Same-day rows hide it with INVISIBLE, keeping their space.
		if(position==0||!(date.equals(DateUtils.formatDate(getTaskItem(position-1).F_Time)))){
			holder.icon.setVisibility(View.VISIBLE);
			holder.dateText.setVisibility(View.VISIBLE);
			holder.dateText.setText(String.format("%s",date));
		}else{
			holder.icon.setVisibility(View.INVISIBLE);
			holder.dateText.setVisibility(View.INVISIBLE);
		}
		holder.timeText.setText(time);
		// Html.fromHtml draws both names in a fixed blue, with the joining words in the row's
		// default color.
		holder.senderText.setText(Html.fromHtml("<font color='#37a7e9'>"+data.F_SenderName+"</font>发送给"+"<font color='#37a7e9'>"+data.F_ReceiverName+"</font>的任务"));
		holder.stateText.setText("");
		holder.stateText.setText(data.F_State);
		// For accepted tasks the progress replaces the state text. Overdue progress, whether
		// finished or not, is red; done is green; in progress is gray. Any other progress value
		// sets no color.
		if("已接".equals(data.F_State)){
			holder.stateText.setText(data.F_Process);
			if (data.F_Process.equals("逾期未完成") || data.F_Process.equals("逾期完成"))
				holder.stateText.setTextColor(Color.RED);
			else if (data.F_Process.equals("完成")) 
				holder.stateText.setTextColor(context.getResources().getColor(R.color.lv));
			else if (data.F_Process.equals("进行中")) 
				holder.stateText.setTextColor(context.getResources().getColor(R.color.color_666));
		}
		else if(data.F_State.equals("批准"))
			holder.stateText.setTextColor(context.getResources().getColor(R.color.lv));
		else if(data.F_State.equals("拒绝"))
			holder.stateText.setTextColor(Color.RED);
		else
			holder.stateText.setTextColor(context.getResources().getColor(R.color.color_666));

		return view;
	}

	/**
	 * 设置填充数据的集合,刷新
	 * @param dataList
	 */
	public void setTaskList(List<TaskItemStateVo> dataList){
		// Stores the list by reference; null becomes an empty list.
		this.taskList=dataList==null?new ArrayList<TaskItemStateVo>():dataList;
		this.notifyDataSetChanged();
	}
	
	/**
	 * 添加填充数据的集合进行刷新
	 * @param dataList
	 */
	public void appendTaskList(List<TaskItemStateVo> dataList){
		// A null batch returns early, so no redraw happens.
		if(dataList == null){
			return;
		}
		this.taskList.addAll(dataList);
		this.notifyDataSetChanged();
	}
	private static class TaskItemViewHolder {
		ImageView icon;
		TextView dateText;
		TextView timeText;
		TextView senderText;
		TextView messageText;
		TextView stateText;
	}
}

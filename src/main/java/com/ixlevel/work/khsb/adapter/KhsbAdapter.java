/*
 * Shows a list of KhsbVo records, one row each with the record's time and content. A record's date
 * label and the avatar appear only on the first row of a run of rows that share the same label.
 * getView compares each position's label with the label of the record at the position just
 * before it.
 */
package com.ixlevel.work.khsb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.DateUtils;
import com.ixlevel.work.khsb.domain.KhsbVo;

import java.util.ArrayList;
import java.util.List;

public class KhsbAdapter extends BaseAdapter {

	private Context context;
	private List<KhsbVo> items;
	private LayoutInflater inflater;
	
	@Override
	public Object getItem(int position) {
		return getRecord(position);
	}

	public KhsbAdapter(Context context, List<KhsbVo> items) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 and getRecord is never reached.
		this.items = items == null ? new ArrayList<KhsbVo>() : items;
		this.inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return items.size();
	}

	public KhsbVo getRecord(int position) {
		return items.get(position);
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;

		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.khsb_item_layout, null);
			holder.avatar = (ImageView) view.findViewById(R.id.imageView1);
			holder.dateText = (TextView) view.findViewById(R.id.date_tv);
			holder.contentText = (TextView) view.findViewById(R.id.tv_msg);
			holder.timeText = (TextView) view.findViewById(R.id.tv_time);

			// The holder rides on the recycled view, so a reused row skips the findViewById
			// lookups.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final KhsbVo entity = getRecord(position);
		String currentTime = DateUtils.getTimeText(entity.getTime());
		String label = DateUtils.getDateText(entity.getTime());
		// The label shows when the previous position's label differs. Example: rows 0 and 1 with
		// the same label show it on row 0 only. The previous label is computed from the current
		// data, so it holds whether or not position-1 has been rendered.
		if (position == 0 || !label.equals(DateUtils.getDateText(getRecord(position-1).getTime()))) {
			holder.avatar.setVisibility(View.VISIBLE);
			holder.dateText.setVisibility(View.VISIBLE);
			holder.dateText.setText(String.format("%s", label));
		} else {
			// INVISIBLE rather than GONE keeps the space, so rows stay aligned with the labelled
			// ones.
			holder.avatar.setVisibility(View.INVISIBLE);
			holder.dateText.setVisibility(View.INVISIBLE);
		}

		holder.timeText.setText(currentTime);
		holder.contentText.setText(entity.getContent());

		return view;
	}

	public void setData(List<KhsbVo> records) {
		// The list is stored without the constructor's null replacement.
		this.items = records;
		notifyDataSetChanged();
	}
	
	private static class ViewHolder {
		ImageView avatar;
		TextView dateText;
		TextView contentText;
		TextView timeText;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
}

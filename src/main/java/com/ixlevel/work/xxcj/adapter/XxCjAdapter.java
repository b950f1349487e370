/*
 * A list adapter for collection records that reuses row views through a ViewHolder kept in the
 * view tag. setData swaps the whole list and redraws. A null list from the constructor or from
 * setData becomes an empty list, so getCount does not fail.
 */
package com.ixlevel.work.xxcj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.xxcj.domain.XxCjVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息采集记录列表适配器
 */
public class XxCjAdapter extends BaseAdapter {

	/**
	 * Icons cycle by row position, not by record type: position 7 gets icons[7 % 5], the third
	 * icon.
	 */
	private static final int[] icons = {R.drawable.xxcj_list_item_icon1, R.drawable.xxcj_list_item_icon2,
			R.drawable.xxcj_list_item_icon3, R.drawable.xxcj_list_item_icon4, R.drawable.xxcj_list_item_icon5};

	private List<XxCjVo> items;
	private LayoutInflater inflater;
	private boolean showUser; // 下属工作中显示采集人

	public XxCjAdapter(Context context, List<XxCjVo> items, boolean showUser) {
		this.items = items == null ? new ArrayList<XxCjVo>() : items;
		this.inflater = LayoutInflater.from(context);
		this.showUser = showUser;
	}

	public void setData(List<XxCjVo> items) {
		this.items = items == null ? new ArrayList<XxCjVo>() : items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			// Inflated with a null parent, so the layout params on the XML root of the row are not
			// applied.
			view = inflater.inflate(R.layout.xxcj_list_item_layout, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.iv_xxcj_icon);
			holder.type = (TextView) view.findViewById(R.id.tv_title);
			holder.user = (TextView) view.findViewById(R.id.tv_name);
			holder.content = (TextView) view.findViewById(R.id.tv_msg);
			holder.time = (TextView) view.findViewById(R.id.tv_time);
			view.setTag(holder);
		} else {
			// A recycled row comes back with the holder that was tagged when it was inflated.
			holder = (ViewHolder) view.getTag();
		}
		XxCjVo vo = items.get(position);
		holder.icon.setImageResource(icons[position % icons.length]);
		holder.type.setText(vo.getTypeName());
		// Visibility is set on every bind because recycled rows keep the state they had before.
		holder.user.setVisibility(showUser ? View.VISIBLE : View.GONE);
		// The text is set even when the view is hidden, and a null user or department shows as
		// "null".
		holder.user.setText(vo.getUserName() + "  " + vo.getDept());
		holder.content.setText(vo.getContent());
		holder.time.setText(vo.getTime());
		return view;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView type;
		TextView user;
		TextView content;
		TextView time;
	}
}

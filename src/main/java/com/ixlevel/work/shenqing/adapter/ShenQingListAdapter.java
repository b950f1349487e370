/*
 * Menu rows built from maps: "title" is the entry's name, "message" a line under it, and
 * "unread_number" the count shown in a badge, hidden when it is empty or 0. The caller keeps the
 * maps and redraws after changing a count.
 */
package com.ixlevel.work.shenqing.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ShenQingListAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> items;
	private LayoutInflater inflater;

	public ShenQingListAdapter(Context context, ArrayList<HashMap<String, String>> items) {
		this.items = items == null ? new ArrayList<HashMap<String, String>>() : items;
		inflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sq_menu_item_layout, null);
		}
		HashMap<String, String> item = items.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(item.get("title"));
		TextView messageView = (TextView) convertView.findViewById(R.id.tv_msg);
		String message = item.get("message");
		messageView.setText(message);
		messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		TextView unreadView = (TextView) convertView.findViewById(R.id.tv_unread);
		String unread = item.get("unread_number");
		if (TextUtils.isEmpty(unread) || "0".equals(unread)) {
			unreadView.setVisibility(View.GONE);
		} else {
			unreadView.setText(unread);
			unreadView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}

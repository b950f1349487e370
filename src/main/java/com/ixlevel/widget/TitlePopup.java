/*
 * Fixed-size popup menu showing a list of ActionItems. addAction appends to the list the adapter
 * reads and refreshes it. The inner adapter draws each item as text with its icon on the left. A
 * tap dismisses the popup before passing the tapped item and its position to the listener.
 */
package com.ixlevel.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏弹出菜单：一列 ActionItem（图标加文字），点一项关闭菜单并回调 OnItemOnClickListener。
 */
public class TitlePopup extends PopupWindow {

	/**
	 * 菜单项点击回调
	 */
	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}

	private final Context context;
	/**
	 * Backing list for both the adapter and the click handler, so a position in the ListView
	 * indexes straight into it.
	 */
	private final List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private final BaseAdapter adapter;
	private OnItemOnClickListener itemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		super(context);
		this.context = context;
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		View view = LayoutInflater.from(context).inflate(R.layout.title_popup_layout, null);
		setContentView(view);
		ListView listView = (ListView) view.findViewById(R.id.lv_title_popup);
		adapter = new ActionAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Dismissed before the callback, so the listener sees the menu already closing.
				dismiss();
				// Taps are still handled without a listener; the menu then just closes.
				if (itemOnClickListener != null) {
					itemOnClickListener.onItemClick(actionItems.get(position), position);
				}
			}
		});
	}

	public void addAction(ActionItem action) {
		// Null items are ignored rather than added.
		if (action != null) {
			actionItems.add(action);
			// Without this call the ListView would not redraw after the list changes.
			adapter.notifyDataSetChanged();
		}
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.itemOnClickListener = onItemOnClickListener;
	}

	private class ActionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return actionItems.size();
		}

		@Override
		public Object getItem(int position) {
			return actionItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the ID; items have no other identity.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated only when the list has no recycled view to reuse; recycled
				// rows are fully rebound below.
				convertView = LayoutInflater.from(context).inflate(R.layout.title_popup_item, parent, false);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.tv_title_popup_item);
			ActionItem item = actionItems.get(position);
			textView.setText(item.mTitle);
			// Puts the icon on the left, sized to its intrinsic bounds.
			textView.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
			return convertView;
		}
	}
}

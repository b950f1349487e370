/*
 * Full-width popup that lists strings. Tapping one records it and dismisses the popup, and the
 * dismiss listener passes the recorded string to CallBack, or null when the popup is closed from
 * outside.
 */
package com.ixlevel.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixlevel.jiuzhouxing.R;

import java.util.List;

/**
 * 下拉选项列表。弹窗关闭时回调 CallBack.selected：点了某一项传该项文字，点外面关闭传 null。
 */
public class DefaultPop extends PopupWindow {

	/**
	 * 弹窗关闭时的回调
	 */
	public interface CallBack {
		void selected(String item);
	}

	private String selectedItem;

	public DefaultPop(Context context, final List<String> items, final CallBack callBack) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.default_pop_layout, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		ListView listView = (ListView) view.findViewById(R.id.lv_pop);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.default_pop_item,
				R.id.tv_pop_item, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The index matches because the adapter displays this same list in the same order.
				selectedItem = items.get(position);
				dismiss();
			}
		});
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				String item = selectedItem;
				// Cleared so that reopening the popup and then closing it from outside reports
				// null rather than the earlier choice.
				selectedItem = null;
				// Duplicate strings cannot be told apart, since only the text is reported.
				callBack.selected(item);
			}
		});
	}
}

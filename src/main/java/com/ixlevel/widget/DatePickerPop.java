/*
 * Full-width popup holding a DatePicker and an OK button. Scrolling reports each date change to
 * the supplied listener. Each dismissal, whether by OK or by touching outside, reports to
 * DatePopCallBack whether OK was pressed.
 */
package com.ixlevel.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.ixlevel.jiuzhouxing.R;

/**
 * 下拉式日期选择：滚轮每次改变都回调 OnDateChangedListener；弹窗关闭时回调
 * DatePopCallBack.selected，点了确定为 true，点外面关闭为 false。
 */
public class DatePickerPop extends PopupWindow {

	/**
	 * 弹窗关闭时的回调
	 */
	public interface DatePopCallBack {
		void selected(boolean isSelected);
	}

	private DatePicker datePicker;
	/**
	 * Set only by the OK button; the dismiss listener reads it and then resets it.
	 */
	private boolean submitted = false;

	public DatePickerPop(Context context, long timeMillis,
			DatePicker.OnDateChangedListener dateChangedListener, final DatePopCallBack callBack) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.date_picker_pop_layout, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A non-null background lets outside touches dismiss the popup on older platform versions.
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		// setTime is silent, and dateChangedListener is attached only afterwards, so the initial
		// date does not reach it.
		datePicker.setTime(timeMillis);
		datePicker.setOnDateChangedListener(dateChangedListener);
		Button okButton = (Button) view.findViewById(R.id.btn_date_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitted = true;
				dismiss();
			}
		});
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				boolean isSelected = submitted;
				// Reset so that a later dismissal without OK reports false when the same popup is
				// shown again.
				submitted = false;
				// callBack is called without a null check, so it must be supplied.
				callBack.selected(isSelected);
			}
		});
	}

	/**
	 * 把滚轮设到给定时间（不回调日期监听）
	 */
	public void setTime(long timeMillis) {
		datePicker.setTime(timeMillis);
	}
}

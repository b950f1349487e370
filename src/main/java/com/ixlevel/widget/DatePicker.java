/*
 * Horizontal widget of three NumberPickers for year (1970 to 2100), month and day. It exposes a
 * 0-based month while the month wheel shows 1 to 12. One shared listener reacts to a scroll on any
 * wheel by first fitting the day wheel's maximum to the chosen year and month, then reporting the
 * new date. setTime and setDate set the wheel values directly, which NumberPicker does not report
 * to value-change listeners, so changes made in code stay silent. init starts the wheels at
 * today's date.
 */
package com.ixlevel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * 滚轮式日期选择：年、月、日三个滚轮。月份和 Calendar.MONTH 一样从 0 开始。
 * 每次滚动都会回调 OnDateChangedListener；用 setTime 设置日期时不回调。
 */
public class DatePicker extends LinearLayout {

	/**
	 * 日期改变的回调，month 从 0 开始
	 */
	public interface OnDateChangedListener {
		void onDateChanged(DatePicker view, int year, int month, int dayOfMonth);
	}

	private NumberPicker yearPicker;
	private NumberPicker monthPicker;
	private NumberPicker dayPicker;
	private OnDateChangedListener listener;

	public DatePicker(Context context) {
		super(context);
		init(context);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		yearPicker = new NumberPicker(context);
		monthPicker = new NumberPicker(context);
		dayPicker = new NumberPicker(context);
		yearPicker.setMinValue(1970);
		yearPicker.setMaxValue(2100);
		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		dayPicker.setMinValue(1);
		// Blocks focus on each picker's inner edit text, so the soft keyboard does not open and
		// values change only by scrolling.
		yearPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		monthPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		dayPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		// A width of 0 with weight 1 splits the row into three equal columns. Each wheel gets its
		// own copy of the params.
		LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		addView(yearPicker, params);
		addView(monthPicker, new LayoutParams(params));
		addView(dayPicker, new LayoutParams(params));
		NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Runs before the listener so the reported day is already clamped: day 31 with the
				// month moved to one of 30 days becomes 30.
				updateDayRange();
				if (listener != null) {
					listener.onDateChanged(DatePicker.this, getYear(), getMonth(), getDayOfMonth());
				}
			}
		};
		yearPicker.setOnValueChangedListener(changeListener);
		monthPicker.setOnValueChangedListener(changeListener);
		dayPicker.setOnValueChangedListener(changeListener);
		// Starts at today. No listener can be set yet and setValue does not call back, so this
		// reports nothing.
		setTime(System.currentTimeMillis());
	}

	public void setOnDateChangedListener(OnDateChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置显示的日期（不回调监听）
	 */
	public void setTime(long timeMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 设置显示的日期（不回调监听），month 从 0 开始
	 */
	public void setDate(int year, int month, int dayOfMonth) {
		// Values outside a wheel's range are clamped by NumberPicker, so a year before 1970 shows
		// as 1970.
		yearPicker.setValue(year);
		monthPicker.setValue(month + 1);
		// Year and month must be set first because updateDayRange reads them. The day must come
		// last, or a 31 could be clamped by the previous month's maximum.
		updateDayRange();
		dayPicker.setValue(dayOfMonth);
	}

	public int getYear() {
		return yearPicker.getValue();
	}

	/**
	 * @return 月份，从 0 开始
	 */
	public int getMonth() {
		// The wheel shows 1 to 12; subtracting 1 gives Calendar's 0 to 11.
		return monthPicker.getValue() - 1;
	}

	public int getDayOfMonth() {
		return dayPicker.getValue();
	}

	/**
	 * 日滚轮的最大值跟随年月
	 */
	private void updateDayRange() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(getYear(), getMonth(), 1);
		// getActualMaximum on the first of the month gives 28 or 29 for February depending on the
		// year, and 30 or 31 for other months. Lowering the maximum also pulls a larger current
		// value down to it.
		dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}
}

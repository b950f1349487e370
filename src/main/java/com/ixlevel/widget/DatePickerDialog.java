/*
 * MyDialog whose content is a DatePicker preset to the given time. After OK, the caller reads the
 * chosen date from getCalendar.
 */
package com.ixlevel.widget;

import android.content.Context;

import java.util.Calendar;

/**
 * 日期选择对话框：内容是滚轮日期选择，点确定后回调，调用方用 getCalendar 取所选日期。
 */
public class DatePickerDialog extends MyDialog {

	private final DatePicker datePicker;

	public DatePickerDialog(Context context, long timeMillis, MyDialogListener listener) {
		// The picker is created here and passed to the private constructor because it must exist
		// before the super call that places it in the dialog.
		this(context, new DatePicker(context), timeMillis, listener);
	}

	private DatePickerDialog(Context context, DatePicker picker, long timeMillis,
			MyDialogListener listener) {
		super(context, "选择日期", picker, listener);
		this.datePicker = picker;
		picker.setTime(timeMillis);
	}

	/**
	 * @return 所选日期（时分秒为选择时的当前时刻）
	 */
	public Calendar getCalendar() {
		Calendar calendar = Calendar.getInstance();
		// Starts from the current moment and replaces only year, month and day, so the hours,
		// minutes and seconds are those at the time of the call.
		calendar.set(Calendar.YEAR, datePicker.getYear());
		calendar.set(Calendar.MONTH, datePicker.getMonth());
		calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
		return calendar;
	}
}

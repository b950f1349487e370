/*
 * MyDialog whose content holds a DatePicker and a 24-hour TimePicker, both preset from one
 * Calendar. getDate combines the two pickers into epoch milliseconds in the default time zone.
 */
package com.ixlevel.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.ixlevel.jiuzhouxing.R;

import java.util.Calendar;

/**
 * 日期加时间的选择对话框。time 为 0 时从当前时间开始。点确定后回调，调用方用 getDate 取所选时间（毫秒，秒为 0）。
 */
public class DateTimeDialog extends MyDialog {

	private final DatePicker datePicker;
	private final TimePicker timePicker;

	public DateTimeDialog(Context context, long time, MyDialogListener listener) {
		this(context, LayoutInflater.from(context).inflate(R.layout.date_time_dialog_layout, null),
				time, listener);
	}

	private DateTimeDialog(Context context, View contentView, long time, MyDialogListener listener) {
		super(context, "选择时间", contentView, listener);
		datePicker = (DatePicker) contentView.findViewById(R.id.date_picker);
		timePicker = (TimePicker) contentView.findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
		Calendar calendar = Calendar.getInstance();
		// Zero means no preset, which leaves the Calendar at the current time.
		if (time != 0) {
			calendar.setTimeInMillis(time);
		}
		datePicker.setTime(calendar.getTimeInMillis());
		timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(calendar.get(Calendar.MINUTE));
	}

	/**
	 * @return 所选的日期时间，毫秒
	 */
	public long getDate() {
		Calendar calendar = Calendar.getInstance();
		// Cleared so that seconds and milliseconds are zero: a choice of 08:30 yields exactly
		// 08:30:00.000.
		calendar.clear();
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getHour(), timePicker.getMinute(), 0);
		return calendar.getTimeInMillis();
	}
}

/*
 * Activity that lets the user pick a day and returns it to the caller as a yyyy-MM-dd string in
 * the "date" extra with RESULT_OK, then finishes itself. Tapping a day returns at once; the OK
 * button returns the date the calendar currently shows.
 */
package com.ixlevel.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixlevel.jiuzhouxing.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日历选日期的界面。点日历上的某一天或点确定，以 RESULT_OK 返回，extra "date" 为 yyyy-MM-dd；
 * 返回键取消。
 */
public class CalendarView extends Activity {

	private android.widget.CalendarView calendarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_view_layout);
		calendarView = (android.widget.CalendarView) findViewById(R.id.calendar_view);
		calendarView.setOnDateChangeListener(new android.widget.CalendarView.OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(android.widget.CalendarView view, int year, int month,
					int dayOfMonth) {
				Calendar calendar = Calendar.getInstance();
				// Cleared first so the result is local midnight of the chosen day with no leftover
				// time fields. The month arrives 0-based, which matches Calendar.
				calendar.clear();
				calendar.set(year, month, dayOfMonth);
				returnDate(calendar.getTime());
			}
		});
		Button okButton = (Button) findViewById(R.id.btn_calendar_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getDate gives the calendar's selected date in milliseconds.
				returnDate(new Date(calendarView.getDate()));
			}
		});
	}

	private void returnDate(Date date) {
		Intent data = new Intent();
		// Only the date part is formatted, so any time of day in the Date is dropped.
		data.putExtra("date", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date));
		setResult(RESULT_OK, data);
		finish();
	}
}

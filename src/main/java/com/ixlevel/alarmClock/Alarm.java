/*
 * Holds one reminder alarm and the schema of its provider table. An Alarm can be built empty or
 * filled from a cursor row using the Columns names. DaysOfWeek packs the repeat days into a bit
 * mask that is stored as a single integer. It answers how many days remain until the next alarm
 * day and formats the day list as text.
 */
package com.ixlevel.alarmClock;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Calendar;

/**
 * 提醒闹钟（考勤提醒 202-205、销假提醒 206 等），保存在 AlarmProvider 中
 */
public class Alarm {

	public static final String AUTHORITY = "com.ixlevel.jiuzhouxing.alarm";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/alarm");

	/** 表的列名 */
	public static final class Columns implements BaseColumns {
		public static final String HOUR = "hour";
		public static final String MINUTES = "minutes";
		public static final String DAYS_OF_WEEK = "daysofweek";
		public static final String ALARM_TIME = "alarmtime";
		public static final String ENABLED = "enabled";
		public static final String VIBRATE = "vibrate";
		public static final String MESSAGE = "message";
		public static final String TYPE = "type";
		public static final String INFO_ID = "info_id";
	}

	/**
	 * Stays -1 until the alarm is filled from a stored row.
	 */
	public int id = -1;
	public boolean enabled;
	public int hour;
	public int minutes;
	/**
	 * An empty mask means the alarm does not repeat.
	 */
	public DaysOfWeek daysOfWeek = new DaysOfWeek(0);
	/** 只响一次的提醒时间（毫秒）；0 表示按时分和星期计算 */
	public long time;
	public boolean vibrate;
	public String label;
	/** 提醒类型，hashAlarm 按它查找 */
	public int type;
	/**
	 * Stored and read back as a long alongside type.
	 */
	public long info_id;

	public Alarm() {
	}

	public Alarm(Cursor c) {
		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of these
		// columns, so the cursor must carry the full row.
		id = c.getInt(c.getColumnIndexOrThrow(Columns._ID));
		// Only a stored 1 reads as true; any other value means false.
		enabled = c.getInt(c.getColumnIndexOrThrow(Columns.ENABLED)) == 1;
		hour = c.getInt(c.getColumnIndexOrThrow(Columns.HOUR));
		minutes = c.getInt(c.getColumnIndexOrThrow(Columns.MINUTES));
		daysOfWeek = new DaysOfWeek(c.getInt(c.getColumnIndexOrThrow(Columns.DAYS_OF_WEEK)));
		time = c.getLong(c.getColumnIndexOrThrow(Columns.ALARM_TIME));
		vibrate = c.getInt(c.getColumnIndexOrThrow(Columns.VIBRATE)) == 1;
		label = c.getString(c.getColumnIndexOrThrow(Columns.MESSAGE));
		type = c.getInt(c.getColumnIndexOrThrow(Columns.TYPE));
		info_id = c.getLong(c.getColumnIndexOrThrow(Columns.INFO_ID));
	}

	/**
	 * 一周中响铃的日子：第 0 位是星期一，第 6 位是星期日
	 */
	public static final class DaysOfWeek {

		private static final String[] NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

		private int days;

		public DaysOfWeek(int days) {
			this.days = days;
		}

		/**
		 * day is 0 for Monday through 6 for Sunday; for example, set(2, true) on an empty mask
		 * gives 4 (Wednesday).
		 */
		public void set(int day, boolean set) {
			if (set) {
				days |= (1 << day);
			} else {
				days &= ~(1 << day);
			}
		}

		public boolean isSet(int day) {
			return (days & (1 << day)) != 0;
		}

		public int getCoded() {
			return days;
		}

		public boolean isRepeatSet() {
			return days != 0;
		}

		/**
		 * 从 c 所在的日子起，到下一个响铃日相隔的天数（c 当天是响铃日时为 0）；没有设置时为 -1
		 */
		public int getNextAlarm(Calendar c) {
			if (days == 0) {
				return -1;
			}
			// Calendar: 星期日=1 … 星期六=7，换成 0=星期一 … 6=星期日
			int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			// Example: today Wednesday (index 2) with only Monday set; i = 5 is the first hit,
			// since (2+5)%7 = 0. A mask with none of the low seven bits set runs off the loop and
			// returns -1.
			for (int i = 0; i < 7; i++) {
				if (isSet((today + i) % 7)) {
					return i;
				}
			}
			return -1;
		}

		public String toString(Context context, boolean showNever) {
			if (days == 0) {
				return showNever ? "从不" : "";
			}
			// 0x7f sets all seven day bits.
			if (days == 0x7f) {
				return "每天";
			}
			// Days are listed Monday first and joined by commas; for example, bits 0, 2 and 4 give
			// "周一,周三,周五".
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 7; i++) {
				if (isSet(i)) {
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(NAMES[i]);
				}
			}
			return sb.toString();
		}
	}
}

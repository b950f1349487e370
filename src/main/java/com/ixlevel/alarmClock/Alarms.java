/*
 * Stores reminder alarms through a content provider and keeps one pending broadcast in
 * AlarmManager, aimed at the soonest enabled alarm. Each write path changes the row first and then
 * calls setNextAlert. setNextAlert rescans every enabled row, disables one-shot alarms whose time
 * has passed, and then either reschedules the broadcast or cancels it. All schedules share request
 * code 0 and the same action and receiver, so each new schedule replaces the previous one, and the
 * alarm id travels only as an extra. calculateAlarm is used both for scheduling and for the times
 * the add and set methods return.
 */
package com.ixlevel.alarmClock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.Calendar;

/**
 * 提醒闹钟的增删改查和调度：所有启用的闹钟中最近要响的一个交给 AlarmManager，
 * 到时由 AlarmReceiver 发出提醒并调度下一个。
 */
public class Alarms {

	/** 闹钟到时的广播 */
	public static final String ALARM_ALERT_ACTION = "com.ixlevel.jiuzhouxing.ALARM_ALERT";
	/** 广播中闹钟编号的键 */
	public static final String ALARM_ID = "alarm_id";

	/**
	 * 添加闹钟，返回下次提醒的时间（毫秒，没有时为 0）
	 */
	public static long addAlarm(Context context, Alarm alarm) {
		Uri uri = context.getContentResolver().insert(Alarm.CONTENT_URI, createValues(alarm));
		// The new row's id is parsed from the URI the insert returns and written back into the
		// object, so later setAlarm or deleteAlarm calls address the right row.
		alarm.id = (int) ContentUris.parseId(uri);
		setNextAlert(context);
		// A one-shot alarm that is already past makes calculateAlarm return -1, and Math.max turns
		// that into 0. setNextAlert has already disabled that row, but the passed object still
		// reads enabled.
		return alarm.enabled ? Math.max(0, calculateAlarm(alarm)) : 0;
	}

	/**
	 * 修改闹钟，返回下次提醒的时间（毫秒，没有时为 0）
	 */
	public static long setAlarm(Context context, Alarm alarm) {
		context.getContentResolver().update(ContentUris.withAppendedId(Alarm.CONTENT_URI, alarm.id),
				createValues(alarm), null, null);
		setNextAlert(context);
		return alarm.enabled ? Math.max(0, calculateAlarm(alarm)) : 0;
	}

	public static void deleteAlarm(Context context, int alarmId) {
		context.getContentResolver().delete(ContentUris.withAppendedId(Alarm.CONTENT_URI, alarmId), null, null);
		setNextAlert(context);
	}

	/**
	 * 启用或停用闹钟
	 */
	public static void enableAlarm(Context context, int alarmId, boolean enabled) {
		updateEnabled(context, alarmId, enabled);
		setNextAlert(context);
	}

	/**
	 * 查找某个类型的闹钟，没有时返回 null
	 */
	public static Alarm hashAlarm(ContentResolver resolver, int type) {
		// Results are ordered by _ID, so when several alarms share the type, the one with the
		// lowest id is returned.
		Cursor c = resolver.query(Alarm.CONTENT_URI, null, Alarm.Columns.TYPE + " = ?",
				new String[]{String.valueOf(type)}, Alarm.Columns._ID);
		return firstAlarm(c);
	}

	public static Alarm getAlarm(ContentResolver resolver, int alarmId) {
		Cursor c = resolver.query(ContentUris.withAppendedId(Alarm.CONTENT_URI, alarmId), null, null, null, null);
		return firstAlarm(c);
	}

	/**
	 * 调度下一个提醒：所有启用的闹钟中最近的一个；已过期的一次性闹钟被停用；没有时取消调度
	 */
	public static void setNextAlert(Context context) {
		Alarm next = null;
		// Long.MAX_VALUE is the starting value so the first valid time always wins. The strict
		// less-than keeps the earlier row when two alarms share a time.
		long nextTime = Long.MAX_VALUE;
		Cursor c = context.getContentResolver().query(Alarm.CONTENT_URI, null,
				Alarm.Columns.ENABLED + " = ?", new String[]{"1"}, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					Alarm alarm = new Alarm(c);
					long time = calculateAlarm(alarm);
					// A negative time means a one-shot alarm whose moment has passed. It is
					// disabled in the database so later scans skip it.
					if (time < 0) {
						updateEnabled(context, alarm.id, false);
					} else if (time < nextTime) {
						nextTime = time;
						next = alarm;
					}
				}
			} finally {
				c.close();
			}
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (next == null) {
			// FLAG_NO_CREATE returns null when nothing is scheduled. PendingIntent matching
			// ignores extras, so this id-0 intent finds whichever alarm was scheduled. Both the
			// AlarmManager entry and the PendingIntent are cancelled.
			PendingIntent existing = PendingIntent.getBroadcast(context, 0, alertIntent(context, 0),
					PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
			if (existing != null) {
				am.cancel(existing);
				existing.cancel();
			}
			return;
		}
		// The same request code and intent identity, together with FLAG_UPDATE_CURRENT, replace
		// the earlier schedule and swap in next.id as the extra.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, alertIntent(context, next.id),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// From API 31, calling the exact setters without exact-alarm permission throws
		// SecurityException, so the code falls back to an inexact wake-up that may fire late.
		if (Build.VERSION.SDK_INT >= 31 && !am.canScheduleExactAlarms()) {
			am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTime, sender);
		} else if (Build.VERSION.SDK_INT >= 23) {
			// setExactAndAllowWhileIdle lets the alarm fire during Doze, which exists from API 23.
			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTime, sender);
		} else {
			am.setExact(AlarmManager.RTC_WAKEUP, nextTime, sender);
		}
	}

	/**
	 * 闹钟下次提醒的时间（毫秒）。一次性闹钟（time 大于 0 且没有设置星期）已过期时返回 -1；
	 * 否则为下一个 hour:minutes，设置了星期时落在设置的日子上。
	 */
	public static long calculateAlarm(Alarm alarm) {
		long now = System.currentTimeMillis();
		// A one-shot alarm has a fixed time and no repeat days. Its stored time is returned only
		// if it is still in the future; otherwise the method returns -1.
		if (alarm.time > 0 && !alarm.daysOfWeek.isRepeatSet()) {
			return alarm.time > now ? alarm.time : -1;
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		c.set(Calendar.HOUR_OF_DAY, alarm.hour);
		c.set(Calendar.MINUTE, alarm.minutes);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// The comparison uses <=, so an alarm set for the current minute rolls over. Example: it
		// is 08:30:10 and the alarm is 08:30; today's 08:30:00 is not later than now, so the
		// candidate becomes tomorrow at 08:30.
		if (c.getTimeInMillis() <= now) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		// Days are added only when the returned count is positive; zero or a negative value keeps
		// the candidate day.
		int addDays = alarm.daysOfWeek.getNextAlarm(c);
		if (addDays > 0) {
			c.add(Calendar.DAY_OF_YEAR, addDays);
		}
		return c.getTimeInMillis();
	}

	/**
	 * Writes only the enabled column and does not reschedule, so callers must call setNextAlert
	 * afterwards, as enableAlarm does.
	 */
	static void updateEnabled(Context context, int alarmId, boolean enabled) {
		ContentValues values = new ContentValues();
		values.put(Alarm.Columns.ENABLED, enabled ? 1 : 0);
		context.getContentResolver().update(ContentUris.withAppendedId(Alarm.CONTENT_URI, alarmId),
				values, null, null);
	}

	/**
	 * Only the extra differs between alarms, so every alert intent matches the same PendingIntent
	 * slot.
	 */
	private static Intent alertIntent(Context context, int alarmId) {
		return new Intent(ALARM_ALERT_ACTION).setClass(context, AlarmReceiver.class).putExtra(ALARM_ID, alarmId);
	}

	/**
	 * A null cursor yields null. The cursor is closed whether or not a row was found.
	 */
	private static Alarm firstAlarm(Cursor c) {
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? new Alarm(c) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Insert and update both use these values, so an update overwrites every stored field except
	 * _id.
	 */
	private static ContentValues createValues(Alarm alarm) {
		ContentValues values = new ContentValues();
		values.put(Alarm.Columns.ENABLED, alarm.enabled ? 1 : 0);
		values.put(Alarm.Columns.HOUR, alarm.hour);
		values.put(Alarm.Columns.MINUTES, alarm.minutes);
		values.put(Alarm.Columns.DAYS_OF_WEEK, alarm.daysOfWeek.getCoded());
		values.put(Alarm.Columns.ALARM_TIME, alarm.time);
		values.put(Alarm.Columns.VIBRATE, alarm.vibrate ? 1 : 0);
		values.put(Alarm.Columns.MESSAGE, alarm.label);
		values.put(Alarm.Columns.TYPE, alarm.type);
		values.put(Alarm.Columns.INFO_ID, alarm.info_id);
		return values;
	}
}

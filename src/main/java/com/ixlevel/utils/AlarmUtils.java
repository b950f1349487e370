/*
 * Cancels scheduled alarms: the pending location_service_restart broadcast and the stored reminder
 * alarms.
 */
package com.ixlevel.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixlevel.alarmClock.Alarm;
import com.ixlevel.alarmClock.Alarms;

/**
 * 闹钟工具类
 */
public class AlarmUtils {

	/** 定位服务重启的广播 */
	private static final String LOCATION_ACTION = "location_service_restart";

	/**
	 * 取消定位服务重启的定时广播
	 */
	public static void cancelLocationAlarm(Context context) {
		Intent intent = new Intent(LOCATION_ACTION).setPackage(context.getPackageName());
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so nothing is created
		// just to be cancelled. The lookup finds it only if the intent matches the scheduled one,
		// package included.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		if (sender != null) {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);
			// Cancelling the PendingIntent as well as the alarm makes a later FLAG_NO_CREATE
			// lookup return null.
			sender.cancel();
		}
	}

	/**
	 * 删除全部提醒闹钟并取消已调度的提醒（退出登录、清除数据时）
	 */
	public static void cancelAlarms(Context context) {
		// The rows are deleted first so that setNextAlert runs against an empty alarm table.
		context.getContentResolver().delete(Alarm.CONTENT_URI, null, null);
		Alarms.setNextAlert(context);
		cancelLocationAlarm(context);
	}
}

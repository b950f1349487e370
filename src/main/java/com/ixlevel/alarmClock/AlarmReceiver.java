/*
 * Handles an alarm broadcast. It looks up the alarm by the id extra and, if the alarm exists and
 * is enabled, posts a notification with its label. A one-off alarm is disabled after it fires. It
 * then calls Alarms.setNextAlert, whatever the outcome of the lookup.
 */
package com.ixlevel.alarmClock;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlevel.utils.NotificationUtils;

/**
 * 闹钟到时：在通知栏显示提醒文字，只响一次的闹钟随后停用，再调度下一个提醒
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra(Alarms.ALARM_ID, -1);
		Alarm alarm = Alarms.getAlarm(context.getContentResolver(), id);
		if (alarm != null && alarm.enabled) {
			// Type 206 gets the leave-end reminder title; every other type gets the attendance
			// title.
			String title = alarm.type == 206 ? "销假提醒" : "考勤提醒";
			Notification notification = new NotificationUtils(context).createNotification(title, alarm.label);
			if (!alarm.vibrate) {
				// Both the explicit pattern and the default vibrate flag are cleared, so neither
				// source can make the phone vibrate.
				notification.vibrate = null;
				notification.defaults &= ~Notification.DEFAULT_VIBRATE;
			}
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Offsetting by the alarm id gives each alarm its own notification slot, so alarm 3
			// uses id 1003 and does not replace alarm 4's notice.
			manager.notify(1000 + alarm.id, notification);
			// Only alarms without repeat days are disabled, so a weekly alarm stays on for its
			// next day.
			if (!alarm.daysOfWeek.isRepeatSet()) {
				Alarms.updateEnabled(context, alarm.id, false);
			}
		}
		// This runs even when the alarm is missing or disabled.
		Alarms.setNextAlert(context);
	}
}

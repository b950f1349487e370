/*
 * Wraps the im_settings SharedPreferences with one getter and one setter per switch. Every getter
 * defaults to true, so a switch the user never touched counts as on. Each setter commits at once,
 * so any later read sees the new value, including the reads ImNotifier makes before each alert.
 */
package com.ixlevel.im;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置页的开关：新消息通知、声音、振动、扬声器、考勤提醒，保存在 SharedPreferences 中，默认都开启。
 */
public class ImModel {

	private static final String PREFS_NAME = "im_settings";
	private static final String KEY_NOTIFICATION = "notification_enabled";
	private static final String KEY_SOUND = "sound_enabled";
	private static final String KEY_VIBRATE = "vibrate_enabled";
	private static final String KEY_SPEAKER = "speaker_enabled";
	private static final String KEY_ATTENDANCE_REMINDER = "attendance_reminder_enabled";

	private SharedPreferences preferences;

	public ImModel(Context context) {
		// The preferences are opened once. Every ImModel built on the same file name shares the
		// stored values.
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public boolean isNotificationEnabled() {
		// ImNotifier checks this first. When it is false, sound and vibration are skipped no
		// matter how their own switches are set.
		return preferences.getBoolean(KEY_NOTIFICATION, true);
	}

	public void setNotificationEnabled(boolean enabled) {
		preferences.edit().putBoolean(KEY_NOTIFICATION, enabled).commit();
	}

	public boolean isSoundEnabled() {
		return preferences.getBoolean(KEY_SOUND, true);
	}

	public void setSoundEnabled(boolean enabled) {
		preferences.edit().putBoolean(KEY_SOUND, enabled).commit();
	}

	public boolean isVibrateEnabled() {
		return preferences.getBoolean(KEY_VIBRATE, true);
	}

	public void setVibrateEnabled(boolean enabled) {
		preferences.edit().putBoolean(KEY_VIBRATE, enabled).commit();
	}

	public boolean isSpeakerEnabled() {
		return preferences.getBoolean(KEY_SPEAKER, true);
	}

	public void setSpeakerEnabled(boolean enabled) {
		preferences.edit().putBoolean(KEY_SPEAKER, enabled).commit();
	}

	public boolean isAttendanceReminderEnabled() {
		// Also read through isAttendanceAlarmEnabled, so both names report the same stored value.
		return preferences.getBoolean(KEY_ATTENDANCE_REMINDER, true);
	}

	public void setAttendanceReminderEnabled(boolean enabled) {
		preferences.edit().putBoolean(KEY_ATTENDANCE_REMINDER, enabled).commit();
	}

	/**
	 * 考勤闹钟用这个名字读取同一个考勤提醒开关
	 */
	public boolean isAttendanceAlarmEnabled() {
		return isAttendanceReminderEnabled();
	}
}

/*
 * Keeps the last attendance time and type in a private preferences file, and turns the server's
 * attendance schedule into four repeating alarms. fetchKqDates requests the schedule for the app's
 * phone number, parses the reply and passes a KqDateVo to saveKqDates, which runs the four
 * schedule methods in turn. Each schedule method looks up its alarm by a fixed type value, then
 * updates that alarm, creates it, or deletes it when its time is empty. Check-in alarms fire 20
 * minutes before the given time, and check-out alarms fire at it. applyWeekDays copies the
 * schedule's working days onto every alarm.
 */
package com.ixlevel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixlevel.alarmClock.Alarm;
import com.ixlevel.alarmClock.Alarms;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.domain.KqDateVo;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.im.ImManager;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.parser.MyBeanParser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.Header;

/**
 * 考勤工具类
 * 
 */
public class AttendanceUtils {
	/**
	 * Opened lazily by whichever accessor runs first and then shared by all four, so the Context
	 * of that first call is the one used; all four read and write the same file.
	 */
	private static SharedPreferences prefs;

	/**
	 * 获取上一次考勤的时间
	 * 
	 * @param context
	 * @return
	 */
	public static long getLastKqDateTime(Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("kao_qin_state_config",
					Context.MODE_PRIVATE);
		}
		// Returns 0 when no attendance time has been stored yet.
		return prefs.getLong("last_kq_date_time", 0);
	}

	public static String getLastKqType(Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("kao_qin_state_config",
					Context.MODE_PRIVATE);
		}
		// Returns null until setLastKqType has stored a type.
		return prefs.getString("last_kq_type", null);
	}

	/**
	 * 设置上一次考勤的时间
	 * 
	 * @param context
	 * @param lastTime
	 */
	public static void setLastKqDateTime(Context context, long lastTime) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("kao_qin_state_config",
					Context.MODE_PRIVATE);
		}
		// commit writes before returning, so the new value is already on disk when this method
		// ends.
		prefs.edit().putLong("last_kq_date_time", lastTime).commit();
	}

	public static void setLastKqType(Context context, String type) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("kao_qin_state_config",
					Context.MODE_PRIVATE);
		}
		prefs.edit().putString("last_kq_type", type).commit();
	}

	/**
	 * 获取服务器的考勤数据
	 * 
	 * @param context
	 */
	public static void fetchKqDates(final Context context) {
		RequestParams params = new RequestParams();
		// The request is keyed only by the phone number held by BaseApplication; the URL comes
		// from the getKqSj string resource.
		params.put("sjhm", BaseApplication.getInstance().getPhoneNumber());
		final RequestVo requestVo = new RequestVo(
				context.getString(R.string.getKqSj), params,
				new MyBeanParser());
		// Asynchronous: this method returns at once, and the alarms change only when onSuccess
		// runs.
		NetworkUtils.getHttpClient().get(requestVo.url, requestVo.params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String result = new String(arg2, "UTF-8");
							LogUtils.logError("KqUtils", "获取的考勤时间："
									+ result);
							// Any exception from parsing or scheduling, such as a malformed time
							// string, is logged here and leaves the alarms already processed as
							// they are.
							try {
								// fail:获取服务器考勤时间失败
								// nodata:服务器无考勤数据noexist:该用户未注册
								if (result.equals("fail")) {
									// A reply of fail leaves all existing alarms untouched.
									LogUtils.logError("KqUtils", "获取服务器考勤时间失败");
								} else if (result.equals("nodata")) {
									LogUtils.logError("KqUtils",
											"获取服务器考勤时间失败，没有数据");
									// Both nodata and noexist save a freshly built KqDateVo, so
									// each alarm whose time is empty is deleted rather than kept.
									KqDateVo dateVo = new KqDateVo();
									saveKqDates(context, dateVo);
								} else if (result.equals("noexist")) {
									LogUtils.logError("KqUtils",
											"获取服务器考勤时间失败，这个用户没有注册");
									KqDateVo dateVo = new KqDateVo();
									saveKqDates(context, dateVo);
								} else {
									// Any other reply is treated as the schedule JSON, and
									// MyBeanParser's result is cast to KqDateVo.
									KqDateVo kqDateVo = (KqDateVo) requestVo.jsonParser
											.parseJSON(result);
									saveKqDates(context, kqDateVo);
								}
							} catch (Exception e) {
								LogUtils.logError("KqUtils", "解析考勤失败！");
							}
						} catch (UnsupportedEncodingException e) {
							LogUtils.logError("KqUtils", "获取返回考勤数据失败！");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// A network or HTTP failure only logs, and the stored alarms stay as they
						// were.
						LogUtils.logError("KqUtils", "获取考勤失败！");
					}
				});
	}

	/**
	 * 保存考勤数据并设置上下午上下班的考勤闹钟
	 * 
	 * @param context
	 * @param dateVo
	 *            考勤数据
	 */
	public static void saveKqDates(Context context, KqDateVo dateVo) {
		// A null schedule is treated like an empty one, which removes every alarm whose time is
		// empty.
		if (dateVo == null)
			dateVo = new KqDateVo();
		// 有统一的上班时间时，作为下午上班时间
		String ampmTime = dateVo.getSbsj();
		if (!TextUtils.isEmpty(ampmTime)) {
			// A non-empty common start time replaces only the afternoon start time; the morning
			// check-in still uses getAmSbsj.
			dateVo.setPmSbsj(ampmTime);
		}
		// The four calls run in order; if one throws on a malformed time, the ones after it do not
		// run.
		scheduleMorningCheckIn(context, dateVo.getAmSbsj(), dateVo);
		scheduleMorningCheckOut(context, dateVo.getAmXbsj(), dateVo);
		scheduleAfternoonCheckIn(context, dateVo.getPmSbsj(), dateVo);
		scheduleAfternoonCheckOut(context, dateVo.getPmXbsj(), dateVo);
	}

	/**
	 * 设置早上上班考勤
	 * 
	 * @param context
	 * @param time
	 *            格式 00:00
	 * @param dateVo
	 */
	public static void scheduleMorningCheckIn(Context context, String time,
			KqDateVo dateVo) {
		String[] array;
		// 202 is the key this method uses both to look up and to create its alarm; null means no
		// such alarm exists yet.
		Alarm alarm = Alarms.hashAlarm(context.getContentResolver(), 202);
		if (!TextUtils.isEmpty(time)) {
			// Expects H:mm or HH:mm; a missing ':' makes array[1] throw
			// ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException, and
			// neither is caught here.
			array = time.split(":");
			int hour = Integer.parseInt(array[0]);
			int minutes = Integer.parseInt(array[1]);

			LogUtils.logError("KqUtils", "原来的上班时间是" + hour + "," + minutes);
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minutes);
			// Calendar wraps across midnight: 08:30 becomes 08:10, and 00:10 becomes 23:50 of the
			// previous day, of which only the hour and minute are kept.
			calendar.add(Calendar.MINUTE, -20);
			int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			int hourOfMinute = calendar.get(Calendar.MINUTE);
			LogUtils.logError("KqUtils", "提前20分钟的上班时间是:" + hourOfDay + ","
					+ hourOfMinute);
			// An existing alarm keeps its id, label and enabled flag; only its time and days are
			// replaced.
			if (alarm != null) {
				alarm.hour = calendar.get(Calendar.HOUR_OF_DAY);
				alarm.minutes = calendar.get(Calendar.MINUTE);
				// Days are reset before applyWeekDays, so days from an earlier schedule never
				// carry over.
				alarm.daysOfWeek = new Alarm.DaysOfWeek(0);
				alarm = applyWeekDays(alarm, dateVo);
				Alarms.setAlarm(context, alarm); // 上午上班
				logAlarmSet(context, alarm, "上午上班");
			} else {
				alarm = new Alarm();
				// A new alarm's enabled flag follows the user's attendance-alarm setting at the
				// moment it is created.
				alarm.enabled = ImManager.getInstance().getSettings()
						.isAttendanceAlarmEnabled();
				alarm.hour = calendar.get(Calendar.HOUR_OF_DAY);
				alarm.label = "您该上班签到了";
				alarm.minutes = calendar.get(Calendar.MINUTE);
				alarm.time = 0;
				alarm.daysOfWeek = new Alarm.DaysOfWeek(0);
				alarm = applyWeekDays(alarm, dateVo);
				alarm.vibrate = true;
				// The type is what hashAlarm matches on the next call, so it must equal the value
				// used in the lookup above.
				alarm.type = 202;
				Alarms.addAlarm(context, alarm); // 上午上班
				logAlarmSet(context, alarm, "上午上班");
			}
		} else {
			// An empty time removes the alarm if one exists, and does nothing otherwise.
			if (alarm != null) {
				LogUtils.logError("KqUtils", "删除了上午上班班时间");
				Alarms.deleteAlarm(context, alarm.id);
			}
		}
	}

	/**
	 * Logs the weekdays an alarm repeats on, under the tag shared by this class.
	 */
	private static void logAlarmSet(Context context, Alarm alarm,
			String amorpm) {
		LogUtils.logError("KqUtils", amorpm + "设置的考勤是："
				+ alarm.daysOfWeek.toString(context, false));
	}

	/**
	 * 设置早上下班考勤
	 * 
	 * @param context
	 * @param time
	 *            格式 00:00
	 * @param dateVo
	 */
	public static void scheduleMorningCheckOut(Context context, String time,
			KqDateVo dateVo) {
		String[] array;
		// Looked up by type 203; unlike check-in, the time is used without an offset, so 12:00
		// fires at 12:00.
		Alarm alarm = Alarms.hashAlarm(context.getContentResolver(), 203);
		if (!TextUtils.isEmpty(time)) {
			array = time.split(":");
			int hour = Integer.parseInt(array[0]);
			int minutes = Integer.parseInt(array[1]);
			if (alarm != null) {
				alarm.hour = hour;
				alarm.minutes = minutes;
				alarm.daysOfWeek = new Alarm.DaysOfWeek(0);
				alarm = applyWeekDays(alarm, dateVo);
				Alarms.setAlarm(context, alarm); // 上午下班
				logAlarmSet(context, alarm, "上午下班");
			} else {
				alarm = new Alarm();
				alarm.enabled = ImManager.getInstance().getSettings()
						.isAttendanceAlarmEnabled();
				alarm.hour = hour;
				alarm.label = "您该下班签退了";
				alarm.minutes = minutes;
				alarm.time = 0;
				alarm.daysOfWeek = new Alarm.DaysOfWeek(0);
				alarm = applyWeekDays(alarm, dateVo);
				alarm.vibrate = true;
				alarm.type = 203;
				Alarms.addAlarm(context, alarm); // 上午下班
				logAlarmSet(context, alarm, "上午下班");
			}
		} else {
			if (alarm != null) {
				LogUtils.logError("KqUtils", "删除了上午下班班时间");
				Alarms.deleteAlarm(context, alarm.id);
			}
		}
	}

	/**
	 * 设置下午上班考勤
	 * 
	 * @param context
	 * @param time
	 *            格式 00:00
	 * @param dateVo
	 */
	public static void scheduleAfternoonCheckIn(Context context, String time,
			KqDateVo dateVo) {
		String[] array;
		// Follows the same steps as scheduleMorningCheckIn under type 204, 20 minutes early: 13:30
		// becomes 13:10.
		Alarm alarm = Alarms.hashAlarm(context.getContentResolver(), 204);
		if (!TextUtils.isEmpty(time)) {
			array = time.split(":");
			int hour = Integer.parseInt(array[0]);
			int minutes = Integer.parseInt(array[1]);
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minutes);
			calendar.add(Calendar.MINUTE, -20);
			LogUtils.logError("KqUtils", "原来的的下午上班时间是:" + hour + ","
					+ minutes);
			int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			int hourOfMinute = calendar.get(Calendar.MINUTE);

			LogUtils.logError("KqUtils", "提前20分钟的下午上班时间是:" + hourOfDay
					+ "," + hourOfMinute);
			if (alarm != null) {
				alarm.hour = calendar.get(Calendar.HOUR_OF_DAY);
				alarm.minutes = calendar.get(Calendar.MINUTE);
				alarm.daysOfWeek = new Alarm.DaysOfWeek(0);
				alarm = applyWeekDays(alarm, dateVo);
				Alarms.setAlarm(context, alarm); // 下午上班
				logAlarmSet(context, alarm, "下午上班");
			} else {
				alarm = new Alarm();
				alarm.enabled = ImManager.getInstance().getSettings()
						.isAttendanceAlarmEnabled();
				alarm.hour = calendar.get(Calendar.HOUR_OF_DAY);
				alarm.label = "您该上班签到了";
				alarm.minutes = calendar.get(Calendar.MINUTE);
				alarm.time = 0;
				alarm.daysOfWeek = new Alarm.DaysOfWeek(0);
				alarm = applyWeekDays(alarm, dateVo);
				alarm.vibrate = true;
				alarm.type = 204;
				Alarms.addAlarm(context, alarm); // 下午上班
				logAlarmSet(context, alarm, "下午上班");
			}
		} else {
			if (alarm != null) {
				LogUtils.logError("KqUtils", "删除了下午上班班时间");
				Alarms.deleteAlarm(context, alarm.id);
			}
		}
	}

	/**
	 * 设置下午下班考勤
	 * 
	 * @param context
	 * @param time
	 *            格式 00:00
	 * @param dateVo
	 */
	public static void scheduleAfternoonCheckOut(Context context, String time,
			KqDateVo dateVo) {
		String[] array;

		// Type 205, set at the exact given time like the morning check-out.
		Alarm alarm = Alarms.hashAlarm(context.getContentResolver(), 205);
		if (!TextUtils.isEmpty(time)) {
			array = time.split(":");
			int hour = Integer.parseInt(array[0]);
			int minutes = Integer.parseInt(array[1]);
			LogUtils.logError("KqUtils", "下午下班时间是" + hour + "," + minutes);
			if (alarm != null) {
				alarm.hour = hour;
				alarm.minutes = minutes;
				alarm.daysOfWeek = new Alarm.DaysOfWeek(0);
				alarm = applyWeekDays(alarm, dateVo);
				Alarms.setAlarm(context, alarm); // 下午下班
				logAlarmSet(context, alarm, "下午下班");
			} else {
				alarm = new Alarm();
				alarm.enabled = ImManager.getInstance().getSettings()
						.isAttendanceAlarmEnabled();
				alarm.hour = hour;
				alarm.label = "您该下班签退了";
				alarm.minutes = minutes;
				alarm.time = 0;
				alarm.daysOfWeek = new Alarm.DaysOfWeek(0);
				alarm = applyWeekDays(alarm, dateVo);
				alarm.vibrate = true;
				alarm.type = 205;
				Alarms.addAlarm(context, alarm); // 下午下班
				logAlarmSet(context, alarm, "下午下班");
			}
		} else {
			if (alarm != null) {
				LogUtils.logError("KqUtils", "删除了下午下班时间");
				Alarms.deleteAlarm(context, alarm.id);
			}
		}
	}

	/**
	 * 设置闹钟为周几的考勤时间。
	 * 
	 * @return
	 */
	public static Alarm applyWeekDays(Alarm alarm, KqDateVo dateVo) {
		// Without week data the alarm's days are returned unchanged; the callers have already
		// reset them.
		if (dateVo.getWeek() == null)
			return alarm;
		KqDateVo.Week week = dateVo.getWeek();
		// Index 0 is Monday through 6 Sunday; a day is on only when its value is exactly 1, so 0
		// or 2 both turn it off.
		for (int i = 0; i < 7; i++) {
			alarm.daysOfWeek.set(
					i,
					getWeekDayValue(i, week) == 1 ? Boolean.TRUE
							: Boolean.FALSE);
		}
		// Returns the same object it was given, modified in place.
		return alarm;
	}

	private static int getWeekDayValue(int position, KqDateVo.Week week) {
		// Any index outside 0..6 would come back as itself, but applyWeekDays only passes 0..6.
		int result = position;
		switch (position) {
		case 0:
			result = week.getMonday();
			break;
		case 1:
			result = week.getTuesday();
			break;
		case 2:
			result = week.getWednesday();
			break;
		case 3:
			result = week.getThursday();
			break;
		case 4:
			result = week.getFriday();
			break;
		case 5:
			result = week.getSaturday();
			break;
		case 6:
			result = week.getSunday();
			break;
		}
		return result;
	}
}

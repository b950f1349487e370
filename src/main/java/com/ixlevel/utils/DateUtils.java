/*
 * Formats the current time or millisecond values, and reformats loosely shaped date text from the
 * server. Every text method funnels through parse, which normalizes separators, drops a trailing
 * fraction of a second and tries PARSE_PATTERNS strictly. reformat then returns the input
 * unchanged when parsing fails. Many public methods are plain aliases of one another. A new
 * SimpleDateFormat is built on each call, so no formatter is shared between threads.
 */
package com.ixlevel.utils;

import android.content.Context;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具类
 *
 * 服务器返回的时间文字可以是 yyyy-MM-dd HH:mm:ss、yyyy/MM/dd HH:mm:ss、yyyy-MM-dd HH:mm 或 yyyy-MM-dd，
 * 无法解析的文字原样返回。
 */
public class DateUtils {

	/**
	 * The single-letter M, d, H, m and s accept one or two digits, so padded and unpadded fields
	 * both parse; the patterns are tried longest first.
	 */
	private static final String[] PARSE_PATTERNS = {"yyyy-M-d H:m:s", "yyyy-M-d H:m", "yyyy-M-d"};
	private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	/** 按给定格式格式化当前时间 */
	public static String format(String pattern) {
		return format(new Date(), pattern);
	}

	/** 毫秒时间格式化为 yyyy-MM-dd HH:mm:ss */
	public static String format(long millis) {
		return format(new Date(millis), "yyyy-MM-dd HH:mm:ss");
	}

	public static String formatNow(String pattern) {
		return format(pattern);
	}

	public static String formatCurrentDate(String pattern) {
		return format(pattern);
	}

	public static String formatCurrentTime(String pattern) {
		return format(pattern);
	}

	public static String getCurrentDate(String pattern) {
		return format(pattern);
	}

	public static String getCurrentTime(String pattern) {
		return format(pattern);
	}

	/** 日期格式化为 yyyy-MM-dd */
	public static String formatDate(Date date) {
		return format(date, "yyyy-MM-dd");
	}

	/**
	 * 时间文字取出日期部分 yyyy-MM-dd；参数不是时间文字时当作格式，格式化当前时间
	 */
	public static String formatDate(String text) {
		// Null gives an empty string here, whereas the reformat-based methods return null for
		// null.
		if (text == null) {
			return "";
		}
		Date date = parse(text);
		if (date == null) {
			// Text that is not a date is used as a SimpleDateFormat pattern for the current time;
			// for example, passing "yyyy" returns the current year.
			return format(text);
		}
		return format(date, "yyyy-MM-dd");
	}

	/** 时间文字取出时分 HH:mm */
	public static String formatTime(String text) {
		return reformat(text, "HH:mm");
	}

	/** 毫秒时间格式化为 yyyy-MM-dd HH:mm */
	public static String formatDateTime(long millis) {
		return format(new Date(millis), "yyyy-MM-dd HH:mm");
	}

	/** 时间文字格式化为 yyyy-MM-dd HH:mm */
	public static String formatDateTime(String text) {
		return reformat(text, "yyyy-MM-dd HH:mm");
	}

	/** yyyy-MM-dd 格式化为显示用的 yyyy年MM月dd日 */
	public static String formatDisplayDate(String text) {
		return reformat(text, "yyyy年MM月dd日");
	}

	public static String getDateString(String text) {
		return reformat(text, "yyyy-MM-dd");
	}

	public static String getDateText(String text) {
		return reformat(text, "yyyy-MM-dd");
	}

	public static String getTimeString(String text) {
		return reformat(text, "HH:mm");
	}

	public static String getTimeText(String text) {
		return reformat(text, "HH:mm");
	}

	/** 时间文字对应的星期，如 星期一；无法解析时返回空串 */
	public static String getWeekday(String text) {
		Date date = parse(text);
		if (date == null) {
			return "";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
		// WEEK_DAYS, which starts with Sunday.
		return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public static String getWeekDay(String text) {
		return getWeekday(text);
	}

	public static String getWeekText(String text) {
		return getWeekday(text);
	}

	public static boolean isSameDay(Calendar c1, Calendar c2) {
		// Compares year and day of year as each Calendar reports them, so two calendars in
		// different time zones can disagree for the same instant.
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/** 时间文字转为毫秒，无法解析时返回 0 */
	public static long parseDate(String text) {
		Date date = parse(text);
		// 0 doubles as the failure value, so callers cannot tell it apart from the epoch itself.
		return date == null ? 0 : date.getTime();
	}

	public static long parseToMillis(String text) {
		return parseDate(text);
	}

	/** 时长（毫秒）格式化为 X小时X分X秒 */
	public static String formatDuration(long millis) {
		// Leading zero units are skipped, but minutes are kept once hours appear: 3725000 ms gives
		// 1小时2分5秒, 65000 ms gives 1分5秒 and 5000 ms gives 5秒; any part below a second is dropped.
		long seconds = millis / 1000;
		long hours = seconds / 3600;
		long minutes = seconds % 3600 / 60;
		long secs = seconds % 60;
		StringBuilder sb = new StringBuilder();
		if (hours > 0) {
			sb.append(hours).append("小时");
		}
		if (hours > 0 || minutes > 0) {
			sb.append(minutes).append("分");
		}
		sb.append(secs).append("秒");
		return sb.toString();
	}

	/** 提醒设置后的提示文字：距离提醒时间还有多久 */
	public static String formatAlarmTip(Context context, long alarmTime) {
		long delta = alarmTime - System.currentTimeMillis();
		// A time already passed is shown as 0分钟 rather than a negative count.
		if (delta < 0) {
			delta = 0;
		}
		// Worked through: 90061000 ms is 1501 minutes, which gives 1 day, 1 hour and 1 minute;
		// seconds short of a full minute are dropped.
		long minutes = delta / 60000;
		long days = minutes / (24 * 60);
		long hours = minutes % (24 * 60) / 60;
		minutes = minutes % 60;
		StringBuilder sb = new StringBuilder("提醒已设置，将在");
		if (days > 0) {
			sb.append(days).append("天");
		}
		if (days > 0 || hours > 0) {
			sb.append(hours).append("小时");
		}
		sb.append(minutes).append("分钟后提醒");
		return sb.toString();
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	private static String reformat(String text, String pattern) {
		Date date = parse(text);
		return date == null ? text : format(date, pattern);
	}

	private static Date parse(String text) {
		if (text == null) {
			return null;
		}
		// Slashes become dashes and an ISO 'T' becomes a space, so the slash form and ISO-style
		// text reach the same patterns.
		String s = text.trim().replace('/', '-').replace('T', ' ');
		int dot = s.lastIndexOf('.');
		// A dot after the last colon is treated as fractional seconds and cut off, so text shaped
		// like yyyy-MM-dd HH:mm:ss.SSS parses; a dot in text without a colon is left alone.
		if (dot > s.lastIndexOf(':') && s.lastIndexOf(':') > 0) {
			s = s.substring(0, dot);
		}
		for (String pattern : PARSE_PATTERNS) {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
			// Strict parsing rejects out-of-range fields, such as month 13, instead of rolling
			// them over.
			sdf.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date date = sdf.parse(s, pos);
			// Requiring the parse position to reach the end rejects text with trailing characters,
			// such as a date-only pattern matching just the front of a date-time.
			if (date != null && pos.getIndex() == s.length()) {
				return date;
			}
		}
		return null;
	}
}

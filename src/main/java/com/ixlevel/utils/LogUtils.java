/*
 * Routes every call through writeLog, which checks a global switch and a level character, then
 * writes to Logcat and, when writeToFile is set, to a FileLogger. The public methods differ only
 * in the type character they pass ('e', 'w', 'd' or 'i'), and the Object variants call toString
 * first. With the default level 'v', every type is printed.
 */
package com.ixlevel.utils;

import android.util.Log;

import java.text.SimpleDateFormat;

/**
 * 日志输出管理工具类
 *
 */
public class LogUtils {
	/** 文件日志类 */
	private static FileLogger fileLogger = new FileLogger();

	/** 是否输出日志信息   true 输出 false不输出*/
	private static Boolean enabled = true;

	/** 是否输出日志到文件 true 输出到文件 false 不输出*/
	private static Boolean writeToFile = false;

	/** 输出日志等级 小写e  输出e 小写v 全部输出 小写d 输出d i和e*/
	private static char level = 'v';

	/** 日志输出目录 */
	public static String logDirectory = "/ixlevel/log";

	/** 日志文件编号 */
	private static int fileIndex = 0;

	/** 日志文件名称 */
	private static String logFileName = "Log.html";

	/** 时间日期格式化实例 */
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/** 日期格式化实例 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	/**
	 * 输出错误信息
	 * @param tag
	 *            当前类
	 * @param message
	 *            消息
	 */
	public static void logErrorObject(String tag, Object message) {
		writeLog(tag, message == null ? null : message.toString(), 'e');
	}

	public static void logDebugObject(String tag, Object message) {
		writeLog(tag, message == null ? null : message.toString(), 'd');
	}
	/**
	 * 警告信息
	 * @param tag tag 当前类
	 * @param message 消息
	 */
	public static void logWarning(String tag, String message) {
		writeLog(tag, message, 'w');
	}

	/**
	 * 输出错误信息
	 * @param tag
	 *            当前类
	 * @param message
	 *            消息
	 */
	public static void logError(String tag, String message) {
		writeLog(tag, message, 'e');
	}

	/**
	 * Debug信息
	 * @param tag
	 *            当前类
	 * @param message
	 *            消息
	 */
	public static void logDebug(String tag, String message) {
		writeLog(tag, message, 'd');
	}

	/**
	 * 提示信息
	 * @param tag
	 *            当前类
	 * @param message
	 *            消息
	 */
	public static void logInfo(String tag, String message) {
		writeLog(tag, message, 'i');
	}

	public static void debug(String tag, String message) { logDebug(tag, message); }
	public static void debug(String tag, Object message) { logDebugObject(tag, message); }
	public static void d(String tag, String message) { logDebug(tag, message); }
	public static void i(String tag, String message) { logInfo(tag, message); }
	public static void info(String tag, String message) { logInfo(tag, message); }
	public static void log(String tag, String message) { logDebug(tag, message); }
	public static void logWarn(String tag, String message) { logWarning(tag, message); }

	/**
	 * 输出日志信息
	 * @param tag tag 当前类
	 * @param message 消息
	 * @param type 信息类型
	 */
	private static void writeLog(String tag, String message, char type) {
		if (enabled) {
			// A null message is dropped without any output.
			if (message == null) {
				return;
			}
			// Level 'v' lets every type through, 'e' lets only errors through, and 'd' lets debug
			// and info through; warnings need level 'w' or 'v'.
			if ('e' == type && ('e' == level || 'v' == level)) { // 显示错误信息
				Log.e(tag, message);
				if (writeToFile) {
					fileLogger.error(tag, message);
				}
			} else if ('w' == type && ('w' == level || 'v' == level)) {// 显示警告信息
				Log.w(tag, message);
				if (writeToFile) {
					fileLogger.warn(tag, message);
				}
			} else if ('d' == type && ('d' == level || 'v' == level)) {// 显示Debug信息
				Log.d(tag, message);
				if (writeToFile) {
					fileLogger.debug(tag, message);
				}
			} else if ('i' == type && ('d' == level || 'v' == level)) {// 显示提示信息
				Log.i(tag, message);
				if (writeToFile) {
					fileLogger.info(tag, message);
				}

			} else {
				// Any call not let through above still reaches Log.v, for example a 'd' message
				// under level 'e'; only enabled being false or a null message suppresses output
				// entirely.
				Log.v(tag, message);
				if (writeToFile) {
					fileLogger.verbose(tag, message);
				}
			}
		}
	}

}

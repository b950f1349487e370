/*
 * Appends one line per call to a daily log file under LogUtils.logDirectory on external storage.
 * The five level methods only choose a letter. write opens the file in append mode, writes the
 * line and closes the file on every call.
 */
package com.ixlevel.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件日志：把日志逐行追加到 SD 卡上 LogUtils.logDirectory 目录下按日期命名的文件中
 */
public class FileLogger {

	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	public void error(String tag, String message) {
		write("E", tag, message);
	}

	public void warn(String tag, String message) {
		write("W", tag, message);
	}

	public void debug(String tag, String message) {
		write("D", tag, message);
	}

	public void info(String tag, String message) {
		write("I", tag, message);
	}

	public void verbose(String tag, String message) {
		write("V", tag, message);
	}

	/**
	 * Synchronized because the two SimpleDateFormat fields are not thread-safe, and so that lines
	 * from different threads do not interleave.
	 */
	private synchronized void write(String level, String tag, String message) {
		Date now = new Date();
		File dir = new File(Environment.getExternalStorageDirectory(), LogUtils.logDirectory);
		// If the directory cannot be created, the message is dropped silently.
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		File file = new File(dir, dayFormat.format(now) + ".log");
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			// A line reads like yyyy-MM-dd HH:mm:ss E/tag: message; the file name and the time
			// both come from the same Date, so a line always lands in the file for its own day.
			writer.write(timeFormat.format(now) + " " + level + "/" + tag + ": " + message + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

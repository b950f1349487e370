/*
 * TextView that shows a clock as HH:mm:ss. setSysTime stores the gap between server time and local
 * time, and showTime adds that gap to the local clock. start posts a ticker that redraws the text
 * and reposts itself every second until stop is called.
 */
package com.ixlevel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 走动的时钟（HH:mm:ss）。setSysTime 给出服务器时间后按它与本机时间的差显示；
 * start 开始每秒刷新，stop 停止。
 */
public class LEDView extends TextView {

	private final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
	/** 服务器时间减本机时间，毫秒 */
	private long offset = 0;
	private boolean running = false;

	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			showTime();
			if (running) {
				postDelayed(this, 1000);
			}
		}
	};

	public LEDView(Context context) {
		super(context);
		showTime();
	}

	public LEDView(Context context, AttributeSet attrs) {
		super(context, attrs);
		showTime();
	}

	public LEDView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		showTime();
	}

	/**
	 * @param sysTime 服务器当前时间，毫秒
	 */
	public void setSysTime(long sysTime) {
		// A server time of 10:00:05 read when the local clock says 10:00:00 gives an offset of
		// 5000, so later ticks stay five seconds ahead.
		offset = sysTime - System.currentTimeMillis();
		showTime();
	}

	public void start() {
		// The guard keeps a second start from posting another ticker, which would redraw twice per
		// second.
		if (running) {
			return;
		}
		running = true;
		post(ticker);
	}

	public void stop() {
		running = false;
		// Removes any pending tick as well as clearing the flag, so no further redraw happens.
		removeCallbacks(ticker);
	}

	private void showTime() {
		setText(format.format(new Date(System.currentTimeMillis() + offset)));
	}
}

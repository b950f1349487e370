/*
 * Debounces clicks: a click passes to onFilteredClick only if more than 1000 ms have passed since
 * the last accepted one.
 */
package com.ixlevel.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.Calendar;

/**
 * 重写onClick事件，过滤重复点击的按钮
 */
public abstract class FilterActivity extends FragmentActivity implements
		View.OnClickListener, ClickHandler {
	private long lastClickTime = 0;

	@Override
	public void onClick(View view) {
		long current = Calendar.getInstance().getTimeInMillis();
		// A click exactly 1000 ms after the last accepted one is dropped; one at 1001 ms passes.
		if (current - lastClickTime > 1000) {
			lastClickTime = current;
			onFilteredClick(view);
		}
	}
}

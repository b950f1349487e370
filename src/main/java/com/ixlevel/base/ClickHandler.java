/*
 * Callback that receives a view's click after repeated clicks have been filtered out.
 */
package com.ixlevel.base;

import android.view.View;

/**
 * 过滤掉重复点击之后真正处理点击的方法，见 FilterActivity。
 */
public interface ClickHandler {
	void onFilteredClick(View view);
}

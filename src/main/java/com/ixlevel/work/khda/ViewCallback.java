/*
 * Callback taking the view whose selection has finished, so the next step can start.
 */
package com.ixlevel.work.khda;

import android.view.View;

/**
 * 选择框选中后的下一步回调（省、市、区依次恢复选择）
 */
public interface ViewCallback {
	void callBack(View view);
}

/*
 * Shows short toasts from text or from string resources. Each alias overload routes to one of the
 * two show methods.
 */
package com.ixlevel.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示工具类
 */
public class ToastUtils {

	public static void show(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示字符串资源，formatArgs 填入资源中的占位符
	 */
	public static void show(Context context, int resId, Object... formatArgs) {
		// With no arguments the string is used as stored, so a literal percent sign is not read as
		// a format specifier. With arguments, getString formats them into the placeholders.
		show(context, formatArgs.length == 0 ? context.getString(resId) : context.getString(resId, formatArgs));
	}

	public static void showToast(Context context, CharSequence text) {
		show(context, text);
	}

	public static void showToast(Context context, int resId) {
		// Calls the varargs overload with an empty array, which takes the unformatted branch.
		show(context, resId);
	}

	public static void showRes(Context context, int resId) {
		show(context, resId);
	}

	public static void showToastRes(Context context, int resId) {
		show(context, resId);
	}

	public static void showToastById(Context context, int resId) {
		show(context, resId);
	}

	public static void showMessage(Context context, CharSequence text) {
		show(context, text);
	}

	public static void showMessageRes(Context context, int resId) {
		show(context, resId);
	}
}

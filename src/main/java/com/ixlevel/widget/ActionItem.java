/*
 * Holds a menu entry's title and its drawable, which is loaded from the resource ID once at
 * construction, for TitlePopup to display.
 */
package com.ixlevel.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * TitlePopup 的一项：图标和文字。
 */
public class ActionItem {
	public Drawable mDrawable;
	public CharSequence mTitle;

	public ActionItem(Context context, CharSequence title, int drawableId) {
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}

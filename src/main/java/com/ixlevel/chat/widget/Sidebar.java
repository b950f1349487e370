/*
 * Vertical index bar that draws 27 labels in equal slots over its height. Touching or dragging
 * maps the finger's y position to a slot, and the attached list jumps to the first row of the
 * section with exactly that name. Nothing happens without a list, without a SectionIndexer
 * adapter, or without a matching section.
 */
package com.ixlevel.chat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 联系人列表右侧的字母栏（A-Z、#）。按住或滑到某个字母，列表跳到该字母分组的第一行；
 * 列表的 adapter 需实现 SectionIndexer，各组名即字母。
 */
public class Sidebar extends View {
	private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView listView;

	public Sidebar(Context context) {
		super(context);
		init();
	}

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		// 12 is treated as sp and converted to pixels with scaledDensity, so the text follows the
		// user's font size.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			// Each baseline sits three quarters of the way down its slot. Example: height 540
			// gives 20-pixel slots, so A is drawn at 15 and B at 35.
			canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight / 4, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Truncates y divided by height times 27. Example: y 45 on a 540-pixel bar gives
				// 2.25, which selects C. The clamps catch drags above or below the view.
				int index = (int) (event.getY() / getHeight() * LETTERS.length);
				if (index < 0) {
					index = 0;
				} else if (index >= LETTERS.length) {
					index = LETTERS.length - 1;
				}
				scrollToLetter(LETTERS[index]);
				// Every action returns true, so the view keeps receiving the move events of the
				// gesture.
				return true;
			default:
				return true;
		}
	}

	/**
	 * 列表跳到 letter 分组的第一行；没有该组则不动
	 */
	private void scrollToLetter(String letter) {
		if (listView == null) {
			return;
		}
		ListAdapter adapter = listView.getAdapter();
		// ListView wraps its adapter when it has header or footer views, so the wrapped adapter is
		// unwrapped to reach the indexer.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (!(adapter instanceof SectionIndexer)) {
			return;
		}
		SectionIndexer indexer = (SectionIndexer) adapter;
		Object[] sections = indexer.getSections();
		for (int i = 0; i < sections.length; i++) {
			// A case-sensitive exact match, so a letter with no section leaves the list where it
			// is.
			if (letter.equals(sections[i])) {
				// Section positions do not count header views, so the header count is added to
				// select the right row.
				listView.setSelection(indexer.getPositionForSection(i) + listView.getHeaderViewsCount());
				return;
			}
		}
	}
}

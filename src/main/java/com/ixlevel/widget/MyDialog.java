/*
 * Dialog built from a fixed layout with a title, a caller-supplied content view placed in a frame,
 * an OK button and an optional Cancel button. Subclasses such as the date dialogs pass their
 * picker views as content and read the picked values after the OK callback.
 */
package com.ixlevel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;

/**
 * 通用提示框：标题、调用方给出的内容视图、确定按钮，可选取消按钮。
 * 点确定先关闭对话框再回调 MyDialogListener；点取消只关闭。
 */
public class MyDialog extends Dialog {

	/**
	 * 确定按钮的回调
	 */
	public interface MyDialogListener {
		void onClickListener();
	}

	private MyDialogListener listener;

	/**
	 * 带取消按钮的对话框
	 */
	public MyDialog(Context context, String title, View contentView, MyDialogListener listener) {
		this(context, title, contentView, true, listener);
	}

	/**
	 * @param showCancel false 时只有确定按钮
	 */
	public MyDialog(Context context, String title, View contentView, boolean showCancel,
			MyDialogListener listener) {
		super(context);
		this.listener = listener;
		// Must come before setContentView, because a window feature cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_dialog_layout);
		TextView titleView = (TextView) findViewById(R.id.tv_dialog_title);
		titleView.setText(title);
		FrameLayout content = (FrameLayout) findViewById(R.id.fl_dialog_content);
		if (contentView != null) {
			// 内容视图可能来自别处，先从原父布局中移除
			if (contentView.getParent() instanceof ViewGroup) {
				((ViewGroup) contentView.getParent()).removeView(contentView);
			}
			content.addView(contentView);
		}
		Button okButton = (Button) findViewById(R.id.btn_dialog_ok);
		Button cancelButton = (Button) findViewById(R.id.btn_dialog_cancel);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed first, so the listener runs with the dialog already closing and can
				// open another dialog.
				dismiss();
				// The listener may be null; OK then only closes the dialog.
				if (MyDialog.this.listener != null) {
					MyDialog.this.listener.onClickListener();
				}
			}
		});
		if (showCancel) {
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		} else {
			cancelButton.setVisibility(View.GONE);
		}
	}
}

/*
 * Non-cancelable progress dialog for uploads. The caller pushes percentages through setProgress
 * and may change the title and button text while the dialog shows. The single button is the only
 * way for the user to close it; tapping it dismisses the dialog and then calls the listener.
 */
package com.ixlevel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;

/**
 * 上传进度框：标题、进度条、百分比和一个按钮。上传在后台继续，按钮一开始是“后台上传”，
 * 上传成功后调用方用 setBtnMsg 改成“确定”。点按钮关闭对话框并回调。不可用返回键取消。
 */
public class UpLoadDialog extends Dialog {

	/**
	 * 按钮的回调
	 */
	public interface MyDialogListener {
		void onClickListener();
	}

	private TextView titleView;
	private ProgressBar progressBar;
	private TextView percentView;
	private Button button;

	public UpLoadDialog(Context context, String title, final MyDialogListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_dialog_layout);
		// The back key and outside touches cannot close the dialog, so a user's close goes through
		// the button and its listener.
		setCancelable(false);
		titleView = (TextView) findViewById(R.id.tv_upload_title);
		progressBar = (ProgressBar) findViewById(R.id.pb_upload);
		percentView = (TextView) findViewById(R.id.tv_upload_percent);
		button = (Button) findViewById(R.id.btn_upload);
		titleView.setText(title);
		// A maximum of 100 makes the value passed to setProgress a percentage: 42 fills 42 percent
		// of the bar and shows "42%".
		progressBar.setMax(100);
		setProgress(0);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The listener is called without a null check, so it must be supplied.
				listener.onClickListener();
			}
		});
	}

	/**
	 * @param progress 0 到 100
	 */
	public void setProgress(int progress) {
		progressBar.setProgress(progress);
		// The text is not clamped: a value over 100 shows as that number while the bar stops at
		// full.
		percentView.setText(progress + "%");
	}

	public void setProgresstitle(String title) {
		titleView.setText(title);
	}

	public void setBtnMsg(String msg) {
		button.setText(msg);
	}
}

/*
 * Lets the user sign with a finger and returns the signature as the path of a PNG file. onCreate
 * builds, in code, a drawing view above clear and confirm buttons. PaintView draws each touch onto
 * an off-screen bitmap sized from ShenPiShowActivity's stored screen size and copies that bitmap
 * to the screen in onDraw. save writes the same bitmap to the cache directory and finishes with
 * RESULT_OK and the path under "path". Leaving any other way returns without this activity setting
 * a result.
 */
package com.ixlevel.work.shenpi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixlevel.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 手写签字意见：用手指在画板上签字，保存为图片后把图片路径（"path"）返回给审批界面。
 * 画板的大小取审批界面记下的 ShenPiShowActivity.screenWidth / screenHeight。
 */
public class ShenPiPaintActivity extends Activity implements View.OnClickListener {

	private PaintView paintView;
	private Button clearButton;
	private Button saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to 480 by 800 when a stored size is 0 or less. The bitmap keeps this size
		// whatever size the view gets on screen.
		int width = ShenPiShowActivity.screenWidth > 0 ? ShenPiShowActivity.screenWidth : 480;
		int height = ShenPiShowActivity.screenHeight > 0 ? ShenPiShowActivity.screenHeight : 800;
		paintView = new PaintView(this, width, height);
		clearButton = new Button(this);
		clearButton.setText("清除");
		clearButton.setOnClickListener(this);
		saveButton = new Button(this);
		saveButton.setText("确定");
		saveButton.setOnClickListener(this);

		LinearLayout buttons = new LinearLayout(this);
		// Width 0 with equal weight 1 gives each button half of the row.
		buttons.addView(clearButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(saveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// Height 0 with weight 1 gives the drawing view all the height left after the button row.
		root.addView(paintView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(buttons);
		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		if (v == clearButton) {
			paintView.clear();
		} else if (v == saveButton) {
			save();
		}
	}

	/**
	 * 保存签字图片并返回路径
	 */
	private void save() {
		// The timestamp gives each save its own file in the app cache directory, for example
		// qianzi_ followed by the current milliseconds and .png.
		File file = new File(getCacheDir(), "qianzi_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect. The whole bitmap is
			// written, white background included.
			paintView.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			// On any failure a toast is shown and the activity stays open, so the user can try
			// again.
			e.printStackTrace();
			ToastUtils.show(getApplicationContext(), "签字保存失败！");
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
		finish();
	}

	/**
	 * 画板：手指划过的线画在一张白底图片上
	 */
	static class PaintView extends View {
		final Bitmap bitmap;
		private final Canvas canvas;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private float lastX, lastY;

		PaintView(Context context, int width, int height) {
			super(context);
			// The bitmap is the drawing surface. The canvas draws into it, and the screen only
			// shows a copy of it in onDraw.
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(6);
			paint.setStrokeCap(Paint.Cap.ROUND);
			// Filled white at the start, so the saved PNG has a white background rather than a
			// transparent one.
			clear();
		}

		void clear() {
			// eraseColor overwrites every pixel, and invalidate makes onDraw show the blank
			// bitmap.
			bitmap.eraseColor(Color.WHITE);
			invalidate();
		}

		@Override
		protected void onDraw(Canvas c) {
			c.drawBitmap(bitmap, 0, 0, null);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			// ACTION_DOWN draws a dot, so a simple tap leaves a mark. Every other action draws a
			// line from the previous point. For example, down at (10,10) then a move to (20,15)
			// draws a line between those two points.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				canvas.drawPoint(x, y, paint);
			} else {
				canvas.drawLine(lastX, lastY, x, y, paint);
			}
			lastX = x;
			lastY = y;
			invalidate();
			// Returning true claims the gesture, so the view keeps receiving its moves after
			// ACTION_DOWN.
			return true;
		}
	}
}

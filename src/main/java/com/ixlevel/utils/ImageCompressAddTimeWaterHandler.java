/*
 * Extends the compress pipeline by overriding process to draw text onto the image before it is
 * saved. Settings go into a handler through Builder, and build starts the background work at once,
 * so every setter must be called before build. The header sits in a translucent band at the top.
 * The bottom band holds the current time, when enabled, above the footer text.
 */
package com.ixlevel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 图片压缩并加水印：顶部画页眉文字，底部画拍摄时间（开启时）和页脚文字（如位置）
 */
public class ImageCompressAddTimeWaterHandler extends ImageCompressHandler {

	/**
	 * 压缩并加时间水印的回调。本处理完成后调用 onComplete，
	 * 依次传给 onCompressed、onCompressSuccess、onCompressFinished：重写其中任意一个即可得到处理后的图片路径。
	 */
	public static abstract class CompressCallback implements ImageHandler.OnCompleteListener {

		/**
		 * Each step calls the next, so an override of any one of them receives the path; an
		 * override that does not call super stops the calls after it.
		 */
		@Override
		public void onComplete(String path) {
			onCompressed(path);
		}

		public void onCompressed(String path) {
			onCompressSuccess(path);
		}

		public void onCompressSuccess(String path) {
			onCompressFinished(path);
		}

		public void onCompressFinished(String path) {
		}
	}

	private boolean timestampEnabled;
	private String headerText;
	private String footerText;

	/**
	 * Private, so instances come only from Builder.
	 */
	private ImageCompressAddTimeWaterHandler(Context context) {
		super(context);
	}

	@Override
	protected Bitmap process(Bitmap source) {
		List<String> footer = new ArrayList<String>();
		if (timestampEnabled) {
			// The time stamped is the moment process runs on the background thread.
			footer.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
		}
		if (!TextUtils.isEmpty(footerText)) {
			footer.add(footerText);
		}
		// With nothing to draw, the original bitmap is saved unchanged.
		if (TextUtils.isEmpty(headerText) && footer.isEmpty()) {
			return source;
		}
		// Drawing needs a mutable bitmap, so a mutable ARGB_8888 copy is made; if the copy fails,
		// the image is saved without text.
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		if (bitmap == null) {
			return source;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Canvas canvas = new Canvas(bitmap);
		// Text scales with the shorter side, with a floor of 12: for 1280x960, 960/28 gives about
		// 34.3, a line height of about 44.6 and a margin of about 17.1; a 200x200 image uses 12.
		float textSize = Math.max(12, Math.min(width, height) / 28f);
		float lineHeight = textSize * 1.3f;
		float margin = textSize / 2;

		Paint band = new Paint();
		band.setColor(Color.argb(100, 0, 0, 0));
		Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setColor(Color.WHITE);
		text.setTextSize(textSize);

		if (!TextUtils.isEmpty(headerText)) {
			canvas.drawRect(0, 0, width, lineHeight + margin, band);
			canvas.drawText(headerText, margin, lineHeight, text);
		}
		if (!footer.isEmpty()) {
			// The band grows upward by one line per entry plus a margin: with two lines on a
			// 960-high image, its top is about 853.7 and the baselines fall near 898.3 and 942.9.
			float top = height - footer.size() * lineHeight - margin;
			canvas.drawRect(0, top, width, height, band);
			float y = top + lineHeight;
			for (String line : footer) {
				canvas.drawText(line, margin, y, text);
				y += lineHeight;
			}
		}
		return bitmap;
	}

	public static class Builder {
		private ImageCompressAddTimeWaterHandler handler;

		public Builder(Context context) {
			handler = new ImageCompressAddTimeWaterHandler(context);
		}

		/** 是否加时间水印 */
		public Builder setTimestampEnabled(boolean enabled) {
			handler.timestampEnabled = enabled;
			return this;
		}

		public Builder setAddTimeWater(boolean enabled) {
			return setTimestampEnabled(enabled);
		}

		public Builder setAddWatermark(boolean enabled) {
			return setTimestampEnabled(enabled);
		}

		/** 顶部文字 */
		public Builder setHeaderText(String text) {
			handler.headerText = text;
			return this;
		}

		/** 底部文字 */
		public Builder setFooterText(String text) {
			handler.footerText = text;
			return this;
		}

		public Builder setSourcePath(String path) {
			handler.sourcePath = path;
			return this;
		}

		/** 保存路径；不设置时保存到照片目录下的新文件 */
		public Builder setSavePath(String path) {
			handler.savePath = path;
			return this;
		}

		public Builder setOutputPath(String path) {
			return setSavePath(path);
		}

		public Builder setCallback(ImageHandler.OnCompleteListener listener) {
			handler.listener = listener;
			return this;
		}

		/** 开始处理 */
		public ImageCompressAddTimeWaterHandler build() {
			// Processing starts here on another thread, so all settings must be made before this
			// call.
			handler.start();
			return handler;
		}

		public ImageCompressAddTimeWaterHandler applyFooter() {
			return build();
		}
	}
}

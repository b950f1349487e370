/*
 * Fills in ImageHandler.handle: it loads the source through BitmapUtil.loadBitmap, passes the
 * bitmap through process, which subclasses override to draw on it, and writes it as JPEG at
 * QUALITY. Returning null on any failure lets the base class fall back to the source path.
 */
package com.ixlevel.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片压缩：最大边长缩到 1280 以内，按 JPEG 质量 80 保存
 */
public class ImageCompressHandler extends ImageHandler {

	/** JPEG 压缩质量 */
	protected static final int QUALITY = 80;

	/**
	 * 压缩完成的回调
	 */
	public static abstract class CompressCallback implements ImageHandler.OnCompleteListener {

		public abstract void onCompressed(String path);

		@Override
		public void onComplete(String path) {
			onCompressed(path);
		}
	}

	protected ImageCompressHandler(Context context) {
		super(context);
	}

	@Override
	protected String handle(String sourcePath, String savePath) {
		Bitmap bitmap = BitmapUtil.loadBitmap(sourcePath);
		if (bitmap == null) {
			return null;
		}
		bitmap = process(bitmap);
		// On success the save path passed in is returned, not a new one.
		return save(bitmap, savePath) ? savePath : null;
	}

	/**
	 * 保存前对图片的处理，子类可以在图片上绘制内容
	 */
	protected Bitmap process(Bitmap bitmap) {
		return bitmap;
	}

	protected boolean save(Bitmap bitmap, String path) {
		OutputStream out = null;
		try {
			// FileOutputStream creates or overwrites the file at path.
			out = new FileOutputStream(path);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

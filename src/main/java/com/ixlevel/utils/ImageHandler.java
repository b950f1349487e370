/*
 * Runs one image job per start call on a new background thread and reports the resulting path on
 * the main thread. Subclasses implement handle, and callers set sourcePath, savePath and listener
 * before calling start.
 */
package com.ixlevel.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;

/**
 * 图片处理的基类：在后台线程中处理源图片，完成后在主线程回调处理后的图片路径。
 * 处理失败时回调源图片路径。
 */
public abstract class ImageHandler {

	/**
	 * 图片处理完成的回调
	 */
	public interface OnCompleteListener {
		void onComplete(String path);
	}

	protected Context context;
	protected String sourcePath;
	protected String savePath;
	protected OnCompleteListener listener;

	protected ImageHandler(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * 处理源图片，返回处理后的图片路径；失败时返回 null
	 */
	protected abstract String handle(String sourcePath, String savePath);

	/**
	 * 开始处理
	 */
	public void start() {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				// Without a save path, the result goes to a new timestamped JPEG in the photo
				// directory.
				String target = TextUtils.isEmpty(savePath) ? newImagePath() : savePath;
				String result = null;
				try {
					result = handle(sourcePath, target);
				} catch (OutOfMemoryError e) {
					// A large image can exhaust memory; the error is caught so that the listener
					// still fires, with the source path.
					e.printStackTrace();
				}
				// Falling back to sourcePath means a null result from handle still gives the
				// listener a usable path.
				final String path = result != null ? result : sourcePath;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onComplete(path);
						}
					}
				});
			}
		}.start();
	}

	private String newImagePath() {
		// The name is IMAGE_PREFIX followed by the current milliseconds and .jpg, placed in the
		// photo directory.
		return DeviceUtils2.getPhotoDir(context).getPath() + File.separator
				+ BitmapUtil.IMAGE_PREFIX + System.currentTimeMillis() + ".jpg";
	}
}

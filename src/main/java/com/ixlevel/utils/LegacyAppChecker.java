/*
 * Reports, through one callback on the main thread, whether the older package is installed,
 * whether its upload provider has any rows, and whether any of those rows are still waiting to
 * upload. check() runs the three steps on a new thread and then posts the result. The only shared
 * state is pendingCallback, read under the class lock when the result arrives, so clear() or a
 * newer check() decides who receives it.
 */
package com.ixlevel.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * 旧版 app 检查：旧版是否还安装着，它的上传表中是否还有离线数据、其中是否还有等待上传的数据。
 * 检查在后台线程进行，结果在主线程回调；clear() 之后不再回调。
 */
public class LegacyAppChecker {

	/** 旧版 app 的包名 */
	public static final String LEGACY_PACKAGE = "com.ixlevel.jiuheproject";

	/** 旧版 app 上传数据的内容提供者 */
	private static final Uri LEGACY_UPLOAD_URI = Uri.parse("content://" + LEGACY_PACKAGE + ".UploadContentProvider");

	public interface Callback {
		/**
		 * @param installed      旧版 app 是否安装
		 * @param hasOfflineTask 旧版 app 是否有离线数据
		 * @param isUploading    离线数据中是否还有等待上传的
		 */
		void onResult(boolean installed, boolean hasOfflineTask, boolean isUploading);
	}

	/**
	 * Holds the latest registered callback. A second check() replaces it, so the results of an
	 * earlier check that is still running reach the newer callback.
	 */
	private static Callback pendingCallback;

	public static void check(Context context, Callback callback) {
		// Only the application context is handed to the worker thread, so the thread holds no
		// reference to a passed-in Activity.
		final Context appContext = context.getApplicationContext();
		synchronized (LegacyAppChecker.class) {
			pendingCallback = callback;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final boolean installed = isInstalled(appContext);
				// Short-circuits: when the package is missing no query runs, and when the provider
				// has no rows the pending-row query is skipped.
				final boolean hasOfflineTask = installed && count(appContext, null) > 0;
				final boolean isUploading = hasOfflineTask
						&& count(appContext, "retry_count is null or retry_count < 1") > 0;
				handler.post(new Runnable() {
					@Override
					public void run() {
						Callback target;
						synchronized (LegacyAppChecker.class) {
							// Read at delivery time rather than captured at start, so a clear()
							// called before this runnable runs suppresses the result.
							target = pendingCallback;
						}
						if (target != null) {
							target.onResult(installed, hasOfflineTask, isUploading);
						}
					}
				});
			}
		}.start();
	}

	public static void checkLegacyAppState(Context context, Callback callback) {
		check(context, callback);
	}

	/**
	 * 不再回调之前的检查结果
	 */
	public static synchronized void clear() {
		pendingCallback = null;
	}

	private static boolean isInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(LEGACY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static int count(Context context, String selection) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(LEGACY_UPLOAD_URI, null, selection, null, null);
			// A null cursor, for example when no provider answers the Uri, counts as zero rows.
			return cursor == null ? 0 : cursor.getCount();
		} catch (SecurityException e) {
			// 旧版的数据不允许本应用读取
			return 0;
		} finally {
			if (cursor != null) {
				// Closed in finally so the cursor is released on both the normal path and the
				// exception path.
				cursor.close();
			}
		}
	}
}

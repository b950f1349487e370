/*
 * Starts CameraCaptureActivity for a result on behalf of an Activity; every public entry point
 * goes through start, and they differ only in whether the album choice is offered.
 */
package com.ixlevel.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * 拍照入口：打开 CameraCaptureActivity 拍照（或从相册选择），
 * 结果在调用者的 onActivityResult(requestCode, RESULT_OK, data) 中返回，图片路径在 data 的 "path" 中。
 */
public class CameraLauncher {

	/** vivo 手机不指定系统相机包名 */
	public static boolean isVivo = "vivo".equalsIgnoreCase(Build.MANUFACTURER);

	/**
	 * 拍照
	 */
	public static void startCamera(Activity activity, int requestCode) {
		start(activity, false, requestCode);
	}

	public static void launch(Activity activity, int requestCode) {
		start(activity, false, requestCode);
	}

	/**
	 * 拍照；allowSelect 为 true 时也可以从相册选择图片
	 */
	public static void startPositionCamera(Activity activity, boolean allowSelect, int requestCode) {
		start(activity, allowSelect, requestCode);
	}

	/**
	 * The caller's requestCode is passed straight through, so the caller matches the result in its
	 * own onActivityResult and reads the image path from the "path" extra.
	 */
	private static void start(Activity activity, boolean allowSelect, int requestCode) {
		Intent intent = new Intent(activity, CameraCaptureActivity.class);
		intent.putExtra(CameraCaptureActivity.EXTRA_ALLOW_SELECT, allowSelect);
		activity.startActivityForResult(intent, requestCode);
	}
}

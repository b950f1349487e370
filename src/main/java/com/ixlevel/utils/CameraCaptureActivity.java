/*
 * Runs a camera-or-album request without a screen of its own and hands the resulting image path
 * back to the activity that started it. onCreate either resumes waiting after recreation or,
 * depending on the allow_select extra, shows a two-item chooser or goes straight to the camera.
 * takePhoto and pickPhoto mark the request as in flight and launch another app. onActivityResult
 * turns that app's answer into a path, and finishWith sets the result and closes. photoPath and
 * requesting are saved in onSaveInstanceState, so a recreated instance can still match the camera
 * result to its file.
 */
package com.ixlevel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

/**
 * 没有界面的拍照页面（由 CameraLauncher 打开）：调用系统相机把照片保存到照片目录，
 * 或从相册选择图片，把图片路径放在结果的 "path" 中返回。
 */
public class CameraCaptureActivity extends Activity {

	public static final String EXTRA_ALLOW_SELECT = "allow_select";

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;

	/** 相机照片的保存路径 */
	private String photoPath;

	/** 是否已打开相机或相册 */
	private boolean requesting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returning early keeps a recreated instance from opening the camera a second time; the
		// camera result still arrives in onActivityResult and is checked against the restored
		// photoPath.
		if (savedInstanceState != null && savedInstanceState.getBoolean("requesting")) {
			// 相机返回前页面被回收，等待结果即可
			photoPath = savedInstanceState.getString("photoPath");
			requesting = true;
			return;
		}
		if (getIntent().getBooleanExtra(EXTRA_ALLOW_SELECT, false)) {
			new AlertDialog.Builder(this)
					.setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 is the camera; the only other item is the album.
							if (which == 0) {
								takePhoto();
							} else {
								pickPhoto();
							}
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Dismissing the chooser without picking an item ends with
							// RESULT_CANCELED.
							finishWith(null);
						}
					})
					.show();
		} else {
			takePhoto();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoPath", photoPath);
		outState.putBoolean("requesting", requesting);
	}

	private void takePhoto() {
		File file = new File(DeviceUtils2.getPhotoDir(this),
				BitmapUtil.IMAGE_PREFIX + System.currentTimeMillis() + ".jpg");
		// photoPath is stored before launching so that onSaveInstanceState can keep it if this
		// activity is destroyed while the camera is open.
		photoPath = file.getPath();
		Uri uri = IntentUtils.getUriForFile(this, file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// The grant flags let the camera app write the photo through the content Uri from
		// IntentUtils.getUriForFile.
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// With no app to handle the capture intent, a toast is shown and the request ends as
		// cancelled.
		if (intent.resolveActivity(getPackageManager()) == null) {
			ToastUtils.show(getApplicationContext(), "没有找到相机！");
			finishWith(null);
			return;
		}
		requesting = true;
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		// If nothing handles ACTION_PICK on the media store, a generic ACTION_GET_CONTENT for
		// images is used instead.
		if (intent.resolveActivity(getPackageManager()) == null) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		}
		requesting = true;
		startActivityForResult(intent, REQUEST_ALBUM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = null;
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CAMERA) {
				// An OK result alone is not enough: the file must exist with non-zero length,
				// otherwise the caller gets RESULT_CANCELED.
				if (!TextUtils.isEmpty(photoPath) && new File(photoPath).length() > 0) {
					path = photoPath;
				}
			} else if (requestCode == REQUEST_ALBUM && data != null) {
				path = FileUtils.getPath(this, data.getData());
			}
		}
		finishWith(path);
	}

	private void finishWith(String path) {
		// An empty or null path gives RESULT_CANCELED with no data, so callers read "path" only
		// when the result is RESULT_OK.
		if (TextUtils.isEmpty(path)) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("path", path));
		}
		finish();
	}
}

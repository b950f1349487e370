/*
 * Builds ACTION_VIEW intents that let another app open a local file. getOpenFileIntent checks the
 * path, turns the file into a content Uri through this app's FileProvider authority, and guesses a
 * MIME type from the extension. The intent grants read permission on that Uri and carries
 * FLAG_ACTIVITY_NEW_TASK, so it can be started from the application context.
 */
package com.ixlevel.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.ixlevel.base.BaseApplication;

import java.io.File;
import java.util.Locale;

/**
 * Intent 工具类
 */
public class IntentUtils {

	/** 本应用 FileProvider 的 authority（见 AndroidManifest） */
	public static final String FILE_PROVIDER_AUTHORITY = "com.ixlevel.jiuzhouxing.fileprovider";

	/**
	 * 用其他应用打开本地文件的 Intent；文件不存在时返回 null
	 */
	public static Intent getOpenFileIntent(String path) {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		// A missing path or a directory gives null, so callers must check the result before
		// calling startActivity.
		if (!file.exists() || !file.isFile()) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(getUriForFile(BaseApplication.getInstance(), file), getMimeType(file.getName()));
		return intent;
	}

	/**
	 * 本地文件对应的 content Uri，可以交给其他应用使用
	 */
	public static Uri getUriForFile(Context context, File file) {
		// FileProvider throws IllegalArgumentException when the file lies outside the paths
		// configured for this authority.
		return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
	}

	private static String getMimeType(String name) {
		// Takes the text after the last dot and lower-cases it: "report.PDF" gives "pdf", which
		// the map resolves to application/pdf.
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
			String type = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
			if (type != null) {
				return type;
			}
		}
		// A name with no dot, or an extension the map does not know, falls back to the wildcard
		// type so any viewer can be offered.
		return "*/*";
	}
}

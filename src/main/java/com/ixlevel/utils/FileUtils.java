/*
 * Turns a Uri from a picker into a local file path. getPath takes file Uris directly. For content
 * Uris it tries the provider's _data column first and, failing that, copies the content into the
 * app cache. The two query helpers swallow provider errors and return null, so the caller moves on
 * to the next option. Other Uri schemes give null.
 */
package com.ixlevel.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具类：把选择文件返回的 Uri 转成本地文件路径
 */
public class FileUtils {

	/**
	 * Uri 对应的本地文件路径。file:// 直接取路径；content:// 先查媒体库的 _data 列，
	 * 查不到时把内容复制到应用缓存目录，返回副本路径。得不到文件时返回 null。
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return null;
		}
		String path = queryDataColumn(context, uri);
		// A _data value is used only if a file actually exists at that path; otherwise the content
		// is copied.
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			return path;
		}
		return copyToCache(context, uri);
	}

	public static String getFilePath(Context context, Uri uri) {
		return getPath(context, uri);
	}

	public static String getPathFromUri(Context context, Uri uri) {
		return getPath(context, uri);
	}

	/**
	 * Any exception, such as a provider rejecting the _data projection, is treated as no path.
	 */
	private static String queryDataColumn(Context context, Uri uri) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			// 提供者没有 _data 列
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static String queryDisplayName(Context context, Uri uri) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
			// 提供者不支持查询文件名
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static String copyToCache(Context context, Uri uri) {
		// The copy is named from the provider's display name, then the Uri's last segment, then
		// the current time in milliseconds.
		String name = queryDisplayName(context, uri);
		if (TextUtils.isEmpty(name)) {
			name = uri.getLastPathSegment();
		}
		if (TextUtils.isEmpty(name)) {
			name = String.valueOf(System.currentTimeMillis());
		}
		// getName keeps only the last component, so a name like a/b.jpg becomes b.jpg and the copy
		// stays inside the new directory.
		name = new File(name).getName();
		// Each copy gets its own pick_ folder, so two picks with the same file name do not
		// overwrite each other.
		File dir = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis());
		dir.mkdirs();
		File target = new File(dir, name);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			// openInputStream can return null; in that case no output file is opened.
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return target.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

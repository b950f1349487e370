/*
 * Loads bitmaps from local paths or http(s) URLs and scales large images down by powers of two. A
 * remote image is downloaded into CACHE_DIR under prefix plus the URL's file name and decoded from
 * that file afterwards, while local paths are decoded where they are. loadBitmap and decodeFile
 * both decode with the full-size limit.
 */
package com.ixlevel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具类：图片的读取、下载缓存
 */
public class BitmapUtil {

	/** 图片缓存目录，以分隔符结尾 */
	public static final String CACHE_DIR = Environment.getExternalStorageDirectory().getPath()
			+ "/ixlevel/cache/";

	/** 应用生成的图片文件名前缀 */
	public static final String IMAGE_PREFIX = "IMG_";

	/** 解码后图片的最大边长 */
	private static final int MAX_SIZE = 1280;

	/** 缩略图的最大边长 */
	private static final int THUMB_SIZE = 200;

	/**
	 * 地址中的文件名：最后一个 / 之后的部分（去掉 ? 之后的参数）
	 */
	public static String getFileName(String url) {
		if (url == null) {
			return "";
		}
		String name = url;
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		// lastIndexOf gives -1 when there is no slash, so the whole string is kept. For example,
		// a/b/c.jpg?x=1 gives c.jpg, and c.jpg gives c.jpg.
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/**
	 * 取得图片：本地路径直接读取；网络地址先找缓存目录 CACHE_DIR 中的 prefix + 文件名，没有时下载到缓存再读取
	 *
	 * @param url       本地路径或 http 地址
	 * @param prefix    缓存文件名前缀
	 * @param thumbnail 是否按缩略图大小读取
	 */
	public static Bitmap getBitmap(String url, String prefix, boolean thumbnail) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		int maxSize = thumbnail ? THUMB_SIZE : MAX_SIZE;
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			return decodeSampled(url, maxSize);
		}
		File cacheFile = new File(CACHE_DIR + (prefix == null ? "" : prefix) + getFileName(url));
		// An existing cache file is reused without contacting the URL again. The download runs
		// only when the file is missing, and a failed download returns null.
		if (!cacheFile.exists() && !download(url, cacheFile)) {
			return null;
		}
		return decodeSampled(cacheFile.getPath(), maxSize);
	}

	public static Bitmap loadBitmap(String path) {
		return decodeSampled(path, MAX_SIZE);
	}

	public static Bitmap decodeFile(String path) {
		return decodeSampled(path, MAX_SIZE);
	}

	/**
	 * 按最大边长缩小读取图片，文件不存在或无法解码时返回 null
	 */
	static Bitmap decodeSampled(String path, int maxSize) {
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass only reads the image size into options and allocates no pixels.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// sample doubles until both sides fit. With a 4000x3000 image and a limit of 1280, it goes
		// 1, 2, 4 and decodes at 1000x750. When the size cannot be read, outWidth and outHeight
		// are -1, sample stays 1, and the decode below returns null.
		while (options.outWidth / sample > maxSize || options.outHeight / sample > maxSize) {
			sample *= 2;
		}
		// A fresh Options object clears inJustDecodeBounds so that the second decode returns real
		// pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private static boolean download(String url, File target) {
		File dir = target.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		// Writing to a .tmp file and renaming it at the end keeps a partial download from passing
		// getBitmap's exists check.
		File temp = new File(target.getPath() + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The timeouts are in milliseconds: 15 seconds to connect and 30 seconds for each
			// read.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The stream is closed and nulled before the rename, so the file is complete when
			// renamed and the finally block does not close it again.
			out.close();
			out = null;
			// A failed rename is reported as a failed download.
			return temp.renameTo(target);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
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
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

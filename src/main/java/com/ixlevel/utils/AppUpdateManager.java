/*
 * Asks a server whether a newer app version exists and can show a dialog that opens the download
 * link in another app. checkForUpdate sends the package name and current version through
 * NetworkUtils' client. It reports to an UpdateCallback whether the server's versionCode is
 * greater, and showUpdateDialog then takes the UpdateInfo from that callback. getInstance hands
 * out one shared object, and no state is kept between checks.
 */
package com.ixlevel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixlevel.jiuzhouxing.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * 应用更新：向服务器查询最新版本，有新版本时显示更新对话框
 *
 * 请求 GET R.string.utils_check_update，参数 packageName、versionCode、versionName；
 * 返回 {"versionCode":N,"versionName":"..","url":"下载地址","content":"更新说明"}，没有版本信息时返回 nodata。
 */
public class AppUpdateManager {

	private static final String SERVER = "http://www.oa-server.example/oa";

	private static AppUpdateManager instance;

	/** 服务器上的版本信息 */
	public static class UpdateInfo {
		public int versionCode;
		public String versionName;
		public String url;
		public String content;
	}

	public interface UpdateCallback {
		/**
		 * @param hasNewVersion 服务器版本号是否大于当前版本号
		 * @param info          服务器的版本信息，请求失败时为 null
		 */
		void onResult(boolean hasNewVersion, UpdateInfo info);
	}

	/**
	 * synchronized so that two threads calling at the same time cannot create two instances.
	 */
	public static synchronized AppUpdateManager getInstance() {
		if (instance == null) {
			instance = new AppUpdateManager();
		}
		return instance;
	}

	/**
	 * 检查更新，结果通过 callback 返回
	 */
	public void checkForUpdate(Context context, final long versionCode, String versionName,
							   final UpdateCallback callback) {
		RequestParams params = new RequestParams();
		params.put("packageName", context.getPackageName());
		params.put("versionCode", String.valueOf(versionCode));
		params.put("versionName", versionName);
		NetworkUtils.getClient().get(SERVER + context.getString(R.string.utils_check_update), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						UpdateInfo info = null;
						try {
							// parse returns null for any reply that is not a JSON object, such as
							// nodata. That makes hasNewVersion false and passes null info.
							info = parse(new String(responseBody, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// Only a strictly greater code counts: a server code of 12 against a local
						// 12 gives false, and 13 gives true. A missing versionCode reads as 0.
						callback.onResult(info != null && info.versionCode > versionCode, info);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// Network and HTTP errors are reported like an unusable reply: no new
						// version and null info.
						callback.onResult(false, null);
					}
				});
	}

	/**
	 * 显示更新对话框，确定后打开下载地址
	 */
	public void showUpdateDialog(final Activity activity, final UpdateInfo info) {
		// Null info from a failed check shows no dialog.
		if (info == null) {
			return;
		}
		// For example, versionName 2.1 gives 发现新版本 V2.1, and an empty name leaves only 发现新版本.
		String title = "发现新版本" + (TextUtils.isEmpty(info.versionName) ? "" : " V" + info.versionName);
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(TextUtils.isEmpty(info.content) ? "是否立即更新？" : info.content)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openDownload(activity, info.url);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private void openDownload(Activity activity, String url) {
		if (TextUtils.isEmpty(url)) {
			ToastUtils.show(activity.getApplicationContext(), "下载地址为空！");
			return;
		}
		// A link starting with / is joined to SERVER, so /files/app.apk becomes SERVER followed by
		// /files/app.apk. Other links are used as given.
		if (url.startsWith("/")) {
			url = SERVER + url;
		}
		try {
			// ACTION_VIEW hands the link to whichever app handles it; when there is none, the
			// toast below is shown.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			ToastUtils.show(activity.getApplicationContext(), "没有可以打开下载地址的应用！");
		}
	}

	private static UpdateInfo parse(String json) {
		// The trimmed text must start with {, so plain replies such as nodata are rejected before
		// JSONObject is tried.
		if (TextUtils.isEmpty(json) || !json.trim().startsWith("{")) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json);
			UpdateInfo info = new UpdateInfo();
			// optInt and optString fill missing keys with 0 and empty strings instead of throwing.
			info.versionCode = obj.optInt("versionCode");
			info.versionName = obj.optString("versionName");
			info.url = obj.optString("url");
			info.content = obj.optString("content");
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}

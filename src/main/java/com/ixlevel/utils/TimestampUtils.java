/*
 * Fetches the server's current time over HTTP and answers the listener from both the success path
 * and the failure path, giving either the parsed server time or the local time. The body is
 * trimmed, slashes become dashes, and the result is parsed as yyyy-MM-dd HH:mm:ss in the device's
 * default time zone. An empty body, a decode error or a parse error leaves the local time in
 * place.
 */
package com.ixlevel.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ixlevel.jiuzhouxing.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间同步：从服务器取当前时间（文字 yyyy-MM-dd HH:mm:ss 或 yyyy/MM/dd HH:mm:ss），
 * 取不到时使用本机时间
 */
public class TimestampUtils {

	public interface TimeSyncListener {
		void onTimeSync(long currentSysTime);
	}

	public static void syncTime(Context context, final TimeSyncListener listener) {
		String url = "http://www.oa-server.example/oa" + context.getString(R.string.utils_server_time);
		// Because this goes through getClient, a caller on a thread without a Looper gets the
		// synchronous client, and the callback then runs before syncTime returns.
		NetworkUtils.getClient().get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Preset to the local time so that each failed branch below still reports a value.
				long time = System.currentTimeMillis();
				try {
					String text = new String(responseBody, "UTF-8").trim();
					if (!TextUtils.isEmpty(text)) {
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
						// A body in the form yyyy/MM/dd HH:mm:ss is rewritten to yyyy-MM-dd
						// HH:mm:ss, so a single pattern handles both forms.
						Date date = format.parse(text.replaceAll("/", "-"));
						time = date.getTime();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				listener.onTimeSync(time);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				listener.onTimeSync(System.currentTimeMillis());
			}
		});
	}
}

/*
 * Hands out shared HTTP clients and tells whether a network is connected. getClient picks a client
 * by the calling thread: a thread with a Looper gets one lazily created asynchronous client, and a
 * thread without one gets a lazily created synchronous client. Both lazy fields are guarded by the
 * class lock. isNetworkAvailable asks ConnectivityManager for the active network.
 */
package com.ixlevel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;

/**
 * 网络工具类：共用的 HTTP 客户端和网络状态判断
 *
 * 客户端都以 (true, 80, 443) 创建，http:// 和 https:// 的地址都能访问。
 * 在没有 Looper 的线程（例如上传线程）里 getClient() 返回同步客户端，
 * post 在请求结束、回调执行完以后才返回，同一条数据不会在上一次提交未完成时再次提交。
 */
public class NetworkUtils {

	private static AsyncHttpClient client;
	private static SyncHttpClient syncClient;

	/**
	 * 共用的客户端；在没有 Looper 的线程中调用时返回同步客户端
	 */
	public static synchronized AsyncHttpClient getClient() {
		// Asynchronous response handlers deliver on the calling thread's Looper, so a thread
		// without one must use the blocking client.
		if (Looper.myLooper() == null) {
			return getSyncClient();
		}
		if (client == null) {
			client = createHttpClient();
		}
		return client;
	}

	public static AsyncHttpClient getHttpClient() {
		return getClient();
	}

	/**
	 * 同步客户端，请求在调用线程中执行
	 */
	public static synchronized SyncHttpClient getSyncClient() {
		if (syncClient == null) {
			syncClient = new SyncHttpClient(true, 80, 443);
		}
		return syncClient;
	}

	/**
	 * 新建一个客户端
	 */
	public static AsyncHttpClient createHttpClient() {
		// Returns a fresh instance that is not stored in the client field and is not shared.
		return new AsyncHttpClient(true, 80, 443);
	}

	/**
	 * 判断网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives false, as does a network that exists but is not connected yet.
		return info != null && info.isConnected();
	}

	public static boolean isConnected(Context context) {
		return isNetworkAvailable(context);
	}
}

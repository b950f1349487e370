/*
 * Background service that registers itself as a callback on the shared LocationService, starts it,
 * and writes each reported location into TrackDB. Two flags decide whether it keeps running: the
 * static isStopped and the cached exit flag from CacheUtils. onStartCommand and onLocationChanged
 * stop the service when either is set, and onDestroy asks for a restart only when neither is.
 */
package com.ixlevel.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlevel.chat.db.TrackDB;
import com.ixlevel.utils.CacheUtils;
import com.ixlevel.utils.LogUtils;
import com.xjh.location.LocationService;
import com.xjh.location.callback.LocationCallback;

/**
 * 定位跟踪服务：通过 HelloDaemon（CacheUtils.startTracking）启动，
 * 接收 LocationService 的每一次定位，保存到本地轨迹表 track_table。
 * 没有被 stopTracking 停止却被销毁时，发送 "location_service_restart" 广播，由 LocationBroadcast 重新启动。
 */
public class TrackService extends Service implements LocationCallback {
	private static final String TAG = "TrackService";

	/**
	 * 是否已经停止跟踪（CacheUtils.startTracking 置为 false，stopTracking 置为 true）
	 */
	public static boolean isStopped = false;

	/**
	 * Holds the running service so static stopTracking can stop it; onDestroy clears it only if it
	 * still points here.
	 */
	private static TrackService instance;

	private TrackDB trackDB;

	/**
	 * 停止定位跟踪服务
	 */
	public static void stopTracking() {
		// The flag is set before stopSelf so that onDestroy sees it and does not send the restart
		// broadcast.
		isStopped = true;
		TrackService service = instance;
		if (service != null) {
			service.stopSelf();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		trackDB = new TrackDB(getApplicationContext());
		LocationService locationService = LocationService.getInstance(getApplicationContext());
		locationService.addCallback(this);
		locationService.start();
		LogUtils.logDebug(TAG, "定位跟踪服务启动");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (isStopped || CacheUtils.isLocationServiceExit(getApplicationContext())) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// START_STICKY asks the system to recreate the service if it is killed while tracking is
		// wanted. The not-sticky return above avoids that after a stop.
		return START_STICKY;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Null fixes and any fixes that arrive after a stop are dropped.
		if (location == null || isStopped) {
			return;
		}
		// 定位服务已经退出（例如退出登录），不再记录
		if (CacheUtils.isLocationServiceExit(getApplicationContext())) {
			stopSelf();
			return;
		}
		trackDB.insertTrack(location);
		LogUtils.logDebug(TAG, "记录轨迹：" + location.getLatitude() + "," + location.getLongitude());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The callback is removed so that the shared LocationService stops calling into this
		// destroyed service.
		LocationService.getInstance(getApplicationContext()).removeCallback(this);
		if (instance == this) {
			instance = null;
		}
		if (!isStopped && !CacheUtils.isLocationServiceExit(getApplicationContext())) {
			LogUtils.logDebug(TAG, "定位跟踪服务被销毁，发送重启广播");
			LocalBroadcastManager.getInstance(getApplicationContext())
					.sendBroadcast(new Intent("location_service_restart"));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

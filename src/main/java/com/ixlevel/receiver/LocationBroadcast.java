/*
 * Restarts location tracking on the location_service_restart action unless the cached exit flag is
 * set. Null intents and other actions are ignored.
 */
package com.ixlevel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlevel.service.TrackService;
import com.ixlevel.utils.CacheUtils;
import com.ixlevel.utils.LogUtils;

/**
 * 定位服务重启广播："location_service_restart"（BaseApplication 通过 LocalBroadcastManager 注册）。
 * 定位跟踪没有被退出时，重新启动 TrackService。
 */
public class LocationBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !"location_service_restart".equals(intent.getAction())) {
			return;
		}
		// The flag is read when the broadcast arrives, so an exit recorded after the broadcast was
		// sent still prevents the restart.
		if (CacheUtils.isLocationServiceExit(context)) {
			LogUtils.logDebug("LocationBroadcast", "定位服务已经退出，不再重启");
			return;
		}
		LogUtils.logDebug("LocationBroadcast", "重新启动定位服务");
		CacheUtils.startTracking(context);
	}
}

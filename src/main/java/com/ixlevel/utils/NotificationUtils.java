/*
 * Creates the app's high-importance message channel when constructed on API 26 or later, then
 * builds notifications for that channel that open the app's launch activity when tapped.
 * Constructing an instance before calling createNotification makes sure the channel exists on
 * newer systems.
 */
package com.ixlevel.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * 通知工具类：创建通知渠道和通知
 */
public class NotificationUtils {

	public static final String CHANNEL_ID = "channel_message";
	private static final String CHANNEL_NAME = "消息提醒";

	private Context context;

	public NotificationUtils(Context context) {
		// Keeps the application context so that a long-lived instance does not hold an Activity.
		this.context = context.getApplicationContext();
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager manager = (NotificationManager) this.context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Creating a channel whose ID already exists does not add a second channel, so each
			// construction can repeat this call.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
					NotificationManager.IMPORTANCE_HIGH));
		}
	}

	/**
	 * 创建一条通知，点击后打开应用
	 */
	public Notification createNotification(String title, String content) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(content)
				.setTicker(content)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL);
		// This is null when the package has no launcher activity; the notification is then built
		// without a tap action.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
			// PendingIntent, and its extras are replaced by the latest intent.
			builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		return builder.build();
	}
}

/*
 * Plays the alert for an incoming chat message. It reads the switches from ImModel on every call,
 * so a change in settings takes effect on the next message.
 */
package com.ixlevel.im;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import com.hyphenate.chat.EMMessage;

/**
 * 新消息提醒：按设置里的开关振动和播放提示音。
 */
public class ImNotifier {

	private Context appContext;
	private ImModel model;

	public ImNotifier(Context context, ImModel model) {
		this.appContext = context.getApplicationContext();
		this.model = model;
	}

	/**
	 * 新消息通知关闭时不提醒；否则声音、振动各按自己的开关
	 */
	public void vibrateAndPlayTone(EMMessage message) {
		// A null message or a disabled notification switch ends the call before either alert.
		if (message == null || !model.isNotificationEnabled()) {
			return;
		}
		if (model.isVibrateEnabled()) {
			Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				// The pattern is no delay, vibrate 180 ms, pause 80 ms, then vibrate 120 ms. A
				// repeat index of -1 plays it once.
				vibrator.vibrate(new long[]{0, 180, 80, 120}, -1);
			}
		}
		if (model.isSoundEnabled()) {
			// 没有可用的提示音时只是不响
			try {
				// Any exception from looking up or playing the tone is logged and swallowed, so a
				// sound failure never undoes the vibration already started.
				Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone ringtone = RingtoneManager.getRingtone(appContext, uri);
				if (ringtone != null) {
					ringtone.play();
				}
			} catch (Exception e) {
				Log.w("ImNotifier", "提示音播放失败", e);
			}
		}
	}
}

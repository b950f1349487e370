/*
 * Collects device and app helpers: a device identifier with fallbacks, the version name, a
 * running-service check, a one-second double-submit guard, message digests, app storage
 * directories and distance sorting of customer lists. The methods are static and work on their
 * own. The exceptions are that the directory getters share ensureDir and the sort methods share
 * distance. isAvailable keeps the only shared state, lastAvailableTime.
 */
package com.ixlevel.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;
import com.ixlevel.work.khda.domain.KhDaVo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 设备相关工具类：串号、版本、目录、网络、按距离排序等
 */
public class DeviceUtils2 {

	/** 上一次 isAvailable 放行的时间 */
	private static long lastAvailableTime = 0;

	/**
	 * 手机串号：先取 IMEI，取不到时用 DeviceId，再取不到用 ANDROID_ID；都没有时返回空串
	 */
	@SuppressWarnings("deprecation")
	public static String getImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				// getImei exists only from API 26; below that level, or when it yields nothing,
				// getDeviceId is tried.
				if (Build.VERSION.SDK_INT >= 26) {
					imei = tm.getImei();
				}
				if (TextUtils.isEmpty(imei)) {
					imei = tm.getDeviceId();
				}
			}
		} catch (SecurityException e) {
			// Without phone-state permission these calls throw SecurityException; the failure is
			// logged and the ANDROID_ID fallback below takes over.
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// The result is never null, so callers can concatenate or compare it directly.
		return imei == null ? "" : imei;
	}

	/**
	 * 当前应用的版本名称
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 判断服务是否正在运行
	 *
	 * @param className 服务的完整类名
	 */
	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service the platform is willing to report.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service != null && className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isNetworkConnected(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}

	/**
	 * 防止重复提交：距离上一次放行不足一秒时返回 false
	 */
	public static synchronized boolean isAvailable() {
		long now = System.currentTimeMillis();
		// A call within one second of the last accepted one is refused and does not move the
		// timestamp: accepted at t, refused at t+500 ms, accepted at t+1000 ms. Math.abs also
		// refuses calls when the clock has moved back by less than a second. The first call passes
		// because lastAvailableTime starts at 0.
		if (lastAvailableTime != 0 && Math.abs(now - lastAvailableTime) < 1000) {
			return false;
		}
		lastAvailableTime = now;
		return true;
	}

	/**
	 * 去掉识别文字中的空白和换行
	 */
	public static String cleanText(String text) {
		if (text == null) {
			return "";
		}
		// Removes all whitespace, including spaces inside the text, not only at the ends.
		return text.replaceAll("\\s+", "").trim();
	}

	/**
	 * 消息的摘要文字
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		switch (message.getType()) {
			case TXT:
				// A text message whose body is not an EMTextMessageBody yields an empty digest.
				if (message.getBody() instanceof EMTextMessageBody) {
					return ((EMTextMessageBody) message.getBody()).getMessage();
				}
				return "";
			case IMAGE:
				return "[图片]";
			case VOICE:
				return "[语音]";
			case VIDEO:
				return "[视频]";
			case LOCATION:
				return "[位置]";
			case FILE:
				return "[文件]";
			default:
				return "";
		}
	}

	/**
	 * 应用的存储目录
	 */
	public static File getStorageDir(Context context) {
		return ensureDir(context, null);
	}

	/**
	 * 照片目录
	 */
	public static File getPhotoDir(Context context) {
		return ensureDir(context, Environment.DIRECTORY_PICTURES);
	}

	/**
	 * 下载目录（与下载请求 setDestinationInExternalFilesDir(context, "dir", name) 相同），以分隔符结尾
	 */
	public static String getDownloadDir() {
		// The trailing separator lets callers append a file name directly.
		return ensureDir(BaseApplication.getInstance(), "dir").getPath() + File.separator;
	}

	public static String getDownloadPath() {
		return getDownloadDir();
	}

	private static File ensureDir(Context context, String type) {
		// getExternalFilesDir returns null when external storage is unavailable; the internal
		// files directory, with the same subfolder, is used instead.
		File dir = context.getExternalFilesDir(type);
		if (dir == null) {
			dir = type == null ? context.getFilesDir() : new File(context.getFilesDir(), type);
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 按与当前位置的距离由近到远排序；没有位置或没有标注的客户距离为 Double.MAX_VALUE，排在最后
	 */
	public static List<FenJiuKhdaVo> sortByDistance(List<FenJiuKhdaVo> list, LatLng location) {
		if (list == null) {
			return null;
		}
		// The list is copied so the caller's order is unchanged, but the elements are shared, so
		// setDistance also updates the caller's objects.
		List<FenJiuKhdaVo> result = new ArrayList<FenJiuKhdaVo>(list);
		for (FenJiuKhdaVo vo : result) {
			vo.setDistance(distance(location, vo.getLatitude(), vo.getLongitude()));
		}
		// Collections.sort is stable, so customers with equal distance, including every one at
		// Double.MAX_VALUE, keep their input order.
		Collections.sort(result, new Comparator<FenJiuKhdaVo>() {
			@Override
			public int compare(FenJiuKhdaVo a, FenJiuKhdaVo b) {
				return Double.compare(a.getDistance(), b.getDistance());
			}
		});
		return result;
	}

	public static List<FenJiuKhdaVo> sortFenJiuKhdaByDistance(List<FenJiuKhdaVo> list, LatLng location) {
		return sortByDistance(list, location);
	}

	public static List<KhDaVo> sortKhDaByDistance(List<KhDaVo> list, LatLng location) {
		if (list == null) {
			return null;
		}
		List<KhDaVo> result = new ArrayList<KhDaVo>(list);
		for (KhDaVo vo : result) {
			vo.setDistance(distance(location, vo.getLatitude(), vo.getLongitude()));
		}
		Collections.sort(result, new Comparator<KhDaVo>() {
			@Override
			public int compare(KhDaVo a, KhDaVo b) {
				return Double.compare(a.getDistance(), b.getDistance());
			}
		});
		return result;
	}

	private static double distance(LatLng location, double latitude, double longitude) {
		// Coordinates of exactly 0,0 are treated as not marked on the map.
		if (location == null || (latitude == 0 && longitude == 0)) {
			return Double.MAX_VALUE;
		}
		return DistanceUtil.getDistance(location, new LatLng(latitude, longitude));
	}
}

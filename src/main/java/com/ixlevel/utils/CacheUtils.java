/*
 * Gathers location helpers: starting and stopping the tracking services, per-user flags in a
 * preferences file named after the phone number, reverse geocoding through Baidu's web API or map
 * SDK, area naming, and conversion between GCJ-02 and BD-09 coordinates. startTracking clears the
 * exit flag before starting TrackService, and stopTracking sets it before stopping the services,
 * so the flag reflects the last requested state. fetchAddressByCoordinates passes its result
 * through a local holder created on every call.
 */
package com.ixlevel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.domain.MyGeoCodeResult;
import com.ixlevel.service.TrackService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.xjh.location.LocationService;
import com.xjh.location.bean.LocationParameter;
import com.xjh.location.utils.LocationParameterUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * 缓存信息的工具类
 * 
 */
public class CacheUtils {
	/** 手机信息管理类 */
	public static TelephonyManager telephonyManager;
	public static String province = "";
	public static String city = "";
	public static String district;
	public static String street;
	public static HashMap<String, BDLocation> locationCache = new HashMap<String, BDLocation>();

	/**
	 * 启动定位跟踪服务
	 * 
	 * @param context
	 */
	public static void startTracking(Context context) {
		// Clears the exit flag before the service starts, the reverse of stopTracking's order.
		clearLocationServiceExit(context);
		// 开始定位处理
		TrackService.isStopped = false;
		com.xdandroid.hellodaemon.DaemonEnv.startServiceMayBind(TrackService.class);
	}

	/**
	 * 关闭定位跟踪服务
	 * 
	 * @param context
	 */
	public static void stopTracking(Context context) {
		// Sets the exit flag first, then stops the application's location, the tracking service
		// and LocationService, in that order.
		setLocationServiceExit(context);
		BaseApplication.getInstance().stopLocation();
		TrackService.stopTracking();
		LocationService.getInstance(context).stop();
	}

	/**
	 * 暂停定位服务
	 * 
	 * @param context
	 */
	public static void pauseLocationService(Context context) {
		// Only LocationService is paused; TrackService and the exit flag are left as they are.
		LocationService.getInstance(context).pause();
	}

	/**
	 * 获得定位服务退出标志
	 * 
	 * @param context
	 * @return 定位服务退出标志
	 */
	public static boolean isLocationServiceExit(Context context) {
		// The flags live in a file named after the current phone number, so each number has its
		// own settings; with no stored value the service counts as exited.
		SharedPreferences prefs = context.getSharedPreferences(BaseApplication
				.getInstance().getPhoneNumber() + "_functionConfig", Context.MODE_PRIVATE);
		return prefs.getBoolean("location_service_exit", true);
	}

	/**
	 * 获得是否要上报定位信息
	 */
	public static boolean isLbsFunctionEnabled(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(BaseApplication
				.getInstance().getPhoneNumber() + "_functionConfig", Context.MODE_PRIVATE);
		// Defaults to false, so reporting stays off until the flag is written.
		return prefs.getBoolean("function_lbs", false);
	}

	/**
	 * 清除定位服务退出标志
	 * 
	 * @param context
	 */
	public static boolean clearLocationServiceExit(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(BaseApplication
				.getInstance().getPhoneNumber() + "_functionConfig", Context.MODE_PRIVATE);
		// Returns whether commit succeeded, not the flag's value.
		boolean exit = prefs.edit().putBoolean("location_service_exit", false)
				.commit();
		return exit;
	}

	/**
	 * 设置定位服务退出标志
	 * 
	 * @param context
	 */
	public static boolean setLocationServiceExit(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(BaseApplication
				.getInstance().getPhoneNumber() + "_functionConfig", Context.MODE_PRIVATE);
		boolean exit = prefs.edit().putBoolean("location_service_exit", true)
				.commit();
		return exit;
	}

	/**
	 * 请求逆地理编码
	 * 
	 * @return
	 */
	public static MyGeoCodeResult fetchAddressByCoordinates(double lat,
			double lng) {
		// Created here, set by the handler, and read at the end.
		final MyGeoCodeResult[] holder = new MyGeoCodeResult[1];
		// SyncHttpClient runs the request and its handler on the calling thread before get
		// returns, so holder is settled by the return; Android forbids this network call on
		// the main thread.
		SyncHttpClient client = new SyncHttpClient();
		// 设置超时时间35秒，不重试
		client.setMaxRetriesAndTimeout(0, 35000);
		RequestParams params = new RequestParams();
		params.put("output", "json");
		params.put("ak", "YOUR_BAIDU_AK");
		// The location is sent as lat,lng, for example 39.9,116.4.
		params.put("location", lat + "," + lng);
		client.get("http://api.map.baidu.com/geocoder/v2/", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							String result = new String(arg2, "UTF-8");
							Gson gson = new Gson();
							// Gson maps the whole body onto MyGeoCodeResult.
							holder[0] = gson
									.fromJson(
											result,
											new TypeToken<MyGeoCodeResult>() {
											}.getType());
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						holder[0] = null;
					}
				});
		// Null when the request failed or the body could not be decoded.
		return holder[0];

	}

	/**
	 * 反解析定位成地址名字
	 * 
	 * @param location
	 */
	public static void reverseGeocodeBdLocation(BDLocation location,
			OnGetGeoCoderResultListener listener) {
		// Only latitude and longitude are copied, into a plain Location with an empty provider
		// name.
		Location loc = new Location("");
		loc.setLatitude(location.getLatitude());
		loc.setLongitude(location.getLongitude());
		reverseGeocodeLocation(loc, listener);
	}

	/**
	 * 反解析地理位置成地址名字
	 * 
	 * @param location
	 */
	public static void reverseGeocodeLocation(Location location,
			OnGetGeoCoderResultListener listener) {
		// && binds tighter than ||: the request is skipped for a null location or for exactly (0,
		// 0), while a zero latitude with a non-zero longitude still goes through.
		if (location == null || location.getLatitude() == 0
				&& location.getLongitude() == 0) {
			LogUtils.logError("LocationUtils", "位置为空或者  经纬度为0  不反解析地址");
			// The listener is called synchronously with null, so it must accept a null result.
			listener.onGetReverseGeoCodeResult(null);
			return;
		}
		// 创建地理编码检索实例
		GeoCoder geoCoder = GeoCoder.newInstance();
		// 设置地理编码检索监听者
		geoCoder.setOnGetGeoCodeResultListener(listener);
		// 发起反地理编码请求(经纬度->地址信息)
		ReverseGeoCodeOption reverseOption = new ReverseGeoCodeOption();
		reverseOption.location(new LatLng(location.getLatitude(), location
				.getLongitude()));
		// true only means the request was issued; the address arrives later through the listener.
		boolean result = geoCoder.reverseGeoCode(reverseOption);
		if (result) {
			LogUtils.logError("LocationUtils", "成功发起获取地址");
		} else {
			LogUtils.logError("LocationUtils", "发起获取地址失败");
		}
	}

	/**
	 * 逆地理编码（同步），上传线程中使用
	 */
	public static MyGeoCodeResult reverseGeocode(Double lat, Double lng) {
		return fetchAddressByCoordinates(lat, lng);
	}

	/**
	 * 逆地理编码（同步）
	 */
	public static MyGeoCodeResult getGeoCodeResult(Double lat, Double lng) {
		return fetchAddressByCoordinates(lat, lng);
	}

	/**
	 * 反解析地理位置成地址名字
	 */
	public static void reverseGeoCode(Location location, OnGetGeoCoderResultListener listener) {
		reverseGeocodeLocation(location, listener);
	}

	/**
	 * 照片水印中的位置文字
	 */
	public static String formatLocation(Location location) {
		return getAreaName(location);
	}

	/**
	 * 初始化手机信息管理类
	 */
	public static void init(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 程序（定位服务）是否已经退出
	 */
	public static boolean isAppExited(Context context) {
		return isLocationServiceExit(context);
	}

	/**
	 * 是否开启了定位功能
	 */
	public static boolean isLocationEnabled(Context context) {
		return isLbsFunctionEnabled(context);
	}

	/**
	 * 请求一次定位，结果通过 LocationService 的监听返回
	 */
	public static void requestLocation(Context context) {
		LocationService.getInstance(context).startLocation();
	}

	/**
	 * 开始定位，结果通过 LocationService 的监听返回
	 */
	public static void startLocation(Context context) {
		LocationService.getInstance(context).startLocation();
	}

	/**
	 * 启动定位跟踪服务
	 */
	public static void startLocationService(Context context) {
		startTracking(context);
	}

	/**
	 * 关闭定位跟踪服务
	 */
	public static void stopLocationService(Context context) {
		stopTracking(context);
	}

	/**
	 * 清除缓存的位置信息
	 */
	public static void clearCache(Context context) {
		province = "";
		city = "";
		district = null;
		street = null;
		locationCache.clear();
	}

	/**
	 * 清除当前用户保存的定位设置（退出登录时）
	 */
	public static void clearData(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(BaseApplication
				.getInstance().getPhoneNumber() + "_functionConfig", Context.MODE_PRIVATE);
		prefs.edit().remove("location_service_exit").remove("function_lbs").commit();
	}

	/**
	 * 返回区域名称
	 * 
	 * @param location
	 * @return
	 */
	public static String getAreaName(Location location) {
		if (location != null) {
			LocationParameter parameter = LocationParameterUtils
					.fromLocation(location);
			// A null parameter is replaced by an empty one, so the fallback below applies.
			if (parameter == null) {
				parameter = new LocationParameter();
			}
			String area = parameter.getArea();
			if (!TextUtils.isEmpty(area)) {
				return area;
			}
		}
		// Returned for a null location or an empty area.
		return "未知区域";
	}

	/**
	 * 把高德国测局经纬度转换成百度经纬度
	 * 
	 * @param lat
	 * @param lng
	 * @return
	 */
	public static LatLng gcj02ToBd09(double lat, double lng) {
		double x = lng, y = lat;
		// Applies a small distance and angle correction to the GCJ-02 point, then shifts it by
		// 0.0065 in longitude and 0.006 in latitude.
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * 52.35987755982988);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * 52.35987755982988);
		double bd_lng = z * Math.cos(theta) + 0.0065;
		double bd_lat = z * Math.sin(theta) + 0.006;
		return new LatLng(bd_lat, bd_lng);
	}

	/**
	 * 把百度经纬度转换成高德国测局经纬度
	 * 
	 * @param lat
	 * @param lng
	 * @return
	 */
	public static LatLng bd09ToGcj02(double lat, double lng) {
		// Reverses gcj02ToBd09: the offsets are removed first, then the correction terms are
		// subtracted.
		double x = lng - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * 52.35987755982988);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * 52.35987755982988);
		double gg_lng = z * Math.cos(theta);
		double gg_lat = z * Math.sin(theta);
		return new LatLng(gg_lat, gg_lng);
	}
}

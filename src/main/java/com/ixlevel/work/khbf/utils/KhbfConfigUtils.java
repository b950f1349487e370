/*
 * Stores the draft of the visit in progress, one key per form field, in a SharedPreferences file
 * chosen by the current login name. The last fetched visit-item configuration goes in a second
 * per-user file. Every draft getter and setter goes through getPreferences, which reopens the file
 * whenever the login name changes, and every write is committed synchronously. State values are
 * saved as enum names and mapped back by toState. clearCache and clear wipe only the draft file;
 * nothing here clears the configuration file.
 */
package com.ixlevel.work.khbf.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.mapapi.model.LatLng;
import com.ixlevel.base.BaseApplication;

/**
 * 客户拜访的配置与缓存：正在进行的拜访的草稿保存在当前登录用户的配置文件 "<登录名>_khbf_config" 中。
 * 草稿包括开始拜访的客户、时间、位置和地址，以及拜访界面各项已填写的内容；提交后整个清空。
 * 拜访项目配置（get_fenjiu_bfmx）保存在用户的功能配置 "<登录名>_functionConfig" 中，供离线时使用，清空草稿时保留。
 */
public class KhbfConfigUtils {

	/**
	 * 窜货、假货情况的填写状态：NORMAL 未填写，HAVE 有，NOT 无
	 */
	public enum JiaHuoCuanHuoState {
		/**
		 * Saved by name(), so renaming a constant would turn drafts that were already stored back
		 * into NORMAL when read.
		 */
		NORMAL, HAVE, NOT
	}

	private static final String KEY_CUSTOMER_ID = "khbf_customer_id";
	private static final String KEY_START_TIME = "khbf_start_time";
	private static final String KEY_START_LAT = "khbf_start_lat";
	private static final String KEY_START_LNG = "khbf_start_lng";
	private static final String KEY_START_ADDRESS = "khbf_start_address";
	private static final String KEY_CH_STATE = "khbf_ch_state";
	private static final String KEY_CH_CONTENT = "khbf_ch_content";
	private static final String KEY_JH_STATE = "khbf_jh_state";
	private static final String KEY_JH_CONTENT = "khbf_jh_content";
	private static final String KEY_HAS_CH = "khbf_has_ch";
	private static final String KEY_HAS_JH = "khbf_has_jh";
	private static final String KEY_PHOTOS = "khbf_photos";
	private static final String KEY_BFZJ = "khbf_bfzj";
	private static final String KEY_XLSB = "khbf_xlsb";
	private static final String KEY_DDTJ = "khbf_ddtj";
	private static final String KEY_CYHD = "khbf_cyhd";
	private static final String KEY_JPQK = "khbf_jpqk";
	/**
	 * Written to the function-config file rather than the draft file, so clearCache and clear
	 * leave it in place.
	 */
	private static final String KEY_BFMX = "khbf_bfmx";

	/**
	 * 当前用户的拜访配置文件
	 */
	private static SharedPreferences preferences;
	/**
	 * Holds the file name the cached preferences were opened with. Each call compares it with the
	 * current login to detect a user switch.
	 */
	private static String preferencesName;

	/**
	 * 当前登录用户的拜访配置文件
	 */
	public static synchronized SharedPreferences getPreferences(Context context) {
		// Example: with login name u1 the file is u1_khbf_config; after switching to u2, the next
		// call opens u2_khbf_config instead.
		String name = BaseApplication.getInstance().getLoginName() + "_khbf_config";
		// Both fields are only written inside synchronized methods, so the cached object and its
		// name always change together.
		if (preferences == null || !name.equals(preferencesName)) {
			// The application context is used so that the static cached preferences do not keep an
			// activity alive.
			preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
			preferencesName = name;
		}
		return preferences;
	}

	/**
	 * 清空拜访缓存（拜访提交后、设置中清除缓存）
	 */
	public static void clearCache(Context context) {
		// commit writes synchronously, so the whole draft is gone before the caller continues.
		getPreferences(context).edit().clear().commit();
	}

	/**
	 * 退出登录时调用：清空当前用户的拜访缓存，并放开配置文件，下次登录重新打开
	 */
	public static synchronized void clear() {
		// Only the currently cached file is wiped. Drafts stored under other login names stay.
		if (preferences != null) {
			preferences.edit().clear().commit();
		}
		// Dropping the reference makes the next getPreferences call open the file for whichever
		// user logs in next.
		preferences = null;
		preferencesName = null;
	}

	private static void putString(Context context, String key, String value) {
		// Each call opens its own editor and commits a single key, so saving several fields costs
		// one disk write per field.
		getPreferences(context).edit().putString(key, value).commit();
	}

	private static String getString(Context context, String key) {
		// A missing key reads as an empty string.
		return getPreferences(context).getString(key, "");
	}

	// ---------------------------------------------------------------- 开始拜访

	/**
	 * 开始拜访的客户
	 */
	public static void saveCustomerId(Context context, String khdaId) {
		putString(context, KEY_CUSTOMER_ID, khdaId);
	}

	/**
	 * 开始拜访的客户，没有时为 ""
	 */
	public static String getCustomerId(Context context) {
		return getString(context, KEY_CUSTOMER_ID);
	}

	/**
	 * 正在拜访的客户（已记录开始时间），没有正在进行的拜访时为 ""
	 */
	public static String getVisitingKhdaId(Context context) {
		// A saved customer id alone does not make a visit. For example, an id is stored but the
		// start time is 0, so the result is "".
		if (getStartTime(context) == 0) {
			return "";
		}
		return getCustomerId(context);
	}

	/**
	 * 开始拜访的时间（毫秒）
	 */
	public static void saveStartTime(Context context, long time) {
		getPreferences(context).edit().putLong(KEY_START_TIME, time).commit();
	}

	/**
	 * 开始拜访的时间（毫秒），没有开始拜访时为 0
	 */
	public static long getStartTime(Context context) {
		return getPreferences(context).getLong(KEY_START_TIME, 0);
	}

	/**
	 * 开始拜访的位置
	 */
	public static void saveStartLocation(Context context, double latitude, double longitude) {
		// Both coordinates go in one commit as strings, so either both are stored or neither is.
		getPreferences(context).edit().putString(KEY_START_LAT, String.valueOf(latitude))
				.putString(KEY_START_LNG, String.valueOf(longitude)).commit();
	}

	/**
	 * 开始拜访的位置，没有保存时为 null
	 */
	public static LatLng getLatLng(Context context) {
		SharedPreferences prefs = getPreferences(context);
		// If either coordinate is absent, there is no location at all rather than a zero one.
		if (!prefs.contains(KEY_START_LAT) || !prefs.contains(KEY_START_LNG)) {
			return null;
		}
		try {
			// After the contains check the "0" defaults are not used. A stored value that fails to
			// parse yields null instead of throwing.
			return new LatLng(Double.parseDouble(prefs.getString(KEY_START_LAT, "0")),
					Double.parseDouble(prefs.getString(KEY_START_LNG, "0")));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * 开始拜访的地址
	 */
	public static void saveStartAddress(Context context, String address) {
		putString(context, KEY_START_ADDRESS, address);
	}

	/**
	 * 开始拜访的地址，没有时为 ""
	 */
	public static String getAddress(Context context) {
		return getString(context, KEY_START_ADDRESS);
	}

	// ---------------------------------------------------------------- 窜货、假货

	public static void saveCuanHuoState(Context context, JiaHuoCuanHuoState state) {
		// A null state is stored as NORMAL, the same as not filled in.
		putString(context, KEY_CH_STATE, state == null ? JiaHuoCuanHuoState.NORMAL.name() : state.name());
	}

	public static JiaHuoCuanHuoState getCuanHuoState(Context context) {
		return toState(getString(context, KEY_CH_STATE));
	}

	public static void saveCuanHuoContent(Context context, String content) {
		putString(context, KEY_CH_CONTENT, content);
	}

	public static String getCuanHuoContent(Context context) {
		return getString(context, KEY_CH_CONTENT);
	}

	public static void saveJiaHuoState(Context context, JiaHuoCuanHuoState state) {
		putString(context, KEY_JH_STATE, state == null ? JiaHuoCuanHuoState.NORMAL.name() : state.name());
	}

	public static JiaHuoCuanHuoState getJiaHuoState(Context context) {
		return toState(getString(context, KEY_JH_STATE));
	}

	public static void saveJiaHuoContent(Context context, String content) {
		putString(context, KEY_JH_CONTENT, content);
	}

	public static String getJiaHuoContent(Context context) {
		return getString(context, KEY_JH_CONTENT);
	}

	/**
	 * 以是否有窜货保存的情况（khbf_has_ch），没有时为 false
	 */
	public static boolean hasCuanHuo(Context context) {
		return getPreferences(context).getBoolean(KEY_HAS_CH, false);
	}

	/**
	 * 以是否有假货保存的情况（khbf_has_jh），没有时为 false
	 */
	public static boolean hasJiaHuo(Context context) {
		return getPreferences(context).getBoolean(KEY_HAS_JH, false);
	}

	/**
	 * 窜货或假货情况是否已经填写过
	 */
	public static boolean isJiaHuoCuanHuoFilled(Context context) {
		// Any stored has-cuanhuo flag, true or false, counts as filled in.
		if (getPreferences(context).contains(KEY_HAS_CH)) {
			return true;
		}
		// Otherwise the form counts as filled if either state is not NORMAL. For example, CH
		// NORMAL and JH NOT gives true; both NORMAL gives false.
		return getCuanHuoState(context) != JiaHuoCuanHuoState.NORMAL
				|| getJiaHuoState(context) != JiaHuoCuanHuoState.NORMAL;
	}

	private static JiaHuoCuanHuoState toState(String name) {
		// Matches the exact constant name. "" or an unknown value falls back to NORMAL; for
		// example, "HAVE" gives HAVE but "have" gives NORMAL.
		for (JiaHuoCuanHuoState state : JiaHuoCuanHuoState.values()) {
			if (state.name().equals(name)) {
				return state;
			}
		}
		return JiaHuoCuanHuoState.NORMAL;
	}

	// ---------------------------------------------------------------- 拍照、拜访总结

	/**
	 * 已拍照片的本地路径，以逗号分隔
	 */
	public static void savePhotoPaths(Context context, String paths) {
		// The string is stored as given; joining and splitting the paths is left to callers.
		putString(context, KEY_PHOTOS, paths);
	}

	public static String getPhotoPaths(Context context) {
		return getString(context, KEY_PHOTOS);
	}

	public static void saveBfzj(Context context, String bfzj) {
		putString(context, KEY_BFZJ, bfzj);
	}

	public static String getBfzj(Context context) {
		return getString(context, KEY_BFZJ);
	}

	// ---------------------------------------------------------------- 销量上报、订单、促销活动、竞品

	/**
	 * 销量上报（Xlsb 列表的 JSON）
	 */
	public static void saveXlsbJson(Context context, String json) {
		putString(context, KEY_XLSB, json);
	}

	public static String getXlsbJson(Context context) {
		return getString(context, KEY_XLSB);
	}

	/**
	 * 随拜访提交的销量上报，即 saveXlsbJson 保存的 JSON
	 */
	public static String getXlsb(Context context) {
		// Reads the same key as getXlsbJson. No separate copy is kept for submission.
		return getXlsbJson(context);
	}

	/**
	 * 拜访中提交的订单：要随拜访提交的字段（JSON 对象，字段名到值）
	 */
	public static void saveDdtj(Context context, String json) {
		putString(context, KEY_DDTJ, json);
	}

	public static String getDdtj(Context context) {
		return getString(context, KEY_DDTJ);
	}

	/**
	 * 促销活动：要随拜访提交的字段（JSON 对象，字段名到值）
	 */
	public static void saveCyhd(Context context, String json) {
		putString(context, KEY_CYHD, json);
	}

	public static String getCyhd(Context context) {
		return getString(context, KEY_CYHD);
	}

	/**
	 * 竞品情况（KHBFjpVo 列表的 JSON）
	 */
	public static void saveJpqk(Context context, String json) {
		putString(context, KEY_JPQK, json);
	}

	public static String getJpqk(Context context) {
		return getString(context, KEY_JPQK);
	}

	// ---------------------------------------------------------------- 拜访项目配置

	private static SharedPreferences getFunctionConfig(Context context) {
		// Unlike getPreferences, nothing is cached here: the file name is rebuilt from the login
		// name on every call, so it follows the current user.
		return context.getApplicationContext().getSharedPreferences(
				BaseApplication.getInstance().getLoginName() + "_functionConfig", Context.MODE_PRIVATE);
	}

	/**
	 * 保存联网取得的拜访项目配置
	 */
	public static void saveBfmxCache(Context context, String json) {
		getFunctionConfig(context).edit().putString(KEY_BFMX, json).commit();
	}

	/**
	 * 上次联网取得的拜访项目配置，没有时为 ""
	 */
	public static String getBfmxCache(Context context) {
		return getFunctionConfig(context).getString(KEY_BFMX, "");
	}
}

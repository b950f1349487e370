/*
 * Classifies each run as a first launch (1), the first launch after a version change (2) or a
 * normal launch (3), by comparing the version name stored in the launchMode preferences with the
 * current one. checkVersionState must run before the getters, which otherwise report the default
 * 3. Types 1 and 2 also store the new version and set an updateUsers flag.
 */
package com.ixlevel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixlevel.base.BaseApplication;

/**
 * 用于检测程序的启动状态：第一次启动、更新后第一次启动或普通启动。
 * 
 */
public class StartupState {
	/** 存储启动模式的配置文件 */
	private SharedPreferences prefs;

	private static StartupState instance;

	/**
	 * Makes checkVersionState run only once per instance, so later calls keep the first result.
	 */
	private boolean initialized = false;

	/** 最后一次启动的模式 1 第一次启动 2 更新后第一次启动 3 普通启动 */
	private int launchType = 3;

	/**
	 * 设置启动模式
	 * 
	 * @param launchType
	 */
	public void setLaunchType(int launchType) {
		this.launchType = launchType;
	}

	public static StartupState getInstance() {
		if (instance == null) {
			instance = new StartupState();
		}
		return instance;
	}

	/**
	 * 检测程序版本状态，只检测一次
	 * 
	 * @param context
	 *            上下文
	 */
	public void checkVersionState(Context context) {
		if (initialized) {
			return;
		}
		this.initialized = true;
		if (prefs == null) {
			prefs = context.getSharedPreferences("launchMode",
					Context.MODE_PRIVATE);
		}
		String lastVersion = prefs.getString("lastVersion", "");
		String currentVersion = DeviceUtils2.getVersionName(context);
		// An empty stored version means none has been recorded; the current one is saved so the
		// next launch counts as normal.
		if (TextUtils.isEmpty(lastVersion)) {// 第一次启动
			launchType = 1;
			prefs.edit().putString("lastVersion", currentVersion).commit();
			markUsersForUpdate();// 设置重新获取用户信息标记
			LogUtils.logError("StoredDataUtils", "第一次启动");
		} else if (!currentVersion.equals(lastVersion)) {// 更新app后第一次启动
			launchType = 2;
			prefs.edit().putString("lastVersion", currentVersion).commit();
			LogUtils.logError("StoredDataUtils", "更新app后第一次启动");
			markUsersForUpdate();
		} else {// 普通启动
			launchType = 3;
		}
	}

	/**
	 * 判断是否要刷新数据。
	 * 
	 * @return true 要刷新数据 false 不用刷新数据
	 */
	public boolean needsDataRefresh() {
		// Returns true only for type 1: type 2 exits here and type 3 fails isNotFirstLaunch.
		if (launchType == 2) {
			return false;
		}
		return launchType == 2
				|| isNotFirstLaunch();
	}

	public int getLaunchType() {
		return launchType;
	}

	/** 登录状态：启动时同启动模式，进入主界面后为 3 */
	private int loginState = 3;

	/** 应用启动时调用：检测本次启动的模式 */
	public void init(Context context) {
		initialized = false;
		prefs = null;
		checkVersionState(context);
		loginState = launchType;
	}

	public boolean isFirstLaunch() {
		return launchType == 1;
	}

	/** 第一次启动或更新后第一次启动，还没有进入过主界面时需要重新登录 */
	public boolean needRelogin() {
		return loginState != 3;
	}

	public int getLoginState() {
		return loginState;
	}

	public void setState(int state) {
		loginState = state;
	}

	/**
	 * 是否不是普通启动（第一次启动或更新后第一次启动）
	 * 
	 * @return
	 */
	public boolean isNotFirstLaunch() {
		// True for types 1 and 2.
		return launchType != 3;
	}

	private void markUsersForUpdate() {
		// Writes to the same launchMode file through the application context, independent of
		// prefs.
		SharedPreferences.Editor editor = BaseApplication.getInstance()
				.getSharedPreferences("launchMode", Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean("updateUsers", true);
		editor.commit();
	}
}

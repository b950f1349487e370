/*
 * Returns the device identifier by delegating to DeviceUtils2.getImei, so both give the same
 * value.
 */
package com.ixlevel.utils;

import android.content.Context;

/**
 * 设备信息
 */
public class DeviceUtils {

	/**
	 * 手机串号，与 DeviceUtils2.getImei 相同
	 */
	public static String getImei(Context context) {
		return DeviceUtils2.getImei(context);
	}
}

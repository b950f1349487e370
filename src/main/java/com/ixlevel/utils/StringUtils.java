/*
 * Null-safe lower-casing, which uses the default locale.
 */
package com.ixlevel.utils;

/**
 * 字符串相关的工具类
 * 
 */
public class StringUtils {
	/**
	 * 转换成小写，null 时返回 null
	 * 
	 * @param str
	 * @return
	 */
	public static String toLowerCaseOrNull(String str) {
		return str != null ? str.toLowerCase() : null;
	}
}

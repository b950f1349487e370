/*
 * Checks phone numbers and email addresses against regular expressions; null or empty input always
 * gives false.
 */
package com.ixlevel.utils;

import java.util.regex.Pattern;

/**
 * 验证工具类
 * 
 * 
 */
public class ValidationUtils {
	/**
	 * 验证输入的是否是电话号码
	 * 
	 * @param phoneNumber
	 *            电话号码
	 * @return 是否正确
	 */
	public static boolean isPhoneNumber(CharSequence phoneNumber) {
		// Pattern.matches needs the whole input to match: a 0, two or three more digits, an
		// optional '-' or space, then seven or eight digits, so 010-12345678 passes and an
		// 11-digit number starting with 1 does not.
		return matchesPattern("^0\\d{2,3}[- ]?\\d{7,8}", phoneNumber);
	}

	/**
	 * 验证输入的是否是电子邮件
	 * 
	 * @param email
	 *            Email
	 * @return 是否正确
	 */
	public static boolean isEmail(CharSequence email) {
		return matchesPattern(
				"^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email);
	}

	public static boolean matchesPattern(String pattern, CharSequence input) {
		// Null and empty input return false before any regex runs.
		if (input != null && input.length() > 0) {
			return Pattern.matches(pattern, input);
		}
		return false;
	}
}

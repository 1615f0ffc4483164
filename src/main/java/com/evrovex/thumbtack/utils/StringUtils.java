/*
 * Static string checks: a precompiled mobile-number pattern and a null-or-empty test.
 */
package com.evrovex.thumbtack.utils;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 验证手机号码（11 位，1 开头，第二位 3-9）
	 */
	public static boolean isMobileNO(String mobiles) {
		// A null argument throws from matcher, unlike isEmpty.
		return MOBILE.matcher(mobiles).matches();
	}

	/**
	 * null 或 "" 为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}

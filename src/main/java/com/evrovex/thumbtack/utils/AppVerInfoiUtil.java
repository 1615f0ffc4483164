package com.evrovex.thumbtack.utils;

import android.os.Build;

import com.evrovex.thumbtack.TTApplication;

/**
 * 应用版本与设备信息（用于请求头 User-Agent 与版本检查）
 */
public class AppVerInfoiUtil {

	/**
	 * 应用版本名，取不到时为 ""（不会返回 null）
	 */
	public static String getVersionName() {
		String versionName = SystemUtil.getVersionName();
		return versionName == null ? "" : versionName;
	}

	/**
	 * Android 系统版本，如 4.4
	 */
	public static String getAndroidVer() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 手机型号
	 */
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/**
	 * 应用包名
	 */
	public static String getAppPackageName() {
		return TTApplication.getContext().getPackageName();
	}

	/**
	 * 比较版本号（以点分隔的数字，缺少的部分按 0 计）
	 * @param appVer 当前应用版本
	 * @param serVer 服务器版本
	 * @return 服务器版本比当前版本新时为 true
	 */
	public static boolean compareVersion(String appVer, String serVer) {
		// Example: "1.10" against "1.9.5" is false, because 9 < 10 in the second part. "1.2"
		// against "1.2.0" is equal, so also false.
		String[] appParts = appVer.split("\\.");
		String[] serParts = serVer.split("\\.");
		int len = Math.max(appParts.length, serParts.length);
		for (int i = 0; i < len; i++) {
			int app = i < appParts.length ? parsePart(appParts[i]) : 0;
			int ser = i < serParts.length ? parsePart(serParts[i]) : 0;
			if (ser != app) {
				return ser > app;
			}
		}
		return false;
	}

	/**
	 * The leading digits of one version part; a part without digits counts as 0.
	 */
	private static int parsePart(String part) {
		int value = 0;
		String s = part.trim();
		// Stops at the first non-digit: "3-beta" gives 3, and "beta" or "" gives 0.
		for (int i = 0; i < s.length() && Character.isDigit(s.charAt(i)); i++) {
			value = value * 10 + (s.charAt(i) - '0');
		}
		return value;
	}
}

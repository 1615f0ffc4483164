/*
 * Static helpers that read device and app state through TTApplication's context or a passed
 * Context: network type, airplane mode, package version name and code, screen metrics, whether an
 * intent resolves, and raw resource text. Network checks run isAvalidNetSetting → checkNetWorkType
 * → isAirplaneModeOn, so airplane mode wins over any connected interface. Package lookup and
 * resource read failures are caught and turned into defaults (empty string, 0 or 1) instead of
 * being thrown. Callers therefore see those defaults rather than an error.
 */
package com.evrovex.thumbtack.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.evrovex.thumbtack.TTApplication;
import com.evrovex.thumbtack.constant.NetworkType;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

/**
 * system util
 * 
 */
public class SystemUtil {

	/**
	 * 判断当前网络情况
	 * 
	 * @return true:网络连接有效false:网络连接无效
	 */
	public static boolean isAvalidNetSetting() {
		// Any nonzero type counts as connected, including the WAP types 6 and NetworkType.CTWAP.
		boolean isAvaliable = false;
		if (checkNetWorkType(TTApplication.getContext()) != 0) {
			isAvaliable = true;
		}

		return isAvaliable;
	}

	/**
	 * 获取指定上下文所属应用的版本名称
	 * 
	 * @return 版本名称，获取失败时为空字符串
	 */
	public static String getVersionName(Context _context) {
		String packageName = _context.getPackageName();
		// Stays empty if the package lookup fails; that exception is dropped without logging.
		String versionName = "";
		try {
			PackageInfo info = _context.getPackageManager().getPackageInfo(
					packageName, 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	/**
	 * 获取指定上下文所属应用的版本代码
	 * 
	 * @return 版本代码，获取失败时为1
	 */
	public static int getVersionCode(Context _context) {
		String packageName = _context.getPackageName();
		// Defaults to 1 on failure, unlike the no-argument getVersionCode, which falls back to 0.
		int versionCode = 1;
		try {
			PackageInfo info = _context.getPackageManager().getPackageInfo(
					packageName, 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	/**
	 * 判断_context是否可以解析_intent指定的Intent
	 */
	public static boolean isIntentAvailable(Context _context, Intent _intent) {
		PackageManager mgr = _context.getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT, the ones an
		// implicit startActivity would consider; an empty list means no handler.
		List<ResolveInfo> allAppInfos = mgr.queryIntentActivities(_intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		if (allAppInfos.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 获取当前应用程序的版本号
	 * 
	 * @return 当前应用程序的版本号名称
	 */
	public static String getVersionName() {
		String versionName = "";

		try {
			PackageManager manager = TTApplication.getContext()
					.getPackageManager();
			PackageInfo info = manager.getPackageInfo(TTApplication
					.getContext().getPackageName(), 0);

			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获取当前应用程序的版本号
	 * 
	 * @return 当前应用程序的版本代码
	 */
	public static int getVersionCode() {
		// Falls back to 0 after the stack trace is logged when the lookup fails.
		int versionCode = 0;

		try {
			PackageManager manager = TTApplication.getContext()
					.getPackageManager();
			PackageInfo info = manager.getPackageInfo(TTApplication
					.getContext().getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取屏幕当前密度
	 * 
	 * @return DisplaMetrics
	 */
	public static DisplayMetrics screenDisplayMetrics() {
		WindowManager windowManager = (WindowManager) TTApplication.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// A new object is filled on every call, so callers may change it without affecting others.
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * 获取屏幕当前Display信息
	 * 
	 * @return Display
	 */
	public static Display screenDisplay() {
		WindowManager windowManager = (WindowManager) TTApplication.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		return windowManager.getDefaultDisplay();
	}

	/**
	 * 设置或获取屏幕像素因子
	 * 
	 * @return 屏幕像素因子
	 */
	public static float screenDensity() {
		return screenDisplayMetrics().density;
	}

	/**
	 * 获取屏幕宽度和高度
	 * 
	 * @return 屏幕的宽度和高度。index 0:宽度 ;index 1:高度
	 */
	public static int[] getScreenSize(Context _context) {
		DisplayMetrics dm = new DisplayMetrics();
		// The metrics actually used come from the application context's resources; the object
		// allocated just above is replaced.
		dm = _context.getApplicationContext().getResources().getDisplayMetrics();

		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		return new int[] { screenWidth, screenHeight };
	}

	/**
	 * 读取raw目录下的原始资源文件内容，作为一个字符串返回
	 * 
	 * @param resId
	 *            资源文件ID
	 * @param encoding
	 *            字符编码
	 * @return 字符串
	 */
	public static String getRawFileContent(int resId, String encoding) {
		Context context = TTApplication.getContext();
		InputStream is = null;
		try {
			is = context.getResources().openRawResource(resId);
		} catch (Exception e) {
			is = null;
		}
		// A resource id that cannot be opened yields an empty string instead of an exception.
		if (is == null) {
			return "";
		}
		ByteArrayBuffer bab = new ByteArrayBuffer(1024);
		try {
			// Reads one byte at a time until read returns -1 at end of stream; the buffer starts
			// at 1024 bytes and grows as needed.
			for (int c = is.read(); c != -1; c = is.read()) {
				bab.append(c);
			}
			// An unknown encoding name or a read error also yields an empty string; finally closes
			// the stream on every path once it was opened.
			return EncodingUtils.getString(bab.toByteArray(), encoding);
		} catch (UnsupportedEncodingException e) {
			return "";
		} catch (IOException e) {
			return "";
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 飞行模式开关检测
	 * 
	 * @return true:开 false:关
	 */
	public static boolean isAirplaneModeOn(Context context) {

		// The setting is read with a default of 0, so an absent value counts as off.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * 网络类型检测，返回网络类型:0:无网络，1:移动网络，4:WiFi，6:wap接入，7:ctwap接入
	 * 
	 * @return int 网络类型
	 */
	@SuppressLint("DefaultLocale")
	public static int checkNetWorkType(Context context) {

		// Checks run in a fixed order: airplane mode returns 0 at once, then Wi-Fi, then mobile,
		// so a connected Wi-Fi wins even when mobile is also connected.
		int netType = 0;
		// 判断飞行模式是否开启
		if (isAirplaneModeOn(context)) {
			return netType;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);// WiFi

		if (wifiNetInfo != null && wifiNetInfo.getState() == NetworkInfo.State.CONNECTED) {
			netType = NetworkType.WIFI;
			return netType;
		}

		NetworkInfo mobNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A device without a mobile radio (or without Wi-Fi) has no info for that type.
		if (mobNetInfo != null && mobNetInfo.getState() == NetworkInfo.State.CONNECTED) {
			// For mobile, the APN name in the active network's extra info picks the type;
			// lowercasing makes the match case-insensitive. Examples: empty gives 1, "CTWAP" gives
			// NetworkType.CTWAP, "3gwap" gives 6, "cmnet" gives 1.
			String extraInfo = connectivityManager.getActiveNetworkInfo()
					.getExtraInfo();
			/*
			 * 中国联通：APN类型：3gnet、3gwap 中国移动：APN类型：cmnet、cmwap 中国电信：APN类型：ctnet、ctwap
			 */
			if (StringUtils.isEmpty(extraInfo)) {
				netType = 1;
			} else if (extraInfo.toLowerCase().indexOf("wap") >= 0) {
				if (extraInfo.toLowerCase().indexOf("ctwap") >= 0) {
					netType = NetworkType.CTWAP;
				} else {
					netType = 6;
				}
			} else {
				netType = 1;
			}
		}

		// Stays 0 when neither Wi-Fi nor mobile is connected.
		return netType;
	}

}

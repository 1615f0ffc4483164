/*
 * Reads and writes one SharedPreferences file, named by PREFERENCE_NAME, in two ways. A
 * singleton's instance methods use cached preferences and a shared static editor. Static helpers
 * instead open the file through the application instance on each call. Both paths use the same
 * file name, so a value written by one can be read by the other. Every write uses commit.
 */
package com.evrovex.thumbtack.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovex.thumbtack.TTApplication;

public class PreferenceUtils {

	public static final String PREFERENCE_NAME = "saveInfo";

	private static SharedPreferences mSharedPreferences;

	private static PreferenceUtils mPreferenceUtils;

	private static SharedPreferences.Editor editor;

	/* user Basic */

	/** 是否第一次进入app */
	public static final String KEY_PHONE_ALERT = "phone_alert"; // alert

	/** 当前城市id */
	public static final String KEY_CITY_ID = "city_id"; // cityID

	/** 当前城市name */
	public static final String KEY_CITY_NAME = "city_name"; // cityName

	/** 个人头像 */
	public static final String KEY_HEAD_PATH = "head_path"; // 头像相对路径

	/** 默认地址(地址id) */
	public static final String KEY_ADDR_DEFAULT = "addr_def"; // default_addr

	/** 本地定位结果(当前地址) */
	public static final String KEY_LOCATE_RESULT = "locate_rs"; // locateResult

	/** 首页是否刷新 */
	public static final String KEY_REFRESH_ORDER = "refresh_order"; // isRefreshMainList

	/* general */
	/** 保存图片版本信息 */
	public static final String KEY_IMGS_VER = "imgs_ver"; // ver_img					

	private String LOACTION_ADDRESS = "location_address";

	/**
	 * Stores the opened preferences in a static field, which getInstance then uses to create the
	 * editor.
	 */
	private PreferenceUtils(Context cxt) {
		mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Only the Context from the first call is used to open the file. Every call replaces the
	 * static editor with a fresh one, so the instance setters depend on getInstance having been
	 * called first.
	 */
	public static PreferenceUtils getInstance(Context cxt) {
		if (mPreferenceUtils == null) {
			mPreferenceUtils = new PreferenceUtils(cxt);
		}
		editor = mSharedPreferences.edit();
		return mPreferenceUtils;
	}

	public void setToken(String key, String headerToken) {
		editor.putString(key, headerToken);
		editor.commit();
	}

	/**
	 * Returns "" when the key is absent.
	 */
	public String getToken(String key) {
		return mSharedPreferences.getString(key, "");
	}

	public void setUpdateInfoTime(String key, long lastTime) {
		editor.putLong(key, lastTime);
		editor.commit();
	}

	/**
	 * Returns 0 when the key is absent.
	 */
	public long getUpdateInfoTime(String key) {
		return mSharedPreferences.getLong(key, 0);
	}

	/**
	 * Uses the fixed key held in LOACTION_ADDRESS rather than one given by the caller.
	 */
	public void setLoactionAddress(String location) {
		editor.putString(LOACTION_ADDRESS, location);
		editor.commit();
	}

	public String getLoactionAddress() {
		return mSharedPreferences.getString(LOACTION_ADDRESS, "");
	}

	/**
	 * Opens the file from the application instance rather than a passed Context, so the static
	 * helpers work without getInstance.
	 */
	public static SharedPreferences getSharedPreferences() {
		return TTApplication.getApplicationInstance().getSharedPreferences(
				PreferenceUtils.PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static int getIntVal(String key, int defVal) {
		SharedPreferences sp = getSharedPreferences();
		return sp.getInt(key, defVal);
	}

	/**
	 * Each static setter takes its own editor instead of the shared static one. Its commit writes
	 * synchronously before returning.
	 */
	public static void saveIntVal(String key, int value) {
		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static long getLongVal(String key, long defVal) {
		SharedPreferences sp = getSharedPreferences();
		return sp.getLong(key, defVal);
	}

	public static void saveLongVal(String key, long value) {
		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static String getStringVal(String key, String defVal) {
		SharedPreferences sp = getSharedPreferences();
		return sp.getString(key, defVal);
	}

	public static void saveStringVal(String key, String value) {
		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
}

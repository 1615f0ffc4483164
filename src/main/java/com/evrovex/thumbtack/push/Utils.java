/*
 * Writes the push binding flag under one key of the app's default preferences; commit saves
 * synchronously, so the call blocks until the write ends.
 */
package com.evrovex.thumbtack.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 推送绑定状态，保存在默认 SharedPreferences 中
 */
public class Utils {

	private static final String BIND_FLAG = "bind_flag";

	/**
	 * 记录是否已绑定推送服务
	 */
	public static void setBind(Context context, boolean flag) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		sp.edit().putBoolean(BIND_FLAG, flag).commit();
	}
}

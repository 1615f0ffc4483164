/*
 * Static helpers around the push SDK. registerBaiduPush initializes Frontia with a context.
 * startPushWork binds with API_KEY through the application context and turns on location-based
 * push. stopPushWork unbinds using the activity itself as context.
 */
package com.evrovex.thumbtack.push;

import android.app.Activity;
import android.content.Context;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.FrontiaApplication;

/**
 * 百度推送初始化工具类
 */
public class BaiduPushUtil {

	/**
	 * The key given to PushManager.startWork under login type 0.
	 */
	public static final String API_KEY = "YOUR_BAIDU_PUSH_API_KEY";

	/**
	 * 百度推送初始化
	 * @param context
	 */
	public static void registerBaiduPush(Context context) {
		FrontiaApplication.initFrontiaApplication(context);
	}

	/**
	 * 开始百度推送
	 * @param context
	 */
	public static void startPushWork(Activity context) {
		// login type 0: authenticate with the API key
		PushManager.startWork(context.getApplicationContext(),
				0, API_KEY);
		//百度基于地理位置的推送
		PushManager.enableLbs(context.getApplicationContext());
	}

	public static void stopPushWork(Activity context){
		PushManager.stopWork(context);
	}

}

/*
 * Holds one Volley queue for the whole process: init must run before any getRequestQueue call,
 * which otherwise throws IllegalStateException, and calling init again replaces the queue.
 */
package com.evrovex.thumbtack.request;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局的 Volley 请求队列
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;

	private RequestManager() {
	}

	/**
	 * 在 Application 中初始化
	 */
	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			throw new IllegalStateException("RequestManager not initialized");
		}
		return mRequestQueue;
	}
}

/*
 * One static helper that turns off a view's over-scroll edge effect.
 */
package com.evrovex.thumbtack.utils;

import android.view.View;

/**
 * 滚动绘制相关
 */
public class SmoothDraw {

	/**
	 * 关闭滚动到边缘时的拉伸/发光效果
	 */
	public static void disableOverScrollMode(View view) {
		view.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
}

package com.evrovex.thumbtack.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * 代码生成圆角背景
 */
public class ShapeDrawableUtil {

	/**
	 * @param fillColor 填充色
	 * @param strokeColor 边框颜色
	 * @param strokeWidth 边框宽度
	 * @param roundRadius 圆角半径
	 */
	public static Drawable getShapeDrawable(int fillColor, int strokeColor, int strokeWidth, float roundRadius) {
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(fillColor);
		gd.setCornerRadius(roundRadius);
		// Width and radius are taken as raw pixels; convert dp before calling.
		gd.setStroke(strokeWidth, strokeColor);
		return gd;
	}
}

/*
 * A FrameLayout subclass whose three constructors only pass their arguments on, so it lays out
 * children exactly as FrameLayout does.
 */
package com.evrovex.thumbtack.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 滑动切换的容器（首页仅作为字段类型引用）
 */
public class ScrollLayout extends FrameLayout {

	public ScrollLayout(Context context) {
		super(context);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

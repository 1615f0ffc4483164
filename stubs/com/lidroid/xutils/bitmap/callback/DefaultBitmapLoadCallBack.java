// Stand-in for xUtils' DefaultBitmapLoadCallBack: the callbacks of a BitmapUtils load. The app's only
// subclass (SelfFragment.CustomBitmapLoadCallBack) overrides all three.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * Abstract here, while xUtils implements these callbacks.
 */
public abstract class DefaultBitmapLoadCallBack<T extends View> {

	public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap,
			BitmapDisplayConfig config, BitmapLoadFrom from);

	public abstract void onLoadFailed(T container, String uri, Drawable drawable);

	public abstract void onLoading(T container, String uri, BitmapDisplayConfig config,
			long total, long current);
}

/*
 * Lazily creates one shared xUtils BitmapUtils; later calls return it and ignore their context
 * argument.
 */
package com.evrovex.thumbtack.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelp {

	private BitmapHelp() {
	}

	public static BitmapUtils getBitmapUtils(Context appContext) {
		
		if (bitmapUtils == null) {
			
			bitmapUtils = new BitmapUtils(appContext);
			
		}

		return bitmapUtils;
		
	}

	private static BitmapUtils bitmapUtils;

}

// Stand-in for xUtils' BitmapUtils. The app only creates one (BitmapHelp, from TTApplication) and never
// asks it to load a bitmap, so the constructor is its only member.
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {

	public BitmapUtils(Context context) {
	}
}

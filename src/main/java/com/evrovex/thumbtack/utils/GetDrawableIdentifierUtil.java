/*
 * Turns a drawable name into a resource id in the app package, which AsynLoadImageUtil uses to
 * choose between bundled images and files.
 */
package com.evrovex.thumbtack.utils;

import android.content.Context;
import android.content.res.Resources;

import com.evrovex.thumbtack.R;

/**
 * 通过资源名称获取图片id
 *
 */
public class GetDrawableIdentifierUtil {
	
	public static int getDrawableIdByName(Context context, String resName) {
		
		Resources res = context.getResources();
		
		String pkgName = AppVerInfoiUtil.getAppPackageName();
		
		int id = res.getIdentifier(resName, "drawable", pkgName);
		
		// getIdentifier returns 0 when there is no match, so an unknown name yields job_def
		// instead.
		if (id <= 0) {
			
			id = R.drawable.job_def;
			
		}
		
		return id;
		
	}
	
	public static boolean isDrawableInResources(Context context, String resName) {
		
		Resources res = context.getResources();
		
		String pkgName = AppVerInfoiUtil.getAppPackageName();
		
		int id = res.getIdentifier(resName, "drawable", pkgName);
		
		// Same lookup as above, but it reports whether a match exists.
		if (id > 0) {
			
			return true;
			
		}
		
		return false;
		
	}

}

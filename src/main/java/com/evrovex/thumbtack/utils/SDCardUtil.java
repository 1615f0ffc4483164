/*
 * Reports whether external storage is mounted and returns its root path, or "" when it is not. It
 * can also create a directory under that root through FileHelper.
 */
package com.evrovex.thumbtack.utils;

import android.os.Environment;
import android.text.TextUtils;

public class SDCardUtil {
	
	/**
	 * 判断SdCard是否存在
	 */
	public static boolean isSdCardExist() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public static String getSdCardPath() {
		String path = "";

		boolean sdCardExist = isSdCardExist();   //判断sd卡是否存在
        if(sdCardExist)                              
        { 
            path = Environment.getExternalStorageDirectory().getAbsolutePath();//获取跟目录
        }	
		
		return path;
	}
	public static boolean createDirInSDCard(String dirPath) {
		String sdCardPath = getSdCardPath();
		// Returns false without touching the file system when the storage is unmounted and the
		// path came back empty.
		if (TextUtils.isEmpty(sdCardPath)) {
			return false;
		}
		// No separator is added here, so a dirPath of "/app/cache" gives the root followed by
		// "/app/cache".
		String dir = sdCardPath + dirPath;
		return FileHelper.createDirectory(dir);
	}	
}

package com.evrovex.thumbtack.utils;

import java.io.File;

/**
 * 文件辅助
 */
public class FileHelper {

	/**
	 * 创建目录
	 * @param absPath 目录的绝对路径
	 * @return 目录已存在或创建成功时为 true
	 */
	public static boolean createDirectory(String absPath) {
		File dir = new File(absPath);
		// An existing directory counts as success, because mkdirs alone returns false then.
		if (dir.isDirectory()) {
			return true;
		}
		return dir.mkdirs();
	}
}

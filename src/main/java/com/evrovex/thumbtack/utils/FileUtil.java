package com.evrovex.thumbtack.utils;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 创建文件夹（不存在时连同上级目录一起创建）
	 * @param path 文件夹路径
	 * @param flag 未使用
	 * @return 文件夹存在或创建成功时为 true
	 */
	public static boolean createFolder(String path, int flag) {
		// flag is ignored; the result is exactly FileHelper.createDirectory's.
		return FileHelper.createDirectory(path);
	}
}

/*
 * Extracts each zip entry under destDir in archive order, refusing any whose canonical path leaves
 * it, creating folders as needed and copying file data through one shared 8 KB buffer. The first
 * error stops the run and leaves files already written in place.
 */
package com.evrovex.thumbtack.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压工具
 */
public class ZipFileUtil {

	/**
	 * 把 zip 文件解压到指定目录（保留压缩包内的相对路径）
	 * @param zipFilePath zip 文件路径
	 * @param destDir 目标目录
	 */
	public static void unZipFile(String zipFilePath, String destDir) throws Exception {
		File dest = new File(destDir);
		dest.mkdirs();
		// The trailing separator makes the prefix test exact: with dest /a/b, a path /a/bc/x does
		// not start with /a/b/.
		String destPath = dest.getCanonicalPath() + File.separator;

		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilePath)));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(dest, entry.getName());
				// Entries that would land outside destDir ("../") are refused.
				if (!file.getCanonicalPath().startsWith(destPath)) {
					throw new IOException("Bad zip entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Creates parent folders too, for entries whose directory entry comes later or is
				// absent.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int len;
					// Returns -1 at the end of the current entry, not of the whole archive.
					while ((len = zis.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					// Closed even when a write fails, before the error moves on to the outer
					// finally.
					out.close();
				}
			}
		} finally {
			zis.close();
		}
	}
}

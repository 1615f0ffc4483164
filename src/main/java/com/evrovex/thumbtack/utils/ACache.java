/*
 * Caches strings as files. get hands out one shared instance per cache directory path, put writes
 * a value's UTF-8 bytes to a file named after the key's hash code, and getAsString reads that file
 * back whole. Reads and writes take no lock, and I/O errors are printed rather than thrown.
 */
package com.evrovex.thumbtack.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据缓存：以文件保存的键值对，每个键一个文件，存放在应用缓存目录的 ACache 下。
 */
public class ACache {

	/**
	 * Keyed by absolute directory path; only touched inside get, which is synchronized on the
	 * class.
	 */
	private static Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();

	private File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		// The result of mkdirs is ignored; an existing directory is fine.
		cacheDir.mkdirs();
	}

	/**
	 * Uses only its argument, because TTApplication calls it before its own context is set.
	 */
	public static synchronized ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		String key = dir.getAbsolutePath();
		ACache cache = mInstanceMap.get(key);
		if (cache == null) {
			cache = new ACache(dir);
			mInstanceMap.put(key, cache);
		}
		return cache;
	}

	public void put(String key, String value) {
		FileOutputStream out = null;
		try {
			// Opening the stream truncates any earlier value stored under this key.
			out = new FileOutputStream(newFile(key));
			out.write(value.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Returns null when nothing is stored under the key.
	 */
	public String getAsString(String key) {
		File file = newFile(key);
		if (!file.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// Sized from the file length; the loop below keeps reading because one read may return
			// fewer bytes.
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			int len;
			while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
				off += len;
			}
			// Decodes only the bytes actually read, so a file that shrank meanwhile yields a
			// shorter string.
			return new String(data, 0, off, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private File newFile(String key) {
		// The file name is the key's decimal hashCode, so keys with equal hash codes share one
		// file; e.g. "Aa" and "BB" both map to 2112.
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}
}

package com.evrovex.thumbtack.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Image cache kept as files in the folder uniqueName of the app's cache directory, one file per key
 * (named by the key's hash), compressed with the given format and quality. When the files pass the
 * size limit the least recently used ones are deleted.
 */
public class DiskLruImageCache implements ImageLoader.ImageCache {

	private final File cacheDir;
	private final int maxSize;
	private final Bitmap.CompressFormat compressFormat;
	private final int quality;

	/**
	 * @param maxSize the most bytes of files kept
	 */
	public DiskLruImageCache(Context context, String uniqueName, int maxSize,
			Bitmap.CompressFormat compressFormat, int quality) {
		this.cacheDir = new File(context.getCacheDir(), uniqueName);
		this.maxSize = maxSize;
		this.compressFormat = compressFormat;
		this.quality = quality;
		cacheDir.mkdirs();
	}

	private File getFile(String key) {
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}

	@Override
	public synchronized Bitmap getBitmap(String key) {
		File file = getFile(key);
		if (!file.exists()) {
			return null;
		}
		// Touching the file records the read. trimToSize deletes the oldest lastModified first, so
		// eviction is least recently used rather than oldest written.
		file.setLastModified(System.currentTimeMillis());
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * A null bitmap removes the entry.
	 */
	@Override
	public synchronized void putBitmap(String key, Bitmap bitmap) {
		File file = getFile(key);
		if (bitmap == null) {
			file.delete();
			return;
		}
		// Recreated in case the cache directory was emptied since construction, which Android may
		// do.
		cacheDir.mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(compressFormat, quality, out);
		} catch (IOException e) {
			// A partly written file must not be decoded later, so it is removed.
			file.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}
		trimToSize();
	}

	private void trimToSize() {
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		long size = 0;
		for (File f : files) {
			size += f.length();
		}
		if (size <= maxSize) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		// Deletes the least recently touched files and stops once the total is at or under the
		// limit. For example, with maxSize 1000 and files of 600, 500 and 300 bytes (oldest
		// first), only the 600 one goes, leaving 800.
		for (int i = 0; i < files.length && size > maxSize; i++) {
			size -= files[i].length();
			files[i].delete();
		}
	}
}

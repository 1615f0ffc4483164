/*
 * Wraps one process-wide Volley ImageLoader and its ImageCache. getInstance lazily creates the
 * single instance. init then chooses a disk or memory cache and builds the loader on
 * RequestManager's queue, and the remaining methods read, write or fetch through that cache. init
 * must run before any other instance method.
 */
package com.evrovex.thumbtack.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;
import com.evrovex.thumbtack.request.RequestManager;

public class ImageCacheManager {

	private ImageLoader.ImageCache mImageCache;
	private static ImageCacheManager mInstance;
	private ImageLoader mImageLoader;

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized ImageCacheManager getInstance() {
		if (mInstance == null) {
			mInstance = new ImageCacheManager();
		}
		return mInstance;
	}

	public static enum CacheType {
		DISK, MEMORY
	}

	/**
	 * Each call replaces any earlier cache and loader. cacheSize applies to both cache types,
	 * while compressFormat and quality are used only for DISK.
	 */
	public void init(Context context, String uniqueName, int cacheSize,
			Bitmap.CompressFormat compressFormat, int quality, CacheType type) {
		switch (type) {
		case DISK:
			mImageCache = new DiskLruImageCache(context, uniqueName, cacheSize,compressFormat, quality);
			break;

		case MEMORY:
			mImageCache = new BitmapLruImageCache(cacheSize);
			break;

		default:
			mImageCache = new BitmapLruImageCache(cacheSize);
			break;
		}

		mImageLoader = new ImageLoader(RequestManager.getRequestQueue(),mImageCache);
	}

	public Bitmap getBitmap(String url) {
		Bitmap returnedBitmap;
		// Both cache types are looked up by the width/height-prefixed key that putBitmap stores.
		if (mImageCache instanceof DiskLruImageCache) {
			// A null mImageCache fails the instanceof test, so before init the else branch runs
			// and reports IllegalStateException.
			returnedBitmap = mImageCache.getBitmap(getCacheKey(url, 0, 0));
		} else {
			try {
				returnedBitmap = mImageCache.getBitmap(getCacheKey(url, 0, 0));
			} catch (NullPointerException e) {
				throw new IllegalStateException("Disk Cache Not initialized");
			}
		}
		return returnedBitmap;
	}

	public void putBitmap(String url, Bitmap bitmap) {
		try {
			mImageCache.putBitmap(getCacheKey(url, 0, 0), bitmap);
		} catch (NullPointerException e) {
			throw new IllegalStateException("Disk Cache Not initialized");
		}
	}

	public void getImage(String url, ImageLoader.ImageListener listener) {
		mImageLoader.get(url, listener);
	}

	public ImageLoader getImageLoader() {
		if (mImageLoader != null) {
			return mImageLoader;
		} else {
			throw new IllegalStateException(
					"sssssss@@@@@@@@@@@@@@@@@@");
		}
	}

	private String createKey(String url) {
		return String.valueOf(url.hashCode());
	}

	/**
	 * Example: url img.png with 0 and 0 gives #W0#H0img.png; the builder is presized to leave room
	 * for the prefix.
	 */
	private static String getCacheKey(String url, int maxWidth, int maxHeight) {
		return new StringBuilder(url.length() + 12).append("#W").append(maxWidth).append("#H").append(maxHeight).append(url).toString();
	}
}

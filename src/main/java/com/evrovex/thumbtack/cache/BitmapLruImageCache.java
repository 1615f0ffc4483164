package com.evrovex.thumbtack.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory image cache for Volley's ImageLoader and AsynLoadImageUtil, limited to a number of
 * bytes of bitmap data; the least recently used bitmaps are dropped first.
 */
public class BitmapLruImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	/**
	 * @param maxSize the most bytes of bitmaps kept
	 */
	public BitmapLruImageCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// The size counts bitmap bytes, so maxSize is in bytes. For example, a 100×100 ARGB_8888
		// bitmap has 400 row bytes, which is 40 000 in all.
		return value.getRowBytes() * value.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	/**
	 * A null bitmap (a failed decode) removes the entry rather than storing it.
	 */
	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		if (bitmap == null) {
			remove(url);
		} else {
			put(url, bitmap);
		}
	}
}

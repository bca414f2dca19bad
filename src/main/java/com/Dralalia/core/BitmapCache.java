package com.Dralalia.core;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 以url为键的内存图片缓存
 */
public class BitmapCache {
	LruCache<String, Bitmap> cache_;

	/**
	 * The cache holds at most an eighth of the heap, counted in bytes; the least recently used
	 * bitmaps are dropped first.
	 */
	public BitmapCache() {
		int max_size = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		cache_ = new LruCache<String, Bitmap>(max_size) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * @param url 图片地址
	 * @return null when the url is null or not cached
	 */
	public Bitmap getBitmap(String url) {
		if (url == null)
			return null;
		return cache_.get(url);
	}

	/**
	 * A null url or bitmap is ignored.
	 */
	public void putBitmap(String url, Bitmap bitmap) {
		if (url == null || bitmap == null)
			return;
		cache_.put(url, bitmap);
	}
}

/*
 * Keeps decoded bitmaps in a process-wide LRU cache keyed by string, sized in bytes against the
 * VM's heap limit.
 */
package com.ralbenor.ixtero.tools;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存（LRU，最多占用可用内存的八分之一）
 */
public class PictureCacheManager {
	private static PictureCacheManager instance = new PictureCacheManager();
	private final LruCache<String, Bitmap> cache;

	private PictureCacheManager() {
		// Budget in bytes: a 256 MB maxMemory gives 32 MB before least-recently-used entries are
		// evicted.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Size in bytes to match the budget's unit. For example, a 100x100 ARGB_8888
				// bitmap has 400 row bytes, which counts as 40000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static PictureCacheManager getInstance() {
		return instance;
	}

	public Bitmap getImgFromCache(String key) {
		return cache.get(key);
	}

	public void cacheImage(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}
}

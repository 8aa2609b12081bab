/*
 * Generic thread-safe key-to-entity cache that tolerates null keys and entries instead of
 * throwing.
 */
package com.ralbenor.ixtero.tools;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 按键缓存实体对象
 */
public class UcEntryCacheManager<T> {
	private final ConcurrentHashMap<String, T> cache = new ConcurrentHashMap<String, T>();

	public T getCacheEntry(String key) {
		// A null key returns null here instead of reaching ConcurrentHashMap, which would throw.
		if (key == null) {
			return null;
		}
		return cache.get(key);
	}

	public void addCacheEntry(String key, T entry) {
		// A null key or entry is silently ignored, so get never returns a stored null.
		if (key != null && entry != null) {
			cache.put(key, entry);
		}
	}

	public void clearCache() {
		cache.clear();
	}
}

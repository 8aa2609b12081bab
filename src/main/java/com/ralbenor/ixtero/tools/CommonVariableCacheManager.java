/*
 * Holds one process-wide ConcurrentHashMap of string properties behind an eagerly created
 * singleton; values can be added here.
 */
package com.ralbenor.ixtero.tools;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内共用的键值缓存
 */
public class CommonVariableCacheManager {
	/**
	 * Created at class load, so getInstance needs no locking.
	 */
	private static CommonVariableCacheManager instance = new CommonVariableCacheManager();
	private final ConcurrentHashMap<String, String> properties = new ConcurrentHashMap<String, String>();

	private CommonVariableCacheManager() {
	}

	public static CommonVariableCacheManager getInstance() {
		return instance;
	}

	/**
	 * ConcurrentHashMap rejects a null key or value with a NullPointerException, so callers must
	 * pass non-null strings.
	 */
	public void addCustomerProperty(String key, String value) {
		properties.put(key, value);
	}
}

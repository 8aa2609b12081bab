/*
 * Registry that maps a handler key (a broadcast action, or the binder prefix followed by a
 * transaction code) to one IServiceIntentHandler and dispatches wrapped requests to it.
 */
package com.ralbenor.ixtero.service.intent;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 按广播的action或 "trct_"+binder请求码 找到处理者并交给它处理
 */
public class IxteroIntentHandlerManager {
	private static IxteroIntentHandlerManager instance = new IxteroIntentHandlerManager();
	/**
	 * Concurrent map, because handlers can be registered and looked up from different threads.
	 */
	private final ConcurrentHashMap<String, IServiceIntentHandler> handlers = new ConcurrentHashMap<String, IServiceIntentHandler>();

	private IxteroIntentHandlerManager() {
	}

	public static IxteroIntentHandlerManager getInstance() {
		return instance;
	}

	/**
	 * One handler per key: registering a key a second time replaces the earlier handler.
	 */
	public void addHandler(String key, IServiceIntentHandler handler) {
		handlers.put(key, handler);
	}

	/**
	 * 没有对应的处理者时抛出IxteroIntentHandlerException
	 */
	public void analyseHandler(ServiceIntentUCWrapper intent) throws IxteroIntentHandlerException {
		// The key comes from the wrapper, so binder requests and broadcasts share one lookup
		// table.
		IServiceIntentHandler handler = handlers.get(intent.getHandlerKey());
		if (handler == null) {
			throw new IxteroIntentHandlerException("no handler for " + intent.getHandlerKey());
		}
		handler.handlerIntent(intent);
	}
}

/*
 * Contract for the core service's request handlers: a handler receives a broadcast Intent or a
 * binder transaction wrapped in ServiceIntentUCWrapper, and it throws IxteroIntentHandlerException
 * when it cannot serve the request.
 */
package com.ralbenor.ixtero.service.intent;

/**
 * 核心服务收到的广播或binder请求的处理接口
 */
public interface IServiceIntentHandler {
	public void handlerIntent(ServiceIntentUCWrapper _intent) throws IxteroIntentHandlerException;
}

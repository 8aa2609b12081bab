/*
 * Marks the connection out of service when it closes on error, so that isConnect returns false
 * until the next successful login clears the flag.
 */
package com.ralbenor.ixtero.service.intent.impl;

import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;

/**
 * 连接断开（出错、心跳超时）Handler：标记离线；客户端库随后自动重连
 */
public class IHConnectionErrorClosedHandler implements IServiceIntentHandler {

	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent) throws IxteroIntentHandlerException {
		// Only the flag changes; conn is kept, so isUserLoggedIn can still be true.
		IxteRoConnectionManager.getInstance().setIsOutOfService(true);
	}
}

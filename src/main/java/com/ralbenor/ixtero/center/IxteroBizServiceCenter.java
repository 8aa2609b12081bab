/*
 * Singleton that owns the message service used after login. initService builds a new message
 * service or reconnects the existing one.
 */
package com.ralbenor.ixtero.center;

import android.content.Context;

import com.ralbenor.ixtero.core.android.AndroidContextWrapper;
import com.ralbenor.ixtero.core.message.UcMessageService;
import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;

/**
 * 业务服务中心：登录成功后建立消息服务
 */
public class IxteroBizServiceCenter {
	private static IxteroBizServiceCenter instance = new IxteroBizServiceCenter();
	private UcMessageService messageService;
	private Context context;

	private IxteroBizServiceCenter() {
	}

	public static IxteroBizServiceCenter getInstance() {
		return instance;
	}

	/**
	 * 第一次调用（或核心服务重建后）建立消息服务；以后（重连后）把当前连接交给它
	 */
	public synchronized void initService(Context context) {
		// A new service is built on the first call or when a different Context object is passed
		// (compared by reference). A repeat call with the same context reuses the service and
		// hands it the connection manager's current connection.
		if (messageService == null || this.context != context) {
			this.context = context;
			messageService = new UcMessageService(new AndroidContextWrapper(context));
		} else {
			messageService.connected(IxteRoConnectionManager.getInstance().getConn());
		}
	}

	public UcMessageService getMessageService() {
		return messageService;
	}
}

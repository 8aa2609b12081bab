/*
 * Reports whether the client is logged in, the logged-in user's JID and the server domain, reading
 * each value from IxteRoClient on every call.
 */
package com.ralbenor.ixtero.service.lifecycle;

import selsalin.ixtero.api.IxteRoClient;

/**
 * 当前登录的连接
 */
public class UcConnection {

	/** 是否在线（已登录） */
	public boolean isConnected() {
		return IxteRoClient.isLogined();
	}

	/** 登录用户的JID */
	public String getUser() {
		return IxteRoClient.getLoginUserJid();
	}

	/** 服务器域名 */
	public String getServiceName() {
		return IxteRoClient.getServerDomain();
	}
}

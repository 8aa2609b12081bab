/*
 * Adapter registered with the client library's event bus. Message events go straight to the core
 * service. Login-state changes become broadcasts sent from the service.
 */
package com.ralbenor.ixtero.eventproxy;

import android.content.Intent;

import com.ralbenor.ixtero.service.IxteRoConnectionService;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.event.LoginStateChangeEvent;
import selsalin.ixtero.api.event.MessageEvent;

/**
 * 把客户端库的事件交给核心服务：消息交给 onEvent，登录状态的变化以广播发出
 */
public class EventProxyForConnectionService {
	private IxteRoConnectionService service;

	public EventProxyForConnectionService(IxteRoConnectionService service) {
		this.service = service;
	}

	public void register() {
		// Events reach the service only between register and unRegister. Each register should be
		// paired with an unRegister, or this proxy and its service stay referenced.
		IxteRoClient.registerEventReceiver(this);
	}

	public void unRegister() {
		IxteRoClient.unRegisterEventReceiver(this);
	}

	public void onEvent(MessageEvent event) {
		service.onEvent(event);
	}

	public void onEvent(LoginStateChangeEvent event) {
		String action = null;
		// Example: a heartbeat timeout and a closed connection both send CONNECTION_ERROR_CLOSED.
		// Reasons not listed send nothing.
		switch (event.getReason()) {
		case reconnect_success:
			action = "com.ralbenor.ixtero.androidim.RECONNECTION_SUCCESSFUL";
			break;
		case user_logout:
			action = "com.ralbenor.ixtero.androidim.CONNECTION_CONFLICT_CLOSED";
			break;
		case connect_close:
		case beatheart_timeout:
			action = "com.ralbenor.ixtero.androidim.CONNECTION_ERROR_CLOSED";
			break;
		default:
			break;
		}
		if (action != null) {
			service.sendBroadcast(new Intent(action));
		}
	}
}

/*
 * Reacts to a successful reconnection by clearing the out-of-service flag held by the connection
 * manager singleton, so later checks of that flag see the service as available again.
 */
package com.ralbenor.ixtero.service.intent.impl;

import android.widget.Toast;

import com.ralbenor.ixtero.center.IxteroBizServiceCenter;
import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;

/**
 *	重连成功处理Handler
 *
 */
public class IHReconnectionSuccessHandler implements IServiceIntentHandler {
	private Toast toast = null;
	private IxteroBizServiceCenter bizCenter;
	
	public IHReconnectionSuccessHandler(){
		bizCenter = IxteroBizServiceCenter.getInstance();
	}
	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent)
			throws IxteroIntentHandlerException {
		 _intent.getIntent();
		 IxteRoConnectionManager.getInstance().getConn();
	     // The flag lives in the shared singleton, so every caller of the manager sees this change
	     // at once.
	     IxteRoConnectionManager.getInstance().setIsOutOfService(false);
	}

}

/*
 * Reacts to the account being logged in somewhere else: it marks the connection out of service and
 * opens the login screen with the "loginfail" extra set.
 */
package com.ralbenor.ixtero.service.intent.impl;

import android.content.Intent;

import com.ralbenor.ixtero.IxteRoLoginActivity;
import com.ralbenor.ixtero.service.IxteRoConnectionService;
import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;

/**
 * 帐号在别处登录Handler：标记离线，并回到登录界面（loginfail）
 */
public class IHConnectionConflictClosedHandler implements IServiceIntentHandler {

	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent) throws IxteroIntentHandlerException {
		IxteRoConnectionService service = _intent.getConnServiceContext();
		// The flag is set first, so isConnect is already false when the login screen starts.
		IxteRoConnectionManager.getInstance().setIsOutOfService(true);
		Intent login = new Intent(service.getBaseContext(), IxteRoLoginActivity.class);
		login.putExtra("loginfail", true);
		// A service is not an Activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		service.startActivity(login);
	}
}

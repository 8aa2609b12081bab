/*
 * Opens the login activity, the app's entry point, carrying every extra of the incoming share
 * broadcast so that the app can act on the shared content.
 */
package com.ralbenor.ixtero.service.intent.impl;

import android.content.Intent;

import com.ralbenor.ixtero.IxteRoLoginActivity;
import com.ralbenor.ixtero.service.IxteRoConnectionService;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;

/**
 * 其他应用分享过来的内容Handler：带着收到的extras打开程序入口
 */
public class IHReceiveOtherAppHandler implements IServiceIntentHandler {

	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent) throws IxteroIntentHandlerException {
		IxteRoConnectionService service = _intent.getConnServiceContext();
		Intent sIntent = new Intent(service.getBaseContext(), IxteRoLoginActivity.class);
		// Copies only the extras; the action and data of the incoming intent are not carried over.
		sIntent.putExtras(_intent.getIntent());
		// Needed to start an activity from a service context.
		sIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		service.startActivity(sIntent);
	}
}

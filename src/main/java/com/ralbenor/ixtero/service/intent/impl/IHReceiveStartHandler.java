/*
 * Handles an incoming intent by copying its targetusername and targetname extras onto a new intent
 * and starting the login activity with them from the connection service's context.
 */
package com.ralbenor.ixtero.service.intent.impl;

import android.content.Intent;
import android.widget.Toast;

import com.ralbenor.ixtero.IxteRoLoginActivity;
import com.ralbenor.ixtero.center.IxteroBizServiceCenter;
import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;

/**
 * 	“收到回接协议”处理Handler
 *
 */
public class IHReceiveStartHandler implements IServiceIntentHandler {

	private Toast toast = null;
	private IxteroBizServiceCenter bizCenter;
	
	public IHReceiveStartHandler(){
		bizCenter = IxteroBizServiceCenter.getInstance();
	}
	
	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent) throws IxteroIntentHandlerException {
		Intent intent = _intent.getIntent();
		IxteRoConnectionManager.getInstance().getConn();
		String targetusername = intent.getStringExtra("targetusername");
		String targetname = intent.getStringExtra("targetname");
	    // Extras missing from the incoming intent come back as null and are passed on as null.
	    Intent sIntent = new Intent(_intent.getConnServiceContext().getBaseContext(), IxteRoLoginActivity.class);
	    sIntent.putExtra("targetusername", targetusername);
	    sIntent.putExtra("targetname", targetname);
	    // The activity is started from a service context, not from an activity, and Android
	    // refuses such a start unless FLAG_ACTIVITY_NEW_TASK is set.
	    sIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_intent.getConnServiceContext().startActivity(sIntent);
	}

}

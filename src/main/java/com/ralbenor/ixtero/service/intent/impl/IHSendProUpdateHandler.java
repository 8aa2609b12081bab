package com.ralbenor.ixtero.service.intent.impl;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ralbenor.ixtero.center.IxteroBizServiceCenter;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;
import com.ralbenor.ixtero.update.UcUpdateConfig;

/**
 * Every request is delegated to SendUpdateProtocol, which answers with send.verpara {vercode, url}
 * when the server has version information; the request's data and reply parcels are not touched.
 */
public class IHSendProUpdateHandler implements IServiceIntentHandler {
	
	private Toast toast = null;
	private IxteroBizServiceCenter bizCenter;
	
	public IHSendProUpdateHandler(){
		bizCenter = IxteroBizServiceCenter.getInstance();
	}
	
	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent) throws IxteroIntentHandlerException {
		SendUpdateProtocol(_intent.getConnServiceContext());
	}
	
	private void SendUpdateProtocol(final Context context) {
		new Thread() {
			public void run() {
				String[] version = UcUpdateConfig.getServerVersion();
				if (version != null) {
					Intent intent = new Intent("com.ralbenor.ixtero.androidim.send.verpara");
					intent.putExtra("vercode", version[0]);
					intent.putExtra("url", version[1]);
					context.sendBroadcast(intent);
				}
			}
		}.start();
	}

}

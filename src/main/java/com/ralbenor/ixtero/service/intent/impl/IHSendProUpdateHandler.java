package com.ralbenor.ixtero.service.intent.impl;

import android.widget.Toast;

import com.ralbenor.ixtero.center.IxteroBizServiceCenter;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;

/**
 * Every request is delegated to SendUpdateProtocol; the request's data and reply parcels are not
 * touched.
 */
public class IHSendProUpdateHandler implements IServiceIntentHandler {
	
	private Toast toast = null;
	private IxteroBizServiceCenter bizCenter;
	
	public IHSendProUpdateHandler(){
		bizCenter = IxteroBizServiceCenter.getInstance();
	}
	
	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent) throws IxteroIntentHandlerException {
		SendUpdateProtocol();
	}
	
	private void SendUpdateProtocol() {
	}

}

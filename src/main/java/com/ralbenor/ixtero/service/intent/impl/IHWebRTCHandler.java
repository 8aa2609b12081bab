/*
 * Forwards a WebRTC negotiation command: when connected, it takes the json and peerjid extras,
 * adds a resource chosen from the RTC config's peer platform to the peer address, and sends the
 * command from the local user's android resource to that address.
 */
package com.ralbenor.ixtero.service.intent.impl;

import android.content.Intent;

import com.ralbenor.ixtero.IxteRoLoginActivity;
import com.ralbenor.ixtero.center.IxteroBizServiceCenter;
import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;
import com.ralbenor.ixtero.service.lifecycle.UcConnection;
import com.ralbenor.ixtero.utils.UcStringUtil;
import com.ralbenor.ixtero.webrtc.UcSTARRTCController;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.utils.UcStringUtils;

/**
 * 	消息发送Handler
 *
 */
public class IHWebRTCHandler implements IServiceIntentHandler {

	private IxteroBizServiceCenter bizCenter;
	
	public IHWebRTCHandler(){
		bizCenter = IxteroBizServiceCenter.getInstance();
	}
	
	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent) throws IxteroIntentHandlerException {
		UcConnection connection = IxteRoConnectionManager.getInstance().getConn();
		// Nothing is sent without a live connection.
		if(connection != null&&connection.isConnected()){
			Intent intent = _intent.getIntent();			 
			 String json = intent.getStringExtra("json");
			 String peerjid = intent.getStringExtra("peerjid");
			 // Example: if parseBareAddress returns a@host, the target becomes a@host/android for
			 // an Android peer, a@host/iphone for an iOS peer and a@host/QIMJABBER otherwise.
			 String userjid = UcStringUtils.parseBareAddress(peerjid);
			 if(UcSTARRTCController.getInstance().getRtcConfig().isPeerAndroid()){
				     userjid=userjid+"/android";
			 }else if(UcSTARRTCController.getInstance().getRtcConfig().isPeerIos()){
				     userjid=userjid+"/iphone";
			 }else{
				     userjid=userjid+"/QIMJABBER";
			 }
			// The sender is the static userJid plus /android, the command type is jsoncommand, and
			// the json text is converted with toDecimalUnicode before sending.
			IxteRoClient.sendWebrtcNegotiation(IxteRoLoginActivity.userJid+"/android", userjid, "jsoncommand",	UcStringUtil.toDecimalUnicode(json));
		}
	}

}

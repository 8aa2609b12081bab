/*
 * Updates the user's contact details: it reads mobile, phone, email and signature from a bundle in
 * the request's data parcel, sends them to the server when the connection is up, and broadcasts
 * repair_userinfo_result carrying the server's mobileExists and emailExists answers.
 */
package com.ralbenor.ixtero.service.intent.impl;

import android.content.Intent;
import android.os.Bundle;

import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;
import com.ralbenor.ixtero.service.lifecycle.UcConnection;

import java.util.Map;

import selsalin.ixtero.api.IxteRoClient;

/**
 * 	个人信息修改处理Handler
 *
 */
public class IHRepairSelfInfoHandler implements IServiceIntentHandler {

	/**
	 * These hold the values of the latest request and are overwritten on every call.
	 */
	String mobile = null;
	String phone = null;
	String email = null;
	String signature = null;
	


	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent) throws IxteroIntentHandlerException {
		UcConnection con = IxteRoConnectionManager.getInstance().getConn();
		// readBundle reads from the parcel's current position, so the caller must leave the parcel
		// positioned at the written bundle; no rewind is done here.
		Bundle data = _intent.getTrasData().getData().readBundle();
		mobile = data.getString("mobile");
		this.phone = data.getString("phone");
		this.email = data.getString("email");
		this.signature = data.getString("signature");
		
		// With no connection, or a dropped one, nothing is sent and no broadcast goes out.
		if(con != null && con.isConnected() ){
			 // Phone is passed before mobile here; a null result means no broadcast is sent.
			 Map<String, String> resData = IxteRoClient.updateUser(phone, mobile, email, signature);
			 if(resData != null){
				 String mobileExists = resData.get("mobileExists");
				 String emailExists = resData.get("emailExists");
				 Intent intent = new Intent("repair_userinfo_result");
				 intent.putExtra("mobile", mobileExists);
				 intent.putExtra("email", emailExists);
				 IxteRoClient.getContext().sendBroadcast(intent);
			 }
			
		}
	}

}

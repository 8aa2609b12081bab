/*
 * Handles a self-info face request by fetching the connection, the request's data and reply
 * parcels and the business service center, without reading from or writing to either parcel.
 */
package com.ralbenor.ixtero.service.intent.impl;

import com.ralbenor.ixtero.center.IxteroBizServiceCenter;
import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;

public class IHRepairSelfInfoFaceHandler implements IServiceIntentHandler{
	String binval;
	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent)
			throws IxteroIntentHandlerException {
		IxteRoConnectionManager.getInstance().getConn();
		_intent.getTrasData().getData();
		_intent.getTrasData().getReply();
		IxteroBizServiceCenter.getInstance();
	}
}

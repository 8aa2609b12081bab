/*
 * Returns a user's profile: it reads a username from the request parcel at its current position
 * and, when the name is non-empty and a connection with a non-empty user exists, writes the
 * UserEntry fetched from the server to the reply as a serializable.
 */
package com.ralbenor.ixtero.service.intent.impl;

import android.os.Parcel;

import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;
import com.ralbenor.ixtero.service.lifecycle.UcConnection;
import com.ralbenor.ixtero.utils.UcStringUtil;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.model.UserEntry;

/**
 * 	获取用户信息请求Handler
 *
 */
public class IHTransCodeGetUserEntryInfoIDHandler implements IServiceIntentHandler {
	public IHTransCodeGetUserEntryInfoIDHandler() {
		super();
	}
	
	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent) throws IxteroIntentHandlerException {
		UcConnection connection = IxteRoConnectionManager.getInstance().getConn();
		Parcel reply = _intent.getTrasData().getReply();
		String userName = _intent.getTrasData().getData().readString();
		// If any check fails, nothing is written, so callers must handle an empty reply.
		if (!UcStringUtil.isEmpty(userName) && connection != null&& !UcStringUtil.isEmpty(connection.getUser())) {
			UserEntry user = IxteRoClient.getUserInfo(userName);
			 
			// Written at the reply's current position, with no rewind first.
			reply.writeSerializable(user);
		}
	}

}

/*
 * Looks up a user's presence by the jid string at offset 0 of the request parcel and writes four
 * strings to the reply from offset 0: the status text three times, then the username.
 */
package com.ralbenor.ixtero.service.intent.impl;

import android.os.Parcel;

import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.model.UserStatus;

public class IHTransCodeGetPresenceHandler implements IServiceIntentHandler {

	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent)
			throws IxteroIntentHandlerException {
		Parcel data = _intent.getTrasData().getData();
		Parcel reply = _intent.getTrasData().getReply();
		data.setDataPosition(0);
		reply.setDataPosition(0);
		
		String jid = data.readString();
		UserStatus presence = IxteRoClient.getUserStatue(jid);
		// Readers must take the four strings in this order; the first three are the same text.
		reply.writeString(presence.getStatue().toString());
		reply.writeString(presence.getStatue().toString());
		reply.writeString(presence.getStatue().toString());
		reply.writeString(presence.getUsername());
	}

}

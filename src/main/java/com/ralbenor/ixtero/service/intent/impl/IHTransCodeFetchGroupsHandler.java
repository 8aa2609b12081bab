/*
 * Answers a fetch-groups request: it reads one customised string from the data parcel, rewinds it
 * and reads an int, and for a logged-in user writes a string list to the reply starting from
 * offset 0.
 */
package com.ralbenor.ixtero.service.intent.impl;

import android.os.Parcel;

import com.ralbenor.ixtero.center.IxteroBizServiceCenter;
import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;

import java.util.ArrayList;
import java.util.List;

public class IHTransCodeFetchGroupsHandler implements IServiceIntentHandler {

	private IxteroBizServiceCenter bizCenter;
	
	public IHTransCodeFetchGroupsHandler(){
		bizCenter = IxteroBizServiceCenter.getInstance();
	}
	
	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent) throws IxteroIntentHandlerException {
		IxteRoConnectionManager.getInstance().getConn();
		_intent.getConnServiceContext().getPrefs();
		
		//BEGIN 合作定制化
		_intent.getTrasData().getData().readString();
		//END 合作定制化
		
		Parcel data = _intent.getTrasData().getData();
		Parcel reply = _intent.getTrasData().getReply();
		_intent.getTrasData().getFlags();
		_intent.getConnServiceContext();
		// The rewind makes the int below come from offset 0 whatever was read above.
		data.setDataPosition(0);
		
		data.readInt();
		
		List<String> mygroup = new ArrayList<String>();
		
		// Logged-out callers get the reply back untouched.
		if (!IxteRoConnectionManager.getInstance().isUserLoggedIn())
			return;
		
		// The reply is rewound so the list overwrites its contents from offset 0.
		reply.setDataPosition(0);
		reply.writeStringList(mygroup);
	}

}

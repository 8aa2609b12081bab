package com.ralbenor.ixtero.service.intent.impl;

import android.os.Parcel;

import com.ralbenor.ixtero.center.IxteroBizServiceCenter;
import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;

import java.util.ArrayList;
import java.util.List;

/**
 * 	获取好友列表请求Handler
 *
 */
public class IHTransCodeFetchMyContactsHandler implements IServiceIntentHandler {

	private IxteroBizServiceCenter bizCenter;
	
	public IHTransCodeFetchMyContactsHandler(){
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
		
		// Undoes the advance made by the customised readString, so readInt reads from offset 0.
		data.setDataPosition(0);
		
		data.readInt();

		List<String> mycontancts = new ArrayList<String>();

		// Logged-out callers get no reply data. Logged-in callers get the reply rewound and
		// overwritten with the contact list, created empty here.
		if (!IxteRoConnectionManager.getInstance().isUserLoggedIn())
			return;
		
		reply.setDataPosition(0);
		reply.writeStringList(mycontancts);
	}

}

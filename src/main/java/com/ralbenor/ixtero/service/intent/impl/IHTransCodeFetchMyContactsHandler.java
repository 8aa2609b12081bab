package com.ralbenor.ixtero.service.intent.impl;

import android.os.Parcel;

import com.ralbenor.ixtero.center.IxteroBizServiceCenter;
import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;

import java.util.ArrayList;
import java.util.List;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.biz.manager.IxteroBindGroupManager;
import selsalin.ixtero.biz.pojo.IxteroBindGroup;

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
		
		Parcel data = _intent.getTrasData().getData();
		Parcel reply = _intent.getTrasData().getReply();
		_intent.getTrasData().getFlags();
		_intent.getConnServiceContext();
		
		// The caller writes the group type as an int; it is read from offset 0.
		data.setDataPosition(0);
		
		data.readInt();

		List<String> mycontancts = new ArrayList<String>();

		// Logged-out callers get no reply data. Logged-in callers get the reply rewound and
		// overwritten with the id of the user's contact group, when the server has one.
		if (!IxteRoConnectionManager.getInstance().isUserLoggedIn())
			return;
		IxteroBindGroup mycontacts = IxteroBindGroupManager.getInstance().getMycontactsBindGroup(
				IxteRoClient.getLoginUsername());
		if (mycontacts != null)
			mycontancts.add(mycontacts.getId());
		
		reply.setDataPosition(0);
		reply.writeStringList(mycontancts);
	}

}

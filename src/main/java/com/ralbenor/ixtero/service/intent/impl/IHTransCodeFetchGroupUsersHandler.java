package com.ralbenor.ixtero.service.intent.impl;

import android.os.Parcel;

import com.ralbenor.ixtero.center.IxteroBizServiceCenter;
import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;

import selsalin.ixtero.biz.manager.IxteroBindGroupManager;

/**
 * 	获取指定群组成员列表请求Handler
 *
 */
public class IHTransCodeFetchGroupUsersHandler implements IServiceIntentHandler {

	private IxteroBizServiceCenter bizCenter;
	
	public IHTransCodeFetchGroupUsersHandler(){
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
		_intent.getTrasData().getReply();
		_intent.getTrasData().getFlags();
		_intent.getConnServiceContext();
		// The customised readString above advances the parcel. Rewinding to 0 makes the next
		// readString read the same first string again.
		data.setDataPosition(0);
		
		String groupid = data.readString();

		// When logged in, the group's members are fetched from the server into the local store;
		// the reply parcel is returned exactly as received.
		if (IxteRoConnectionManager.getInstance().isUserLoggedIn())
			IxteroBindGroupManager.getInstance().getBindGroupUser(groupid);
	}

}

/*
 * Binder request that reads a group id and a new name, runs manage when the connection is usable,
 * and writes 0 for success or 1 for failure into the reply. Subclasses override manage to run
 * other group actions with the same Parcel layout.
 */
package com.ralbenor.ixtero.service.intent.impl;

import android.os.Parcel;

import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;

import selsalin.ixtero.biz.manager.IxteroBindGroupManager;

/**
 * 群组管理（修改群组名称）请求Handler：请求为群组id、新名称；应答 0 成功，1 失败
 */
public class IHGroupManagerHandler implements IServiceIntentHandler {

	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent) throws IxteroIntentHandlerException {
		Parcel data = _intent.getTrasData().getData();
		// The order must match the caller's writes: group id first, then the name.
		String groupid = data.readString();
		String groupname = data.readString();
		boolean ok = IxteRoConnectionManager.getInstance().isConnect() && manage(groupid, groupname);
		_intent.getTrasData().getReply().writeInt(ok ? 0 : 1);
	}

	/**
	 * Hook for the actual group action; its result decides the 0 or 1 reply.
	 */
	protected boolean manage(String groupid, String groupname) {
		return IxteroBindGroupManager.getInstance().editBindGroupName(groupid, groupname);
	}
}

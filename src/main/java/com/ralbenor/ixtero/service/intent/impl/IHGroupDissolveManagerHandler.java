/*
 * Binder request that dissolves a group the user manages: it reads the group id from the request
 * Parcel and writes 0 on success or 1 on failure into the reply.
 */
package com.ralbenor.ixtero.service.intent.impl;

import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;

import selsalin.ixtero.biz.manager.IxteroBindGroupManager;

/**
 * 解散（自己管理的）群组请求Handler：请求为群组id；应答 0 成功，1 失败
 */
public class IHGroupDissolveManagerHandler implements IServiceIntentHandler {

	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent) throws IxteroIntentHandlerException {
		String groupid = _intent.getTrasData().getData().readString();
		// Short-circuit: when offline, no dissolve call is made and the reply is 1.
		boolean ok = IxteRoConnectionManager.getInstance().isConnect()
				&& IxteroBindGroupManager.getInstance().deleteMyManagerBindGroup(groupid);
		// The reply always holds exactly one int, whatever the outcome.
		_intent.getTrasData().getReply().writeInt(ok ? 0 : 1);
	}
}

package com.ralbenor.ixtero.service.intent.impl;

import android.os.Parcel;

import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;

import selsalin.ixtero.biz.manager.IxteroBindGroupManager;

/**
 * 退出群组请求Handler：请求为群组id、群组名称；应答 0 成功，1 失败
 */
public class IHGroupQuitManagerHandler implements IServiceIntentHandler {

	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent) throws IxteroIntentHandlerException {
		Parcel data = _intent.getTrasData().getData();
		String groupid = data.readString();
		String groupname = data.readString();
		boolean ok = IxteRoConnectionManager.getInstance().isConnect()
				&& IxteroBindGroupManager.getInstance().deleteMyJoinBindGroup(groupid, groupname);
		_intent.getTrasData().getReply().writeInt(ok ? 0 : 1);
	}
}

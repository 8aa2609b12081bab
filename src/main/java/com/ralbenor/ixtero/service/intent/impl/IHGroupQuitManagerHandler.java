/*
 * Leaves a joined group as the logged-in user, reusing the parent's request reading, connection
 * check and 0/1 reply.
 */
package com.ralbenor.ixtero.service.intent.impl;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.biz.manager.IxteroBindGroupManager;

/**
 * 退出群组请求Handler：请求为群组id、群组名称；应答 0 成功，1 失败
 */
public class IHGroupQuitManagerHandler extends IHGroupManagerHandler {

	@Override
	protected boolean manage(String groupid, String groupname) {
		// The name the parent reads is ignored; the group is left by id for the current login
		// user.
		return IxteroBindGroupManager.getInstance().deleteMyJoinBindGroup(groupid, IxteRoClient.getLoginUsername());
	}
}

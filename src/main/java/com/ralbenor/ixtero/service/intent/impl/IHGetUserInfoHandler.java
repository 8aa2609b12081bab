/*
 * Looks up a user's profile on a background thread and broadcasts it under start.personinfo
 * together with the requested jid.
 */
package com.ralbenor.ixtero.service.intent.impl;

import android.content.Intent;

import com.ralbenor.ixtero.service.IxteRoConnectionService;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.model.UserEntry;

/**
 * 获取用户信息Handler：取用户 jid 的信息，以 start.personinfo {jid, userinfo} 回传
 */
public class IHGetUserInfoHandler implements IServiceIntentHandler {

	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent) throws IxteroIntentHandlerException {
		final String jid = _intent.getIntent().getStringExtra("jid");
		final IxteRoConnectionService service = _intent.getConnServiceContext();
		// The lookup is a blocking client call, so it runs on its own thread; the jid is echoed so
		// that receivers can match the answer to their request.
		new Thread() {
			public void run() {
				UserEntry user = IxteRoClient.getUserInfo(jid);
				Intent intent = new Intent("com.ralbenor.ixtero.androidim.start.personinfo");
				intent.putExtra("jid", jid);
				intent.putExtra("userinfo", user);
				service.sendBroadcast(intent);
			}
		}.start();
	}
}

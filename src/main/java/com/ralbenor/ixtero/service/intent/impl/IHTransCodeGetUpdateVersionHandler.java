package com.ralbenor.ixtero.service.intent.impl;

import com.ralbenor.ixtero.center.IxteroBizServiceCenter;
import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;

/**
 * 	获取版本升级信息请求Handler
 *
 */
public class IHTransCodeGetUpdateVersionHandler implements IServiceIntentHandler {

	private IxteroBizServiceCenter bizCenter;
	
	public IHTransCodeGetUpdateVersionHandler(){
		bizCenter = IxteroBizServiceCenter.getInstance();
	}
	
	/**
	 * Consumes one customised string from the request and fetches the reply and flags, but writes
	 * nothing to the reply.
	 */
	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent) throws IxteroIntentHandlerException {
		IxteRoConnectionManager.getInstance().getConn();
		_intent.getConnServiceContext().getPrefs();
		
		//BEGIN 合作定制化
		_intent.getTrasData().getData().readString();
		//END 合作定制化
		
		_intent.getTrasData().getData();
		_intent.getTrasData().getReply();
		_intent.getTrasData().getFlags();
	}

}

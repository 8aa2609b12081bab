package com.ralbenor.ixtero.service.intent.impl;

import android.os.Parcel;

import com.ralbenor.ixtero.center.IxteroBizServiceCenter;
import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;
import com.ralbenor.ixtero.update.UcUpdateConfig;

import java.util.Arrays;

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
	 * Consumes one customised string from the request and writes the server's newest version to
	 * the reply as the string list [verName, apkurl]; the reply stays empty when none is found.
	 */
	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent) throws IxteroIntentHandlerException {
		IxteRoConnectionManager.getInstance().getConn();
		_intent.getConnServiceContext().getPrefs();
		
		//BEGIN 合作定制化
		_intent.getTrasData().getData().readString();
		//END 合作定制化
		
		_intent.getTrasData().getData();
		Parcel reply = _intent.getTrasData().getReply();
		_intent.getTrasData().getFlags();
		String[] version = UcUpdateConfig.getServerVersion();
		if (version != null) {
			reply.setDataPosition(0);
			reply.writeStringList(Arrays.asList(version));
		}
	}

}

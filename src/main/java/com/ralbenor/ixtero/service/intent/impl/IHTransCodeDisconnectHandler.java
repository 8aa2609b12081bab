package com.ralbenor.ixtero.service.intent.impl;

import com.ralbenor.ixtero.service.IxteRoConnectionService;
import com.ralbenor.ixtero.service.conn.IxteRoConnectionManager;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;
import com.ralbenor.ixtero.tools.FileService;
import com.ralbenor.ixtero.utils.UcLogCat;

import selsalin.ixtero.api.IxteRoClient;

public class IHTransCodeDisconnectHandler implements IServiceIntentHandler {

	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent)
			throws IxteroIntentHandlerException {
		IxteRoConnectionManager.getInstance().getConn();
		IxteRoConnectionService context = _intent.getConnServiceContext();
		//成功断开连接(注销),清除所有状态信息,退出当前系统
		FileService.delIxteroSDExternalPath(true);//清空缓存路径文件
		// Logout runs in a try block. If logout throws, the error is printed and logged, and the
		// service is still stopped in the finally block.
		try {
			IxteRoClient.logout();
		} catch (Exception e) {
			e.printStackTrace();
			// Appending an empty string keeps the log text non-null when the exception has no
			// message.
			UcLogCat.e(IHTransCodeDisconnectHandler.class.getName(),
					e.getMessage() + "");
		} finally {
			if(context != null){
				context.exitStopService();	
			}
		}
	}

}

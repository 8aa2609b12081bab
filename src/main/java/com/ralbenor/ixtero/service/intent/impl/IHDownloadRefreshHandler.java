/*
 * Saves the new status of a downloaded file from the "file" extra, then broadcasts that messages
 * should be redrawn.
 */
package com.ralbenor.ixtero.service.intent.impl;

import android.content.Intent;

import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;

import selsalin.ixtero.api.model.FileObj;
import selsalin.ixtero.api.service.IxteroMessageService;

/**
 * 文件下载完成Handler：保存文件的状态和路径，通知消息界面刷新
 */
public class IHDownloadRefreshHandler implements IServiceIntentHandler {

	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent) throws IxteroIntentHandlerException {
		// The status is saved before the broadcast, so receivers reading the message store see the
		// update.
		IxteroMessageService.updateFileStatus((FileObj) _intent.getIntent().getSerializableExtra("file"));
		_intent.getConnServiceContext().sendBroadcast(new Intent("com.ralbenor.ixtero.updatemessage"));
	}
}

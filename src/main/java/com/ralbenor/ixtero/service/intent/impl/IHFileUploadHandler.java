/*
 * Sends a file, image or voice clip to a single-chat target through the message service, creating
 * the conversation first.
 */
package com.ralbenor.ixtero.service.intent.impl;

import android.content.Intent;

import com.ralbenor.ixtero.center.IxteroBizServiceCenter;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;

import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.service.IxteroConversationService;

/**
 * 发送文件（图片、文件、语音）请求Handler：extras path、isImage、chattarget
 */
public class IHFileUploadHandler implements IServiceIntentHandler {

	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent) throws IxteroIntentHandlerException {
		Intent intent = _intent.getIntent();
		// The message service exists only after login, so the request fails with an exception
		// instead of a null dereference.
		if (IxteroBizServiceCenter.getInstance().getMessageService() == null) {
			throw new IxteroIntentHandlerException("upload.file: not logged in");
		}
		// Creating the conversation first means the sent file has a conversation to belong to; it
		// is always a single chat here.
		IxteroConversationService.justCreateConversation(intent.getStringExtra("chattarget"), ConversationType.single);
		IxteroBizServiceCenter.getInstance().getMessageService().sendUcMessageFile(intent.getStringExtra("path"),
				intent.getBooleanExtra("isImage", false), intent.getStringExtra("chattarget"));
	}
}

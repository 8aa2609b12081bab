/*
 * Deletes the stored messages and conversation for a chat target. It reports the result code to
 * the message service when one exists, then broadcasts refreshes for that chat's history and for
 * the conversation list.
 */
package com.ralbenor.ixtero.service.intent.impl;

import android.content.Intent;

import com.ralbenor.ixtero.center.IxteroBizServiceCenter;
import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;

import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.service.IxteroMessageService;

/**
 * 删除聊天记录请求Handler：删除会话 chattarget（类型 chattype）的消息及会话，再通知界面刷新
 */
public class IHDeleteChathistryHandler implements IServiceIntentHandler {

	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent) throws IxteroIntentHandlerException {
		Intent intent = _intent.getIntent();
		String target = intent.getStringExtra("chattarget");
		// chattype may arrive as a ConversationType object or as its int value; a missing int
		// falls back to single.
		Object type = intent.getExtras().get("chattype");
		ConversationType chattype = type instanceof ConversationType ? (ConversationType) type
				: ConversationType.valueOf(intent.getIntExtra("chattype", ConversationType.single.getValue()));
		int result = IxteroMessageService.deleteMessage(target, chattype);
		// The message service exists only after login has started the business services, so the
		// deletion runs even without it and only the result report is skipped.
		if (IxteroBizServiceCenter.getInstance().getMessageService() != null) {
			IxteroBizServiceCenter.getInstance().getMessageService().notifyDeletResult(result);
		}
		// The chat screen gets the target id so it can tell whether the refresh is for the
		// conversation it shows.
		Intent refresh = new Intent("com.ralbenor.ixtero.androidim.refresh.chathistory");
		refresh.putExtra("targetid", target);
		_intent.getConnServiceContext().sendBroadcast(refresh);
		_intent.getConnServiceContext().sendBroadcast(new Intent("com.ralbenor.ixtero.androidim.refresh.listview"));
	}
}

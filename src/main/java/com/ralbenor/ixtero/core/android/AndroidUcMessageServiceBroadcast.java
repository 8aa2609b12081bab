/*
 * Receiver that asks the message service to alert the user about a conversation whose latest
 * message is still unread.
 */
package com.ralbenor.ixtero.core.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralbenor.ixtero.core.message.UcMessageService;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.model.Conversation;
import selsalin.ixtero.api.model.Message;

/**
 * 新消息广播（extra targetid）的接收者：会话的最新消息未读时，由消息服务提醒用户
 */
public class AndroidUcMessageServiceBroadcast extends BroadcastReceiver {
	private UcMessageService service;

	public AndroidUcMessageServiceBroadcast(UcMessageService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String targetid = intent.getStringExtra("targetid");
		// Broadcasts with no targetid, or for a conversation the client does not know, are
		// ignored.
		if (targetid == null) {
			return;
		}
		Conversation conversation = IxteRoClient.getConversation(targetid);
		if (conversation == null) {
			return;
		}
		Message message = conversation.getLatestMessage();
		// A readed value of 0 is taken as unread. Any other value, or a conversation with no
		// messages, gives no alert.
		if (message != null && message.getReaded() == 0) {
			service.notifyUser(message);
		}
	}
}

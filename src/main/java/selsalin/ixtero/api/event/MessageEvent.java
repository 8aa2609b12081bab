package selsalin.ixtero.api.event;

import selsalin.ixtero.api.model.Message;

/**
 * 收到消息
 */
public class MessageEvent {

	private Message message;

	public MessageEvent(int code, String desc, Message message) {
		this.message = message;
	}

	public Message getMessage() {
		return message;
	}

}

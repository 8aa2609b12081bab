package selsalin.ixtero.api.event;

import selsalin.ixtero.api.model.Message;

/**
 * 收到消息
 */
public class MessageEvent {

	private int code;

	private String desc;

	private Message message;

	public MessageEvent(int code, String desc, Message message) {
		this.code = code;
		this.desc = desc;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public Message getMessage() {
		return message;
	}

}

package selsalin.ixtero.api.listener;

import selsalin.ixtero.api.model.Message;

/**
 * 消息通知.
 */
public interface IIxteroMessageListener {

	/**
	 * 接收消息
	 */
	void receiveMessage(Message msg);

}

/*
 * Callback pair an implementer receives when the connection opens or closes.
 */
package selsalin.ixtero.api.listener;

public interface IIxteroConnectListener {

	/**
	 * 连接关闭通知
	 */
	void isClosed();

	/**
	 * 连接通知
	 */
	void isConnect();
}

/*
 * Fixed result of a login or re-login attempt, holding a success flag, an error code and a data
 * string, all set once by the constructor.
 */
package selsalin.ixtero.tools.xmpp.base;

/**
 * 登录/重登的结果: errorcode 0 为成功, 其它见 RXMPPClientManager.login
 */
public class RXMPPResponse {

	/**
	 * This field has no getter, so outside code can read it only through toString.
	 */
	private boolean success;

	private int errorcode;

	private String data;

	public RXMPPResponse(boolean _success, int _errorcode, String _data) {
		this.success = _success;
		this.errorcode = _errorcode;
		this.data = _data;
	}

	public int getErrorcode() {
		return errorcode;
	}

	public String getData() {
		return data;
	}

	@Override
	public String toString() {
		return "[RXMPPResponse]:" + success + "|" + errorcode + "|" + data;
	}
}

package selsalin.ixtero.biz.exception;

/**
 * 客户端调用异常，code 见 IxteroConstants(200 未登录/未连接，201 socket为空，202 未连接或超时)
 */
public class IxteroClientException extends Exception {
	private static final long serialVersionUID = 1L;

	public IxteroClientException(int code, String message) {
		super(message);
	}
}

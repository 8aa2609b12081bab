package selsalin.ixtero.api.model;

/**
 * 登录结果
 */
public class LoginResult {

	private int errorcode;

	private String data;

	public LoginResult(int errorcode, String data) {
		this.errorcode = errorcode;
		this.data = data;
	}

	public int getErrorcode() {
		return errorcode;
	}

	public String getData() {
		return data;
	}

	public String toString() {
		return "LoginResult [errorcode=" + errorcode + ", data=" + data + "]";
	}

}

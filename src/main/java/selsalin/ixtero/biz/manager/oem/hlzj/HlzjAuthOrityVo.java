/*
 * Holds the text of each permission element from an authority reply as raw strings; the SAX
 * handler in HlzjAuthOrityManager fills it through the setters.
 */
package selsalin.ixtero.biz.manager.oem.hlzj;

public class HlzjAuthOrityVo {
	private String username;
	private String bindgroup;
	private String sendfile;
	private String loginpc;
	private String longinmb;
	private String msg;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getBindgroup() {
		return bindgroup;
	}

	public void setBindgroup(String bindgroup) {
		this.bindgroup = bindgroup;
	}

	public String getSendfile() {
		return sendfile;
	}

	public void setSendfile(String sendfile) {
		this.sendfile = sendfile;
	}

	public String getLoginpc() {
		return loginpc;
	}

	public void setLoginpc(String loginpc) {
		this.loginpc = loginpc;
	}

	public String getLonginmb() {
		return longinmb;
	}

	public void setLonginmb(String longinmb) {
		this.longinmb = longinmb;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Joins the six fields with a vertical bar in declaration order, and unset fields print as
	 * null. For example, with only username 101 set the result is 101|null|null|null|null|null.
	 */
	public String toString() {
		String str = "";
		str += username + "|" + bindgroup + "|" + sendfile + "|" + loginpc
				+ "|" + longinmb + "|" + msg;
		return str;
	}
}

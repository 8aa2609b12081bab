/*
 * Plain holder of connection settings kept as strings: domain, session id, server address and
 * port. There is no validation in any accessor.
 */
package selsalin.ixtero.biz.manager.oem.wjx;

/**
 * 系统配置
 */
public class WxjBizSystemConfigVo {
	private String serverDomain;
	private String sessionid;
	private String serverip;
	/**
	 * The port is kept as a string and is never parsed here.
	 */
	private String port;

	public WxjBizSystemConfigVo() {
	}

	public void setServerDomain(String serverDomain) {
		this.serverDomain = serverDomain;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getServerip() {
		return serverip;
	}

	public void setServerip(String serverip) {
		this.serverip = serverip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}
}

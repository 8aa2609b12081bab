/*
 * Plain bean for one server entry: a user name, a server address and a port.
 */
package com.ralbenor.ixtero.core.model;

/**
 * 服务器设置文件（server_setting.xml）中的一项：用户名、服务器地址和端口
 */
public class IxteroSettingEntry {
	private String name;
	private String ip;
	/**
	 * The port is kept as a string, so callers must parse it before connecting.
	 */
	private String port;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}
}

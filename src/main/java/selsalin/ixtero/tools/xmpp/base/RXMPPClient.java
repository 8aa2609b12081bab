/*
 * Holds the state of one XMPP session: credentials, server address, the domain and resource used
 * to build JIDs, the login, stream-auth and presence flags, and a string map of extra values
 * filled from the login reply. The client and its socket point at each other: setSocClient stores
 * the socket and hands this object to it through setUc. logout clears both flags and then closes
 * that socket, keeping the socket reference.
 */
package selsalin.ixtero.tools.xmpp.base;

import java.util.HashMap;
import java.util.Map;

import selsalin.ixtero.tools.xmpp.socket.RXMPPSocketClient;
import selsalin.ixtero.utils.IxteroConstants;

public class RXMPPClient {

	/**
	 * The address and port defaults last only until the constructor, which always overwrites both.
	 */
	private String serverip = "127.0.0.1";

	private int port = 5200;

	private RXMPPSocketClient socClient;

	private String username;

	private String password;

	/**
	 * Read by the manager right after a synchronous connect; if already true, login counts as done
	 * without sending a login packet.
	 */
	private boolean isStreamAuthed = false;

	private String resource = IxteroConstants.LOGIN_RESOURCE;

	/**
	 * Stays null until set, and while it is null both JID getters return an empty string.
	 */
	private String serverdomain;
	private String streamid;

	private boolean islogined = false;

	private boolean presenced = false;

	/**
	 * Zero until set; the manager returns the current time instead when no client exists.
	 */
	private long firstSyncTime = 0;

	private String version = "";

	private Map<String, String> extdata = new HashMap<String, String>();

	public RXMPPClient(String _username, String _password, String _serverip,
			int _port, RXMPPSocketClient _soc) {
		this.username = _username;
		this.serverip = _serverip;
		this.password = _password;
		this.port = _port;
		this.isStreamAuthed = false;
		// Goes through setSocClient so the socket also gets its link back to this client.
		setSocClient(_soc);
	}
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	

	public String getUserJid() {
		return (this.username != null && this.serverdomain != null) ? this.username + "@" + this.serverdomain : "";
	}

	public String getUserJidFull() {
		return (this.username != null && this.serverdomain != null) ? this.username + "@"
				+ this.serverdomain + "/" + this.resource : "";
	}

	public String getServerip() {
		return serverip;
	}

	public void setServerip(String serverip) {
		this.serverip = serverip;
	}

	public String getServerdomain() {
		return serverdomain;
	}

	public void setServerdomain(String serverdomain) {
		this.serverdomain = serverdomain;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public boolean isIslogined() {
		return islogined;
	}

	public void setIslogined(boolean islogined) {
		this.islogined = islogined;
	}

	public RXMPPSocketClient getSocClient() {
		return socClient;
	}

	public void setSocClient(RXMPPSocketClient socClient) {
		this.socClient = socClient;
		if (this.socClient != null) {
			this.socClient.setUc(this);
		}
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * The flags are cleared before the close, so the client reads as logged out whatever
	 * closeSocket does.
	 */
	public void logout() {
		this.islogined = false;
		this.isStreamAuthed = false;
		if (this.socClient != null) {
			this.socClient.closeSocket(true);
		}

	}

	public boolean isPresenced() {
		return presenced;
	}

	public void setPresenced(boolean presenced) {
		this.presenced = presenced;
	}

	public String getStreamid() {
		return streamid;
	}

	public void setStreamid(String streamid) {
		this.streamid = streamid;
	}

	public void setIsStreamAuthed(boolean b) {
		this.isStreamAuthed = b;
	}

	public boolean isStreanAuthed() {
		return this.isStreamAuthed;
	}

	public String getExtData(String _key) {
		return extdata.get(_key);
	}

	public void putExtData(String _key, String _value) {
		// A null key or value is dropped without notice.
		if (_key != null && _value != null) {
			extdata.put(_key, _value);
		}
	}

	public void putExtData(Map<String, String> _extData) {
		// Unlike the single put, this copies every entry unfiltered, and a null map throws
		// NullPointerException.
		extdata.putAll(_extData);
	}

	public long getFirstSyncTime() {
		return firstSyncTime;
	}

	public void setFirstSyncTime(long firstSyncTime) {
		this.firstSyncTime = firstSyncTime;
	}
}

/*
 * Holds the settings of one audio or video call session: server addresses, the local extension and
 * password, peer details and a call type. It is a plain serializable bean whose setters store
 * values as given, with no checks. It also has an error flag that starts false.
 */
package selsalin.ixtero.api.model;

import java.io.Serializable;

/**
 * 音视频通话
 */
public class AudioVideo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps streams written by one build readable by another while the
	 * fields stay compatible. Change it only when breaking that form.
	 */
	private static final long serialVersionUID = 8310906127664587841L;
	private String addr;
	private String extension;
	private String passwd;
	private String type;
	private boolean video;
	private String sipserver;
	private String from;
	private String wsserver;
	private String iceserver;
	private String phonenumber;
	private String rtcresource;// rtc ticket信息
	private String peername;// 对端sip名称
	/**
	 * Starts false, so a newly built object reads as not in error until setError(true) is called.
	 */
	private boolean error = false;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	/**
	 * 获取当前音频通话的类型: offer、answer
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 返回 通讯通道的sip provider地址
	 */
	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	/**
	 * sip server是否支持视频
	 */
	public boolean getVideo() {
		// Returns the flag set through setVideo; the field defaults to false.
		return this.video;
	}

	/**
	 * 用作判定终端是否支持媒体类型 如果为video，则说明当前选用的服务器支持video被调方需要根据具体需要进行开启或关闭
	 */
	public void setVideo(boolean b) {
		this.video = b;
	}

	/**
	 * 获取返回的sip服务器地址
	 */
	public String getSipserver() {
		return sipserver;
	}

	public void setSipserver(String sipserver) {
		this.sipserver = sipserver;
	}

	/**
	 * 获取返回的本端SIP名称，此名称用于拨打时的配置
	 */
	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	/**
	 * 获取音频通道的密码，此密码为message中的密码，且可用于音频的拨打
	 */
	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	/**
	 * 获取websocket地址
	 */
	public String getWsserver() {
		return wsserver;
	}

	public void setWsserver(String wsserver) {
		this.wsserver = wsserver;
	}

	/**
	 * 获取ice服务器地址
	 */
	public String getIceserver() {
		return iceserver;
	}

	public void setIceserver(String iceserver) {
		this.iceserver = iceserver;
	}

	/**
	 * 获取电话号码，用于使用当前通道对电话进行拨打
	 */
	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	/**
	 * rtc ticket信息
	 */
	public String getRtcresource() {
		return rtcresource;
	}

	public void setRtcresource(String rtcresource) {
		this.rtcresource = rtcresource;
	}

	/**
	 * 获取对端sip名称
	 */
	public String getPeername() {
		return peername;
	}

	public void setPeername(String peername) {
		this.peername = peername;
	}
}

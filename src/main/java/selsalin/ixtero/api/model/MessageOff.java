package selsalin.ixtero.api.model;

/**
 * 离线消息
 */
public class MessageOff {
	private String id;// msguri
	private String chattype;
	private String body;
	private String confid;
	private String confname;
	private String time;// yyyy-MM-dd HH:mm:ss
	private String sender;
	private String sendername;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getChattype() {
		return chattype;
	}

	public void setChattype(String chattype) {
		this.chattype = chattype;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getConfid() {
		return confid;
	}

	public void setConfid(String confid) {
		this.confid = confid;
	}

	public String getConfname() {
		return confname;
	}

	public void setConfname(String confname) {
		this.confname = confname;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSendername() {
		return sendername;
	}

	public void setSendername(String sendername) {
		this.sendername = sendername;
	}

}

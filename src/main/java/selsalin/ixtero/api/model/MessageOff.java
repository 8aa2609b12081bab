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

	public void setId(String id) {
		this.id = id;
	}

	public void setChattype(String chattype) {
		this.chattype = chattype;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setConfid(String confid) {
		this.confid = confid;
	}

	public void setConfname(String confname) {
		this.confname = confname;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setSendername(String sendername) {
		this.sendername = sendername;
	}

}

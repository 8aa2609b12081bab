/*
 * Holds one offline message as a plain bean: fourteen text fields with a getter and a setter for
 * each, and no checks or conversion. It is the element type of
 * IUCXmppMessageService.getOfflineMessageListNew, which is separate from the IxteroMessageRecent
 * objects that getOfflineMessageRecent returns. Nothing here ties the fields together; values are
 * stored exactly as they are set.
 */
package selsalin.ixtero.biz.pojo.extend;

/**
 * 
 * 描述:离线消息
 */
public class IxteroMessageOff {
	private String msgtype;
	private String msguri;
	private String username;
	/**
	 * The sizes and the time are kept as unparsed text, like every other field, so callers convert
	 * them to numbers themselves.
	 */
	private String msgsize;
	private String time;
	private String type;
	private String rec;
	private String size;
	private String chattype;
	private String confid;
	private String sender;
	private String sendername;
	private String confname;
	private String body;


	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public String getMsguri() {
		return msguri;
	}

	public void setMsguri(String msguri) {
		this.msguri = msguri;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMsgsize() {
		return msgsize;
	}

	public void setMsgsize(String msgsize) {
		this.msgsize = msgsize;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRec() {
		return rec;
	}

	public void setRec(String rec) {
		this.rec = rec;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getChattype() {
		return chattype;
	}

	public void setChattype(String chattype) {
		this.chattype = chattype;
	}

	public String getConfid() {
		return confid;
	}

	public void setConfid(String confid) {
		this.confid = confid;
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

	public String getConfname() {
		return confname;
	}

	public void setConfname(String confname) {
		this.confname = confname;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@Override
	public String toString() {		
		// Only sender and body appear in the text. A field that was never set prints as "null"
		// because of Java string concatenation: sender "a" with body "hi" gives "a hi", and with
		// no sender it gives "null hi".
		return sender + " "+body;
	}
	
	

}

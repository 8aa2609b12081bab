/*
 * Holds one entry of the recent-conversation list: the last message exchanged with one target,
 * that target's display name and its unread, total and offline counts. It is filled through
 * setters. Only msgid, content, type, target and unread count can be read back, while toString
 * prints every field.
 */
package selsalin.ixtero.biz.pojo;

/**
 * 最近会话：每个会话对象(target)的最后一条消息及未读数
 */
public class IxteroMessageRecent {
	private String msgid;
	private String msgtitle;
	private String msgcontent;
	private String sendtime;
	private int mediatype;
	private String msgtype;
	private String target;
	private String targetName;
	/**
	 * One of only five fields with a getter; allcount, offline, sendtime, mediatype, msgtitle and
	 * targetName have setters alone, so outside code sees them only through toString.
	 */
	private int unreaded;
	private int allcount;
	private int offline;

	public IxteroMessageRecent() {
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public void setMsgtitle(String msgtitle) {
		this.msgtitle = msgtitle;
	}

	public String getMsgcontent() {
		return msgcontent;
	}

	public void setMsgcontent(String msgcontent) {
		this.msgcontent = msgcontent;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public void setMediatype(int mediatype) {
		this.mediatype = mediatype;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public int getUnreaded() {
		return unreaded;
	}

	public void setUnreaded(int unreaded) {
		this.unreaded = unreaded;
	}

	public void setAllcount(int allcount) {
		this.allcount = allcount;
	}

	public void setOffline(int offline) {
		this.offline = offline;
	}

	@Override
	public String toString() {
		return "IxteroMessageRecent [msgid=" + msgid + ", msgtitle=" + msgtitle + ", msgcontent=" + msgcontent + ", sendtime=" + sendtime + ", mediatype=" + mediatype + ", msgtype=" + msgtype + ", target=" + target + ", targetName=" + targetName + ", unreaded=" + unreaded + ", allcount=" + allcount + ", offline=" + offline + "]";
	}
}

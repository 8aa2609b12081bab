/*
 * Bean for one stored message. It holds a numeric row id, a message id, the sender and sender
 * name, the target, the file name and path, and the type, title, two content strings and url. It
 * also holds integer media, transfer, read and send states, the send time, four spare strings, and
 * msguri and streamId. Accessors store and return values directly, and toString prints every
 * field.
 */
package selsalin.ixtero.biz.pojo;

/**
 * 消息(表ucmessage/ucmessagehistory)；targetID 为confid列，filenpath 为filepath列；ext1 文件大小，ext2 streamid
 */
public class IxteroMessage {
	/**
	 * Two identifiers coexist: id is an int key and msgid is a string, and the int reads as 0
	 * until it is set.
	 */
	private int id;
	private String msgid;
	private String msguser;
	private String msgusername;
	private String targetID;
	private String filenpath;
	private String filename;
	private String msgtype;
	private String msgtitle;
	private String msgcontent;
	/**
	 * msgcontent2 is a second content string, separate from msgcontent; nothing here keeps the two
	 * in sync.
	 */
	private String msgcontent2;
	private String msgurl;
	/**
	 * mediatype, transtype, readstatue and sendstatue are ints that read as 0 when unset; their
	 * codes are not defined in this class.
	 */
	private int mediatype;
	private int transtype;
	private int readstatue;
	private int sendstatue;
	/**
	 * sendtime is a string, so no format or ordering is enforced here.
	 */
	private String sendtime;
	/**
	 * ext1 to ext4 are strings, so a file size kept in ext1 is text, not a number.
	 */
	private String ext1;
	private String ext2;
	private String ext3;
	private String ext4;
	/**
	 * msguri and streamId are separate from the ext columns; setting one of them does not update
	 * ext2 or any other field.
	 */
	private String msguri;
	/**
	 * This field is spelled streamId in camel case, while XmppMessage and IxteroFile use streamid;
	 * its accessors are getStreamId and setStreamId.
	 */
	private String streamId;

	public IxteroMessage() {
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getMsguser() {
		return msguser;
	}

	public void setMsguser(String msguser) {
		this.msguser = msguser;
	}

	public String getMsgusername() {
		return msgusername;
	}

	public void setMsgusername(String msgusername) {
		this.msgusername = msgusername;
	}

	public String getTargetID() {
		return targetID;
	}

	public void setTargetID(String targetID) {
		this.targetID = targetID;
	}

	public String getFilenpath() {
		return filenpath;
	}

	public void setFilenpath(String filenpath) {
		this.filenpath = filenpath;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public String getMsgtitle() {
		return msgtitle;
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

	public String getMsgcontent2() {
		return msgcontent2;
	}

	public void setMsgcontent2(String msgcontent2) {
		this.msgcontent2 = msgcontent2;
	}

	public String getMsgurl() {
		return msgurl;
	}

	public void setMsgurl(String msgurl) {
		this.msgurl = msgurl;
	}

	public int getMediatype() {
		return mediatype;
	}

	public void setMediatype(int mediatype) {
		this.mediatype = mediatype;
	}

	public int getTranstype() {
		return transtype;
	}

	public void setTranstype(int transtype) {
		this.transtype = transtype;
	}

	public int getReadstatue() {
		return readstatue;
	}

	public void setReadstatue(int readstatue) {
		this.readstatue = readstatue;
	}

	public int getSendstatue() {
		return sendstatue;
	}

	public void setSendstatue(int sendstatue) {
		this.sendstatue = sendstatue;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public String getExt3() {
		return ext3;
	}

	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}

	public String getExt4() {
		return ext4;
	}

	public void setExt4(String ext4) {
		this.ext4 = ext4;
	}

	public String getMsguri() {
		return msguri;
	}

	public void setMsguri(String msguri) {
		this.msguri = msguri;
	}

	public String getStreamId() {
		return streamId;
	}

	public void setStreamId(String streamId) {
		this.streamId = streamId;
	}

	@Override
	public String toString() {
		// Lists all 23 fields in declaration order, printing null for unset strings.
		return "IxteroMessage [id=" + id + ", msgid=" + msgid + ", msguser=" + msguser + ", msgusername=" + msgusername + ", targetID=" + targetID + ", filenpath=" + filenpath + ", filename=" + filename + ", msgtype=" + msgtype + ", msgtitle=" + msgtitle + ", msgcontent=" + msgcontent + ", msgcontent2=" + msgcontent2 + ", msgurl=" + msgurl + ", mediatype=" + mediatype + ", transtype=" + transtype + ", readstatue=" + readstatue + ", sendstatue=" + sendstatue + ", sendtime=" + sendtime + ", ext1=" + ext1 + ", ext2=" + ext2 + ", ext3=" + ext3 + ", ext4=" + ext4 + ", msguri=" + msguri + ", streamId=" + streamId + "]";
	}
}

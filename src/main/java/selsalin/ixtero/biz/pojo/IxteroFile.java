/*
 * Bean describing a file carried by a message. XmppMessage fills it from the file element's
 * attributes when parsing and writes the same attributes back out when rebuilding. The exceptions
 * are filepath and userjid, which are never read from or written to the packet.
 */
package selsalin.ixtero.biz.pojo;

/**
 * 消息中的文件；messagetype 1 为群文件消息，mode "1" 为图片
 */
public class IxteroFile {
	private String url;
	private String streamid;
	private String filename;
	private String filepath;
	/**
	 * filesize is a long, so sizes beyond the int range fit. An unset size reads as 0, and
	 * XmppMessage still writes it out as filesize="0".
	 */
	private long filesize;
	private String sender;
	private String receiver;
	private String conid;
	/**
	 * messagetype is an int, so like filesize it is always written out, as 0 when unset.
	 */
	private int messagetype;
	private String mode;
	private String userjid;

	public IxteroFile() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getStreamid() {
		return streamid;
	}

	public void setStreamid(String streamid) {
		this.streamid = streamid;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getConid() {
		return conid;
	}

	public void setConid(String conid) {
		this.conid = conid;
	}

	public int getMessagetype() {
		return messagetype;
	}

	public void setMessagetype(int messagetype) {
		this.messagetype = messagetype;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setUserjid(String userjid) {
		this.userjid = userjid;
	}

	@Override
	public String toString() {
		return "IxteroFile [url=" + url + ", streamid=" + streamid + ", filename=" + filename + ", filepath=" + filepath + ", filesize=" + filesize + ", sender=" + sender + ", receiver=" + receiver + ", conid=" + conid + ", messagetype=" + messagetype + ", mode=" + mode + ", userjid=" + userjid + "]";
	}
}

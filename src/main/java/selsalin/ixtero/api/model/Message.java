/*
 * Chat message model that is saved both by Java serialization and by XStream as XML, carrying
 * sender, recipient, body, file, timing and delivery-state fields. The progress, send-complete,
 * confirm and image-fetch callbacks are transient, so they exist only on the in-memory object. The
 * content-type checks, isSender and getFormatTime derive their answers from stored fields. copyMsg
 * builds a new message from an existing one with a new body and a derived id. The inner File class
 * wraps a FileObj so it can be written as an x element inside the message XML.
 */
package selsalin.ixtero.api.model;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.callback.BasicCallback;
import selsalin.ixtero.api.callback.GetImageBlockCallback;
import selsalin.ixtero.api.callback.ProgressUpdateCallback;
import selsalin.ixtero.api.enums.ContentType;
import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.enums.MessageStatus;
import selsalin.ixtero.utils.UcStringUtils;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * XStream maps this class to XML. Annotated fields use the alias as the element or attribute name.
 * Non-static, non-transient fields without an annotation, such as filenpath, are written under their Java names.
 */
public class Message implements Serializable {
	/**
	 * Fixed stream version, so streams stay compatible only while it is left unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Values for readstatue, which starts at MESSAGE_READED.
	 */
	public final static int MESSAGE_READED = 1;// 已读
	public final static int MESSAGE_UNREAD = 0;// 未读

	/**
	 * Each new Message gets an id made of msg_ plus a value from IxteroGlobals when it is
	 * constructed, and this id is written as an XML attribute; copyMsg replaces it.
	 */
	@XStreamAsAttribute
	private String id = "msg_" + IxteroGlobals.getDefPacketId();
	// xml定义
	@XStreamAlias("from")
	@XStreamAsAttribute
	private String fromuser;
	@XStreamAlias("to")
	@XStreamAsAttribute
	private String touser;
	@XStreamAlias("body")
	private String message;
	@XStreamAlias("url")
	private String msgurl;
	@XStreamAlias("replytype")
	private String replytype;
	private String filenpath;
	private String filename;
	@XStreamAlias("currsendtime")
	private String currsendtime;
	@XStreamAlias("sendtime")
	private String time;

	private String streamid;
	private long filesize;
	@XStreamAlias("resource")
	private String resource;
	private String localfullpath;

	@XStreamAlias("sendername")
	private String senderName;// 发送人名称

	@XStreamAlias("senderdptname")
	private String senderdptName;// 发送人所在部门名称

	@XStreamAsAttribute
	private String type;// 消息类型

	private String message2;
	private ConversationType targetType;// 群或者单聊
	private String targetID;// 群或者单聊目标的ID
	private ContentType contentType;// 信息类型
	private MessageStatus status;// 消息状态
	private FileObj file;// 文件类型消息
	private String imgShowText;// 图片和文件名\图片尺寸
	/**
	 * Being transient, this field and the other callbacks are skipped by Java serialization and by
	 * XStream, so on a deserialized message they are null and must be set again.
	 */
	private transient ProgressUpdateCallback progressUpdateCallback;// 发送进度回调
	private transient BasicCallback sendCompleteCallback;// 发送完成回调
	private long confirmStartTime;// 发送后确认消息开始时间
	private transient BasicCallback sendConfrimCallback;// 确认消息处理的回调
	private transient GetImageBlockCallback getImageCallback;// 获取图片大数据的回调
	private String groupName;// 群名
	private String exttype = "";// 扩展类型

	private boolean isResend = false;// 重发标记
	private int sendStatus=0;// 发送状态
	private String sessionid;
	/**
	 * Implicit collection: each File in xfiles is written as its own x element directly under the
	 * message, with no wrapping list element.
	 */
	@XStreamImplicit(itemFieldName = "x")
	ArrayList<File> xfiles =new ArrayList<File>();
	private String msguri;
	private boolean forward=false;//是否转发
	
	private String voteid;
	
	private String GroupApply;//申请加入的群组

	
	public String getVoteid() {
		return voteid;
	}

	public void setVoteid(String voteid) {
		this.voteid = voteid;
	}

	public String getGroupApply() {
		return GroupApply;
	}

	public void setGroupApply(String groupApply) {
		GroupApply = groupApply;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public String getExttype() {
		return exttype;
	}

	public void setExttype(String exttype) {
		this.exttype = exttype;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTouser() {
		return touser;
	}

	public void setTouser(String touser) {
		this.touser = touser;
	}

	public String getTargetID() {
		return targetID;
	}

	public void setTargetID(String targetID) {
		this.targetID = targetID;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String body) {
		this.message = body;
	}

	public String getFromuser() {
		return fromuser;
	}

	public void setFromuser(String fromuser) {
		this.fromuser = fromuser;
	}

	public String getMsgurl() {
		return msgurl;
	}

	public void setMsgurl(String msgurl) {
		this.msgurl = msgurl;
	}

	public String getReplytype() {
		return replytype;
	}

	public void setReplytype(String replytype) {
		this.replytype = replytype;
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

	public String getTime() {
		return time;
	}

	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public String getFormatTime() {
		// Parses time with the Date(String) constructor and then formats the result as yyyy-MM-dd
		// HH:mm:ss; a string that Date cannot parse throws IllegalArgumentException.
		return sf.format(new Date(time));
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getStreamid() {
		return streamid;
	}

	public void setStreamid(String sreamid) {
		streamid = sreamid;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getMessage2() {
		return message2;
	}

	public void setMessage2(String message2) {
		this.message2 = message2;
	}

	public String toString() {
		// Joins fromuser, touser and the body with bars and ends with targetType; any unset value
		// prints as null.
		String result = "";
		result += "消息对象:";
		result += fromuser;
		result += "|";
		result += touser;
		result += "|";
		result += message;
		result += "|";

		result += targetType;

		return result;
	}

	private boolean isSync = false;
	private boolean isOffline = false;

	public boolean isSync() {
		return isSync;
	}

	public boolean isOffline() {
		return isOffline;
	}

	public void setOffline(boolean isOffline) {
		this.isOffline = isOffline;
	}

	/**
	 * Public, and it starts as MESSAGE_READED, so a message counts as read unless this is set to
	 * MESSAGE_UNREAD.
	 */
	@XStreamAlias("readstatue")
	public int readstatue = MESSAGE_READED;

	/**
	 * Starts at 0, and copyMsg carries it over from the source message.
	 */
	private int confirm = 0;// 是否远端确认

	public int getConfirm() {
		return confirm;
	}

	public void setConfirm(int confirm) {
		this.confirm = confirm;
	}

	/**
	 * Separate from readstatue; it has no XStream alias and starts at 0.
	 */
	private int readed;// 是否已读

	public int getReaded() {
		return readed;
	}

	public void setReaded(int readed) {
		this.readed = readed;
	}

	public void setSync(boolean isSync) {
		this.isSync = isSync;
	}

	public String getLocalfullpath() {
		return localfullpath;
	}

	public void setLocalfullpath(String localfullpath) {
		this.localfullpath = localfullpath;
	}

	public ContentType getContentType() {
		return contentType;
	}

	public ConversationType getTargetType() {
		return targetType;
	}

	public void setTargetType(ConversationType targetType) {
		this.targetType = targetType;
	}

	public void setContentType(ContentType contentType) {
		this.contentType = contentType;
	}

	public MessageStatus getStatus() {
		return status;
	}

	public void setStatus(MessageStatus status) {
		this.status = status;
	}

	public FileObj getFile() {
		return file;
	}

	public void setFile(FileObj file) {
		this.file = file;
	}

	public String getImgShowText() {
		return imgShowText;
	}

	public void setImgShowText(String imgShowText) {
		this.imgShowText = imgShowText;
	}

	public boolean isSender() {
		// A null sender is never treated as the logged-in user, and the method returns before
		// IxteRoClient is consulted.
		if (fromuser == null) {
			return false;
		}
		// Comparing fromuser with the login username is left to UcStringUtils.isEqualJID.
		return UcStringUtils.isEqualJID(fromuser, IxteRoClient.getLoginUsername());
	}

	public boolean isText() {
		// The constant comes first in equals, so a null contentType makes this check and the other
		// type checks return false rather than throw.
		return ContentType.text.equals(contentType);
	}

	public boolean isImage() {
		return ContentType.image.equals(contentType);
	}

	public boolean isFile() {
		return ContentType.file.equals(contentType);
	}

	public boolean isVoice() {
		return ContentType.voice.equals(contentType);
	}
	public boolean isNotify(){
		return ContentType.eventNotification.equals(contentType);
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getSenderdptName() {
		return senderdptName;
	}

	public void setSenderdptName(String senderdptName) {
		this.senderdptName = senderdptName;
	}

	public GetImageBlockCallback getGetImageCallback() {
		return getImageCallback;
	}

	public void setGetImageCallback(GetImageBlockCallback getImageCallback) {
		this.getImageCallback = getImageCallback;
	}

	private String title;

	public ProgressUpdateCallback getProgressUpdateCallback() {
		return progressUpdateCallback;
	}

	public void setProgressUpdateCallback(ProgressUpdateCallback progressUpdateCallback) {
		this.progressUpdateCallback = progressUpdateCallback;
	}

	public BasicCallback getSendCompleteCallback() {
		return sendCompleteCallback;
	}

	public void setSendCompleteCallback(BasicCallback sendCompleteCallback) {
		this.sendCompleteCallback = sendCompleteCallback;
	}

	public long getConfirmStartTime() {
		return confirmStartTime;
	}

	public void setConfirmStartTime(long confirmStartTime) {
		this.confirmStartTime = confirmStartTime;
	}

	public boolean isResend() {
		return isResend;
	}

	public void setResend(boolean isResend) {
		this.isResend = isResend;
	}

	public BasicCallback getSendConfrimCallback() {
		return sendConfrimCallback;
	}

	public void setSendConfrimCallback(BasicCallback sendConfrimCallback) {
		this.sendConfrimCallback = sendConfrimCallback;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isForward() {
		return forward;
	}

	public void setForward(boolean forward) {
		this.forward = forward;
	}

	/**
	 * The getter hands out the live list and the setter stores the given list as it is, so changes
	 * made through either reach this message's XML.
	 */
	public ArrayList<File> getXfile() {
		return xfiles;
	}

	public void setXfile(ArrayList<File> xfile) {
		this.xfiles = xfile;
	}

	public String getMsguri() {
		return msguri;
	}

	public void setMsguri(String msguri) {
		this.msguri = msguri;
	}

	public String getCurrsendtime() {
		return currsendtime;
	}

	public void setCurrsendtime(String currsendtime) {
		this.currsendtime = currsendtime;
	}
	
	/**
	 * 复制原有Message对象.
	 * @param beforeMsg
	 * @param countNum
	 * @param body
	 * @return
	 */
	public Message copyMsg(Message beforeMsg, int countNum, String body){
		// Reads every value from beforeMsg and none from the receiver. The new id is complex_,
		// then the old id, then _, then countNum; for example, msg_42 with countNum 3 gives
		// complex_msg_42_3.
		String id = beforeMsg.getId();
		// new Message() first draws a fresh msg_ id, which the next line overwrites.
		Message copyMsg = new Message();
		copyMsg.setId("complex_" + id + "_" + countNum);
		// The body comes from the argument, not from beforeMsg.
		copyMsg.setMessage(body);
		copyMsg.setTime(beforeMsg.getTime());
		copyMsg.setConfirm(beforeMsg.getConfirm());
		copyMsg.setConfirmStartTime(beforeMsg.getConfirmStartTime());
		copyMsg.setContentType(beforeMsg.getContentType());
		copyMsg.setExttype(beforeMsg.getExttype());
		copyMsg.setFilename(beforeMsg.getFilename());
		// The setters assign references, so the FileObj, the xfiles list and every callback are
		// shared with beforeMsg rather than duplicated.
		copyMsg.setFile(beforeMsg.getFile());
		copyMsg.setFilenpath(beforeMsg.getFilenpath());
		copyMsg.setFilesize(beforeMsg.getFilesize());
		copyMsg.setForward(beforeMsg.isForward());
		copyMsg.setFromuser(beforeMsg.getFromuser());
		copyMsg.setGetImageCallback(beforeMsg.getGetImageCallback());
		copyMsg.setGroupApply(beforeMsg.getGroupApply());
		copyMsg.setGroupName(beforeMsg.getGroupName());
		copyMsg.setReaded(beforeMsg.getReaded());
		copyMsg.setResend(beforeMsg.isResend());
		copyMsg.setResource(beforeMsg.getResource());
		copyMsg.setXfile(beforeMsg.getXfile());
		copyMsg.setImgShowText(beforeMsg.getImgShowText());
		copyMsg.setLocalfullpath(beforeMsg.getLocalfullpath());
		copyMsg.setMessage2(beforeMsg.getMessage2());
		copyMsg.setMsguri(beforeMsg.getMsguri());
		copyMsg.setMsgurl(beforeMsg.getMsgurl());
		copyMsg.setOffline(beforeMsg.isOffline());
		copyMsg.setProgressUpdateCallback(beforeMsg.getProgressUpdateCallback());
		copyMsg.setTouser(beforeMsg.getTouser());
		copyMsg.setTargetType(beforeMsg.getTargetType());
		copyMsg.setTitle(beforeMsg.getTitle());
		copyMsg.setType(beforeMsg.getType());
		copyMsg.setTargetID(beforeMsg.getTargetID());
		copyMsg.setSync(beforeMsg.isSync());
		copyMsg.setSenderName(beforeMsg.getSenderName());
		copyMsg.setStatus(beforeMsg.getStatus());
		copyMsg.setStreamid(beforeMsg.getStreamid());
		copyMsg.setSessionid(beforeMsg.getSessionid());
		copyMsg.setSendStatus(beforeMsg.getSendStatus());
		copyMsg.setSendCompleteCallback(beforeMsg.getSendCompleteCallback());
		copyMsg.setSendConfrimCallback(beforeMsg.getSendConfrimCallback());
		copyMsg.setSenderdptName(beforeMsg.getSenderdptName());
		copyMsg.setVoteid(beforeMsg.getVoteid());
		// replytype, currsendtime and readstatue are not carried over, so the copy keeps its own
		// starting values of null, null and MESSAGE_READED.
		return copyMsg;
	}

	/**
	 * As a non-static inner class, each File needs an enclosing Message instance; XStream writes
	 * it as an x element that holds its FileObj under a file element.
	 */
	@XStreamAlias("x")
	public class File implements Serializable {
		private static final long serialVersionUID = 1L;
		@XStreamAlias("file")
		FileObj fileObj;

		public FileObj getFileObj() {
			return fileObj;
		}

		public void setFileObj(FileObj fileObj) {
			this.fileObj = fileObj;
		}
	}
}

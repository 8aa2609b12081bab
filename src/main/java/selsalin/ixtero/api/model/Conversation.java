package selsalin.ixtero.api.model;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.enums.ContentType;
import selsalin.ixtero.api.enums.ConversationType;
import selsalin.ixtero.api.service.IxteroUserService;
import selsalin.ixtero.biz.manager.IxteroMucRoomManager;
import selsalin.ixtero.biz.manager.IxteroTimerManager;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * 会话，对应会话表的一行（ext1 为免打扰 "true"/"false"）
 */
public class Conversation implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;// 会话ID，群为 "group_"+targetId，多人会话为 "mucroom_"+targetId
	private String targetId;// 对方用户名或群ID
	private ConversationType type;
	private String creator;
	private String title;
	private String latestMsgID;
	private String latestMsgDate;
	private int unread;
	private boolean ifnodisturb = false;// 免打扰
	private Message latestMessage;
	private boolean current = false;// 聊天窗口正打开此会话

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public ConversationType getType() {
		return type;
	}

	public void setType(ConversationType type) {
		this.type = type;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLatestMsgID() {
		return latestMsgID;
	}

	public void setLatestMsgID(String latestMsgID) {
		this.latestMsgID = latestMsgID;
	}

	public String getLatestMsgDate() {
		return latestMsgDate;
	}

	public void setLatestMsgDate(String latestMsgDate) {
		this.latestMsgDate = latestMsgDate;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public boolean getIfnodisturb() {
		return ifnodisturb;
	}

	public void setIfnodisturb(boolean ifnodisturb) {
		this.ifnodisturb = ifnodisturb;
	}

	public Message getLatestMessage() {
		return latestMessage;
	}

	public void setLatestMessage(Message latestMessage) {
		this.latestMessage = latestMessage;
	}

	public boolean isCurrent() {
		return current;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}

	public boolean isMultiOrGroup() {
		return isMultiOrGroup(type);
	}

	public boolean isGroup() {
		return type == ConversationType.group;
	}

	public boolean isMulti() {
		return type == ConversationType.multi;
	}

	public static boolean isMultiOrGroup(ConversationType type) {
		return type == ConversationType.group || type == ConversationType.multi;
	}

	public static boolean isBroadcast(ConversationType type) {
		return type == ConversationType.broadcast;
	}

	public static boolean isSystem(ConversationType type) {
		return type == ConversationType.system;
	}

	public static boolean isSingle(ConversationType type) {
		return type == ConversationType.single;
	}

	/**
	 * 以当前登录用户为发送者，创建发往本会话的消息
	 */
	private Message createSendMessage(ContentType contentType) {
		Message msg = new Message();
		msg.setFromuser(IxteRoClient.getLoginUsername());
		msg.setTargetID(targetId);
		msg.setTargetType(type);
		msg.setContentType(contentType);
		msg.setTime(String.valueOf(IxteroTimerManager.getInstance().getCurrentTime()));
		msg.setReaded(Message.MESSAGE_READED);
		UserEntry me = IxteroUserService.getUserInfo(IxteRoClient.getLoginUsername());
		msg.setSenderName(me != null && !IxteroGlobals.isEmpty(me.getName()) ? me.getName() : IxteRoClient.getLoginUsername());
		return msg;
	}

	/**
	 * 文件、语音消息带文件对象（上传完成后更新其状态）
	 */
	private Message createSendFileMessage(File file, ContentType contentType) {
		Message msg = createSendMessage(contentType);
		msg.setFilename(file.getName());
		msg.setFilenpath(file.getAbsolutePath());
		msg.setLocalfullpath(file.getAbsolutePath());
		msg.setFilesize(file.length());
		FileObj fo = new FileObj();
		fo.setMsgid(msg.getId());
		fo.setFilename(file.getName());
		fo.setFilepath(file.getAbsolutePath());
		fo.setFilesize(file.length());
		fo.setFilestatus(FileObj.FileStatus.waiting);
		msg.setFile(fo);
		return msg;
	}

	public Message createSendTextMessage(String body) {
		Message msg = createSendMessage(ContentType.text);
		msg.setMessage(body);
		return msg;
	}

	public Message createSendImageMessage(File file) {
		Message msg = createSendMessage(ContentType.image);
		msg.setFilename(file.getName());
		msg.setFilenpath(file.getAbsolutePath());
		msg.setLocalfullpath(file.getAbsolutePath());
		return msg;
	}

	public Message createSendFileMessage(File file) {
		return createSendFileMessage(file, ContentType.file);
	}

	public Message createSendVoiceMessage(File file, int durationSec) {
		return createSendFileMessage(file, ContentType.voice);
	}

	/**
	 * 向多人会话添加成员，0 表示成功
	 */
	public int addMultiConversationMemmber(List<String> users, List<String> departs, List<String> groups) {
		return IxteroMucRoomManager.getInstance().addRoomJoiner(id, users, departs, groups) != null ? 0 : 1;
	}

}

/*
 * Bean for one conversation row: a session id, the target and its integer type, the creator, the
 * title, the latest message's id and date, an unread count and four spare string columns. All
 * accessors are plain field reads and writes with no validation, and toString prints every field.
 */
package selsalin.ixtero.biz.pojo;

/**
 * 会话(表ucconversation)；id 为sessionid列；ext1 免打扰("true"/"false")
 */
public class IxteroConversation {
	private String id;
	private String targetID;
	/**
	 * targetType is an int whose codes are not defined in this class; 0 is also its value when it
	 * is never set.
	 */
	private int targetType;
	private String creator;
	private String title;
	private String latestMsgID;
	/**
	 * latestMsgDate is stored as a string, so no date parsing or ordering happens here.
	 */
	private String latestMsgDate;
	/**
	 * unread starts at 0 and is only replaced wholesale by setUnread; nothing in this class
	 * increments it.
	 */
	private int unread;
	private String ext1;
	private String ext2;
	private String ext3;
	private String ext4;

	public IxteroConversation() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTargetID() {
		return targetID;
	}

	public void setTargetID(String targetID) {
		this.targetID = targetID;
	}

	public int getTargetType() {
		return targetType;
	}

	public void setTargetType(int targetType) {
		this.targetType = targetType;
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

	@Override
	public String toString() {
		return "IxteroConversation [id=" + id + ", targetID=" + targetID + ", targetType=" + targetType + ", creator=" + creator + ", title=" + title + ", latestMsgID=" + latestMsgID + ", latestMsgDate=" + latestMsgDate + ", unread=" + unread + ", ext1=" + ext1 + ", ext2=" + ext2 + ", ext3=" + ext3 + ", ext4=" + ext4 + "]";
	}
}

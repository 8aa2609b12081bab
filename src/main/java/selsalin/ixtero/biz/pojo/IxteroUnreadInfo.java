/*
 * Read-only pair of a conversation target id and its unread message count, both set once in the
 * constructor and exposed through getters.
 */
package selsalin.ixtero.biz.pojo;

/**
 * 某个会话对象(confid)的未读消息数
 */
public class IxteroUnreadInfo {
	private String targetid;
	private int unreadcount;

	public IxteroUnreadInfo(String targetid, int unreadcount) {
		this.targetid = targetid;
		this.unreadcount = unreadcount;
	}

	public String getTargetid() {
		return targetid;
	}

	public int getUnreadcount() {
		return unreadcount;
	}
}

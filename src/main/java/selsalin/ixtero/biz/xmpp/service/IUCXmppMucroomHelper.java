package selsalin.ixtero.biz.xmpp.service;

/**
 * 
 * 描述:用户Muc房间帮助对象，用于同时增加多个人到 Muc房间的情况 
 */
public interface IUCXmppMucroomHelper {
	/**
	 * 用户状态返回，当群组成员返回时被调用
	 * 
	 * @param groupId
	 *            群组ID
	 * @param memmberJid
	 *            群组成员的JID
	 */
	public void onGroupMemmberCome(String groupId, String memmberJid);

	/**
	 * 用户状态返回，当部门成员 返回时被调用
	 * 
	 * @param departId
	 *            部门ID
	 * @param memberJid
	 *            部门成员的JID
	 */
	public void onDepartMemmberCome(String departId, String memberJid);
}

package selsalin.ixtero.biz.xmpp.service;

import java.util.List;

import selsalin.ixtero.biz.pojo.IxteroMucRoom;

/**
 * 
 * 描述:群房间相关接口
 */
public interface IUCXmppMucroomService {
	/**
	 * 创建 群房间
	 * 
	 * @param mucRoomSubject
	 *            群房间Subject
	 * @return 成功时返回 群房间对象，失败时返回 null
	 */
	public IxteroMucRoom createMucRoom(String mucRoomSubject);

	/**
	 * 获取 该用户已经加入的muc 房间，不包含群组
	 * 
	 * @param myjid
	 *            该用户的JID
	 * @return 成功时返回 群房间对象，失败时返回 null
	 * 
	 */
	public IxteroMucRoom getMucRoom(String myjid);

	/**
	 * 添加 用户到 房间
	 * 
	 * @param mucRoomId
	 *            房间ID
	 * @param usernames
	 *            被添加的用户名
	 */
	public void addUser(String mucRoomId, List<String> usernames);

	/**
	 * 添加 部门或公司 到 房间
	 * 
	 * @param mucRoomId
	 *            房间ID
	 * @param _departIds
	 *            被添加的部门或公司ID
	 */
	public void addDept(String mucRoomId, List<String> _departIds);

	/**
	 * 添加 群组到 房间
	 * 
	 * @param mucRoomId
	 *            房间ID
	 * @param _bindGroupIds
	 *            被添加的群组ID
	 */
	public void addBindGroup(String mucRoomId, List<String> _bindGroupIds);

	/**
	 * Registers the callback object that receives onGroupMemmberCome and onDepartMemmberCome. It
	 * serves the case where a whole group or department is added to a room at once.
	 */
	public void registBingGroupHelper(IUCXmppMucroomHelper helper);
}

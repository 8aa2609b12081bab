package selsalin.ixtero.biz.dao.service;

import java.util.List;

import selsalin.ixtero.biz.pojo.IxteroMucRoom;

/**
 * Meeting room store. addMucroomRela takes one room's user, department and bind group ID lists.
 * removeRela removes a single user's link.
 */
public interface IUCDaoMucRoomService {

	/**
	 * 创建会议圈子
	 * 
	 * @param mucroom
	 */
	public void createMucRoom(IxteroMucRoom mucroom);

	/**
	 * 获取会议室
	 * 
	 * @param mucroomid
	 * @return
	 */
	public IxteroMucRoom getMucRoom(String mucroomid);

	/**
	 * 修改会议室
	 * 
	 * @param mucroom
	 */
	public void updateMucRoom(IxteroMucRoom mucroom);

	/**
	 * 删除会议室
	 * 
	 * @param mucroomid
	 */
	public void deleteMucRoom(String mucroomid);

	/**
	 * 解除用户和会议圈子关系
	 * 
	 * @param mucroomid
	 * @param userid
	 */
	public void removeRela(String mucroomid, String userid);

	/**
	 * 保存会议圈子关系
	 * 
	 * @param mucroomid
	 * @param userlist
	 * @param deptlist
	 * @param bindgrouplist
	 */
	public void addMucroomRela(String mucroomid, List<String> userlist, List<String> deptlist, List<String> bindgrouplist);

}

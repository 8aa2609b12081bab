package selsalin.ixtero.biz.xmpp.service;

import java.util.List;

import selsalin.ixtero.biz.pojo.IxteroBindGroup;
import selsalin.ixtero.biz.pojo.IxteroBindGroupUser;

/**
 * 
 * 描述:业务相关接口
 */
public interface IUCXmppBindGroupService {

	/**
	 * 获得群组列表
	 * 
	 * @return 群组列表
	 */
	public List<IxteroBindGroup> getBindGroupList();

	/**
	 * 获得当前群组的成员列表
	 * 
	 * @param _bgid
	 *            群组ID
	 * @return 成员列表
	 */
	public List<IxteroBindGroupUser> getBindGroupUserList(String _bgid);

	/**
	 * 获取我的联系人
	 * 
	 * @return
	 */
	public List<IxteroBindGroup> getMybindgroupList();

	/**
	 * 添加用户
	 * 
	 * @param _bgid
	 *            被操作群组ID
	 * @param _username
	 *            被操作的用户名
	 * @return
	 */
	public boolean addUser(String _bgid, String _username);

	/**
	 * 删除某个用户
	 * 
	 * @param _bgid
	 *            被操作群组ID
	 * @param _username
	 *            被操作的用户名
	 * @return
	 */
	public boolean deleteUser(String _bgid, String _username);
	/***
	 * 根据群组id  获取群组信息
	 * @param groupid
	 */
	public IxteroBindGroup  getBindgroupInfo(String groupid);
}

package selsalin.ixtero.biz.dao.service;

import java.util.List;

import selsalin.ixtero.biz.pojo.IxteroUser;

/**
 * User store. Users are found by parent pid, by bind group or by username. Per-user properties are
 * read and written as string name and value pairs. The factory shares one instance with the
 * department and bind group services.
 */
public interface IUCDaoUserService {

	/**
	 * 根据父节点id获取用户个数
	 * 
	 * @param pid
	 * @return
	 */
	public int getUserCountByPid(String pid);

	/**
	 * 根据父级节点获取用户列表
	 * 
	 * @param pid
	 * @return
	 */
	public List<IxteroUser> getUserListByPid(String pid);
	
	/**
	 * 根据绑定群标识获取绑定群下用户列表
	 * 
	 * @param bindgroupid
	 * @return
	 */
	public List<IxteroUser> getUserListByBindgroupid(String bindgroupid);
	
	/**
	 * 根据用户账号获取用户信息
	 * 
	 * @param username
	 * @return
	 */
	public IxteroUser getUserByUsername(String username);

	/**
	 * 保存用户
	 * 
	 * @param user
	 */
	public void insertIntoUser(IxteroUser user);
	
	/**
	 * 插入用户，批量插入
	 * 
	 * @param likeList
	 */
	public void insertIntoUsers(List<IxteroUser> likeList);

	/**
	 * 保存用户
	 * 
	 * @param user
	 */
	public void saveUser(IxteroUser user);
	
	/**
	 * 删除用户
	 * 
	 * @param userid
	 */
	public void deleteUser(String userid);

	/**
	 * 更新用户个人信息
	 * 
	 * @param user
	 */
	public void updateUser(IxteroUser user);
	
	/**
	 * 更新机构用户
	 * 
	 * @param likeList
	 */
	public void insertIntoUsersAndCheck(List<IxteroUser> likeList);
	
	/**
	 * 根据用户编号获取用户指定属性值
	 *  
	 * @param userid
	 * @param propertyname
	 * @return
	 */
	public String getUserProperty(String userid, String propertyname);
	
	/**
	 * 设置指定用户属性值
	 *  
	 * @param userid
	 * @param propertyname
	 * @param propertyvalue
	 */
	public void setUserProperty(String userid, String propertyname, String propertyvalue);
}

package selsalin.ixtero.biz.xmpp.service;

import java.util.List;

import selsalin.ixtero.biz.pojo.IxteroDepart;
import selsalin.ixtero.biz.pojo.IxteroUser;

/**
 * 描述:架构相关接口 
 */
public interface IUCXmppDepartService {
	
	/**
	 * Returns a count as an int. No parameter ties it to a particular searchUser call, so the
	 * implementation decides which search it describes.
	 */
	public int getSearchCount();
	/**
	 * 根据部门id 获取部门列表
	 * 
	 * @param parentId
	 *            为null时 表示获取根部门
	 * @return List<Department>
	 */
	public List<IxteroDepart> getDepartList(String parentId);

	/**
	 * 查询架构
	 * 
	 * @param departId
	 * @return 用户与部门列表集合
	 */
	public List getDepartAndUserList(String departId);
	/**
	 * 搜索企业联系人查询
	 * @param departId
	 * @return
	 */
	public List getecontactDepartAndUserList(String departId);


	/**
	 * 获取部门的更新时间
	 * 
	 * @return
	 */
	public String getTargetDepartUpdateTime();

	/**
	 * 读取根(最顶级)部门的更新时间
	 * 
	 * @return
	 */
	public int getRootDepartUpdate(String currver);
	
	
	
	
	
	
	
	
	
	/**
	 * 读取部门更新时间
	 * @param departId
	 * @return
	 */
	public List getDepartUpdate(String departId,String ver);
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	

	/**
	 * 保挂 请求加好友
	 * 
	 * @param fromUsername
	 *            请求方人员jid
	 * @param tousername
	 *            被请求方用户jid
	 */
	public String baogangRequestAddFriend(String fromUsername,String tousername);
	/**
	 * 获取 好友
	 * @param username
	 * @param effectvieUserId
	 * @return
	 */
	public String baogangRequestGetFriend(String username, String effectvieUserId);
	

	/**
	 * 搜索用户
	 * 
	 * @param userName
	 * @return 联系人列表集合
	 */
	public List<IxteroUser> searchUser(String userName,int pageNo,int departId);

	/**
	 * 通过用户登录账号得到 用户联系人
	 * 
	 * @return 联系人列表集合
	 */
	public IxteroUser getUserByUsername(String username);

}

package selsalin.ixtero.biz.dao.service;

import java.util.List;

import selsalin.ixtero.biz.pojo.IxteroBindGroup;
import selsalin.ixtero.biz.pojo.IxteroBindGroupUser;
import selsalin.ixtero.biz.pojo.IxteroUser;

/**
 * Store for bind groups and their user links. Some methods include the linked users and some do
 * not, as their notes say. The factory passes the shared user service to the default
 * implementation before use.
 */
public interface IUCDaoBindGroupService {

	/**
	 * 获取绑定群列表总数（不包含绑定群所属用户）
	 * 
	 * @param pid 所属机构PID
	 * @return
	 */
	public int getBindGroupCountByPid(String pid);
	
	/**
	 * 查询所有绑定群列表（不包含绑定群所属用户）
	 * 
	 * @param pid 所属机构PID
	 * @return
	 */
	public List<IxteroBindGroup> getBindGroupsByPid(String pid);
	
	/**
	 * 获取绑定群列表总数（包含绑定群所属用户）
	 * 
	 * @return
	 */
	public int getBindGroupUserCount(String pid);
	
	/**
	 * 查询所有绑定群列表（包含绑定群所属用户）
	 * 
	 * @return
	 */
	public List<IxteroBindGroup> getBindGroups();
	
	/**
	 * Looks up a single bind group by its ID.
	 */
	public IxteroBindGroup getBindGroup(String bindgroupid);
	
	/**
	 * 新增绑定群
	 * 
	 * @param bindGroup
	 */
	public void insertIntoBindGroup(IxteroBindGroup bindGroup);
	
	/**
	 * 新增绑定群（不包含绑定群所属用户）
	 * 
	 * @param list
	 */
	public void insertIntoBindGroups(List<IxteroBindGroup> list);
	
	/**
	 * Changes only the group's name. The user links are left as they are.
	 */
	public void editBindGroupName(String bindgroupid, String bindgroupname);
	
	/**
	 * 删除绑定群（包含绑定群所属用户）
	 * 
	 * @param bindgroupid
	 */
	public void deleteBindGroupAndUser(String bindgroupid);
	
	/**
	 * 根据绑定群ID查询绑定群所属用户关联数据
	 * 
	 * @param bindgroupid
	 */
	public List<IxteroBindGroupUser> getBindGroupUserRelas(String bindgroupid);
	
	/**
	 * Looks up the link for one user in one group, identified by the bindgroupid and userid pair.
	 */
	public IxteroBindGroupUser getBindGroupUserRela(String bindgroupid, String userid);
	
	/**
	 * 新增绑定群所属用户关联表信息
	 * 
	 * @param list
	 */
	public void insertIntoBindGroupUsers(String bindgroupid, List<IxteroBindGroupUser> list);

	/**
	 * 删除绑定群所属用户
	 * 
	 * @param bindgroupid
	 * @param userid
	 */
	public void deleteBindGroupUser(String bindgroupid, String userid);
	
	/**
	 * 删除参加绑定群用户
	 * 
	 * @param bindgroupid
	 * @param userid
	 */
	public void deleteJoinBindGroupUser(String bindgroupid, String userid);
	
	/**
	 * 新增绑定群用户关联表信息
	 * 
	 * @param likeList
	 */
	public void insertIntoBindGroupUserObjs(String bindGroupId, List<IxteroUser> likeList);
	
	/**
	 * 删除所有绑定群和绑定群与用户的关联数据（包括：绑定群自身及绑定群所对应的所有用户信息）
	 */
	public void deleteAll();
}

package selsalin.ixtero.biz.dao.service;

import java.util.List;

import selsalin.ixtero.biz.pojo.IxteroDepart;
import selsalin.ixtero.biz.pojo.IxteroUser;

/**
 * Department tree store. Departments hang under a parent pid, and users are linked to departments.
 * getDepartAndUserList returns a raw List that mixes departments and users, so callers must check
 * each element's type.
 */
public interface IUCDaoDepartService {

	/**
	 * 根据父级节点查找下级节点
	 * 
	 * @param pid
	 * @return
	 */
	public List<IxteroDepart> getDepartList(String pid);
	
	/**
	 * 根据用户ID获取机构列表
	 * 
	 * @param userid
	 * @return
	 */
	public List<IxteroDepart> getDepartListByUser(String userid);

	/**
	 * 根据PID查找下级机构及该机构下用户列表
	 * 
	 * @param pid
	 * @return
	 */
	public List getDepartAndUserList(String pid);

	/**
	 * 根据机构ID查找相应机构信息
	 * 
	 * @param departid
	 * @return
	 */
	public IxteroDepart getDepart(String departid);
	
	/**
	 * 保存机构对象
	 * 
	 * @param depart
	 */
	public void saveDepartObj(IxteroDepart depart);

	/**
	 * 保存机构对象
	 * 
	 * @param depart
	 */
	public void insertIntoDepart(IxteroDepart depart);
	
	/**
	 * 插入机构，批量插入
	 * 
	 * @param likeList
	 */
	public void insertIntoDeparts(List<IxteroDepart> likeList);
	
	/**
	 * 更新机构对象
	 * 
	 * @param depart
	 */
	public void updateDepartObj(IxteroDepart depart);

	/**
	 * 删除机构及机构配置的用户
	 * 
	 * @param departid
	 */
	public void deleteDepart(String departid);

	/**
	 * 根据机構获取下级机构数
	 * 
	 * @param pid
	 * @return
	 */
	public int getDepartCount(String pid);

	/**
	 * 保存机构用户
	 * 
	 * @param pid
	 * @param userlist
	 */
	public void insertIntoDepartUsers(String pid, List<String> userlist);
	
	/**
	 * 保存机构用户
	 * 
	 * @param pid
	 * @param likeList
	 */
	public void insertIntoDepartUserObjs(String pid, List<IxteroUser> likeList);

	/**
	 * 删除组织结构
	 */
	public void deleteOrg();
	
	/**
	 * 删除多端组织结构
	 */
	public void deleteOrgAll();
}

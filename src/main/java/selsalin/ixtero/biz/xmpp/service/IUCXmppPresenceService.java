package selsalin.ixtero.biz.xmpp.service;

import java.util.List;

import selsalin.ixtero.biz.pojo.IxteroPresence;

/**
 * 
 * 描述:用户状态相关接口定义
 */
public interface IUCXmppPresenceService {
	
	/**
	 * 根据用户Id 获取其在线状态
	 * 
	 * @param username
	 *            用户名
	 * @param _isOffline
	 *            是否需要离线用户
	 * @return
	 */
	public abstract IxteroPresence getUserPresenct(String username,boolean _isOffline);
	
	/**
	 * 根据用户Id 获取其在线状态
	 * 
	 * @param _username
	 *            用户名集合
	 * @param _isOffline
	 *            是否需要离线用户
	 * @return
	 */
	public abstract List<IxteroPresence> getUserPresenct(List<String> _username,boolean _isOffline);

	/**
	 * 订阅用户在线状态
	 * @param jid
	 * @return
	 */
	public boolean subscribeUserPresence(String jid);
	
	/**
	 * 订阅群组人员的当前状态
	 * @param groupId
	 * @return
	 */
	public String subscribeGroupUserPresence(String groupId);
	
	/**
	 * 订阅部门人员当前状态
	 * @param _pid 单个部门id即可
	 * @return
	 */
	public String subscribeDepartUserPresence(String _pid);

	/**
	 * 取得目标群组的人员在线状态
	 * @param _bgid 群组id
	 * @param _isOffline  是否过滤离线的成员，true:全部，false:过滤离线成员
	 * @return
	 */
	public List<IxteroPresence> getUserPresenceByBindGroupid(String _bgid, boolean _isOffline);
	
	/**
	 * 取得目标部门的人员在线状态
	 * @param _pid 部门id
	 * @param _isOffline  是否过滤离线的成员，true:全部，false:过滤离线成员
	 * @return
	 */
	public List<IxteroPresence> getUserPresenceByPid(String _pid, boolean _isOffline);
}

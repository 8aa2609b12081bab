package selsalin.ixtero.biz.dao.service;

import java.util.List;

import selsalin.ixtero.biz.pojo.IxteroConversation;

/**
 * Each recent conversation is addressed by targetId. getConversations pages with start as the
 * first record and offset as the number of records, following the parameter notes.
 */
public interface IUCDaoConversationService {

	/**
	 * 获取所有最近会话列表
	 * 
	 * @return
	 */
	public List<IxteroConversation> getAllConversations();
	
	/**
	 * 获取最近会话列表
	 * 
	 * @param start 查询记录开始位置
	 * @param offset 查询记录条数
	 * @return
	 */
	public List<IxteroConversation> getConversations(int start, int offset);

	/**
	 * 查询指定最近会话
	 * 
	 * @param targetId
	 * @return
	 */
	public IxteroConversation getConversation(String targetId);
	
	/**
	 * 更新指定最近会话的最后一条消息
	 * 
	 * @param targetId
	 * @param msgId
	 * @param sendtime
	 * @param unreadCount
	 * @return
	 */
	public int updateLatestMessage(String targetId,String msgId,String sendtime,int unreadCount);
	
	/**
	 * 更新最近会话的未读数
	 * 
	 * @param targetId
	 * @param unreadCount
	 * @return
	 */
	public int updateUnreadStatus(String targetId,int unreadCount);
	
	/**
	 * 插入最近会话
	 * 
	 * @param l
	 */
	public void insertConversation(List<IxteroConversation> l);
		
	/**
	 * 插入最近会话
	 * 
	 * @param t
	 */
	public void insertConversation(IxteroConversation t);
	
	/**
	 * 更新指定最近会话
	 * 
	 * @param t
	 * @return
	 */
	public int updateConversation(IxteroConversation t);
	

	/**
	 * 删除指定最近会话
	 *  
	 * @param targetId
	 * @return
	 */
	public int deleteConversation(String targetId);

}

package selsalin.ixtero.biz.dao.service;

import java.util.List;

import selsalin.ixtero.biz.pojo.IxteroMessage;
import selsalin.ixtero.biz.pojo.IxteroMessageRecent;
import selsalin.ixtero.biz.pojo.IxteroUnreadInfo;

/**
 * Message store. Paging methods take a start row and an offset, and the matching getMessageSize
 * methods give totals for bounding pages. The three-argument getMessageListByBroadcast reads from
 * the message index table, per its note, so it should not be assumed to match the two-argument
 * overload. The file-transfer methods apply only to messages sent by file transfer.
 */
public interface IUCDaoMessageService {

	/**
	 * 获取会话消息记录
	 * 
	 * @param targetId
	 * @param startRownum
	 * @param offset
	 * @return
	 */
	public List<IxteroMessage> getMessageListBySinglechat(String targetId,int startRownum,int offset);

	/**
	 * 获取群聊消息记录
	 * 
	 * @param targetId
	 * @param startRownum
	 * @param offset
	 * @return
	 */
	public List<IxteroMessage> getMessageListByGroupchat(String targetId,int startRownum,int offset);

	/**
	 * 获取广播消息
	 * 
	 * @param startRownum
	 * @param offset
	 * @return
	 */
	public List<IxteroMessage> getMessageListByBroadcast(int startRownum,int offset);

	/**
	 * 获取系统消息
	 * 
	 * @param startRownum
	 * @param offset
	 * @return
	 */
	public List<IxteroMessage> getMessageListBySystem(int startRownum,int offset);
	
	/**
	 * 从消息索引表中获取对应的交互消息
	 * 
	 * @param startRownum
	 * @param offset
	 * @param userId
	 * @return
	 */
	public List<IxteroMessage> getMessageListByBroadcast(int startRownum,int offset,String userId);
	
	/**
	 * 从消息索引表中的获取指定的消息
	 * 
	 * @param msgid
	 * @return
	 */
	public IxteroMessage getMessageByMsgid(String msgid);
	
	/**
	 * 根据消息流ID获取消息对象
	 * 此接口仅适用于消息由文件传输的业务
	 * 
	 * @param streamId
	 * @return
	 */
	public IxteroMessage getMessageByStreamId(String streamId);
	
	/**
	 * 根据消息标识获取消息对象
	 * 
	 * @param streamId
	 * @return
	 */
	public IxteroMessage getMessageByMsguri(String streamId);
	
	/**
	 * 插入消息记录
	 * 
	 * @param m
	 */
	public void insertMessage(IxteroMessage m);
	
	/**
	 * Batch form of insertMessage, taking a list of messages.
	 */
	public void insertMessageList(List<IxteroMessage> l);

	/**
	 * 插入离线消息(记录和历史记录)
	 */
	public void inertOfflineMessages(List<IxteroMessage> l);
	
	/**
	 * 更新消息记录
	 * 
	 * @param m
	 * @return
	 */
	public int updateMessage(IxteroMessage m);
	
	/**
	 * 更新消息发送状态
	 * 
	 * @param msgid
	 * @param status
	 * @return
	 */
	public int updateMessageSendStuts(String msgid,int status);
	
	/**
	 * 更新消息表中发送中的消息为发送失败态
	 * 
	 */
	public int updateSendingMessageToSendfail();
	
	/**
	 * 更新文件传输消息发送状态
	 * 此方法仅适用于消息由文件传输的业务
	 * 
	 * @param msguri
	 * @param status
	 * @return
	 */
	public int updateFileTransferStatus(String msguri,int status);
	
	/**
	 * 更新文件传输消息状态和文件路径
	 * 此方法仅适用于消息由文件传输的业务
	 * 
	 * @param msguri
	 * @param status
	 * @param path
	 * @return
	 */
	public int updateFileTransferStatus(String msguri,int status,String path);
	
	/**
	 * 删除消息
	 * 
	 * @param targetId
	 * @param sendertype
	 */
	public int deleteMessage(String targetId,String sendertype);
	
	/**
	 * 获取会话消息记录总条数
	 * 
	 * @param targetId
	 * @return
	 */
	public int getMessageSizeBySinglechat(String targetId);

	/**
	 * 获取群聊消息记录总条数
	 * 
	 * @param targetId
	 * @return
	 */
	public int getMessageSizeByGroupchat(String targetId);

	/**
	 * 获取广播消息总条数
	 * 
	 * @return
	 */
	public int getMessageSizeByBroadcast();

	/**
	 * 获取系统消息总条数
	 * 
	 * @return
	 */
	public int getMessageSizeBySystem();
	
	/**
	 * 获取未读消息记录总数
	 */
	public int getMessageSizeUnRead();
	
	/**
	 * 从消息表中获取最近会话
	 * 
	 * @param startRownum
	 * @param offset
	 * @return
	 */
	public List<IxteroMessageRecent> getMessageListByRecent(int startRownum, int offset);
	
	/**
	 * Takes the same start row and offset paging arguments as getMessageListByRecent.
	 */
	public List<IxteroMessageRecent> getMessageListByRecentHistory(int startRownum, int offset);
	
	/**
	 * 根据会话对象清除消息历史表中已读的文件传输消息
	 * 
	 * @param _attrType
	 * @param _attrId
	 */
	public long readedMessage(String _attrType,String _attrId);
	
	/**
	 * 根据消息对象清除消息历史表中已读的文件传输消息
	 * 
	 * @param id
	 */
	public long readedMessageById(int id);
	
	/**
	 * 清除消息历史表中已读的文件传输消息
	 * 
	 * @param msguri
	 */
	public long readedMessageByMsgid(String msguri);
	
	/**
	 * 获取消息在消息表中的未读数
	 * 
	 * @return
	 */
	public List<IxteroUnreadInfo> getUnreadInfoGroupByTargetID();
	
	/**
	 * 删除指定日期之前的消息历史记录
	 * 
	 * @param date
	 */
	public void deleteMessageListHistoryBySendtime(String date);
}

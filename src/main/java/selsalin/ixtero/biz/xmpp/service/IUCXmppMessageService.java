package selsalin.ixtero.biz.xmpp.service;

import java.util.List;
import java.util.Map;

import selsalin.ixtero.biz.pojo.IxteroMessageRecent;
import selsalin.ixtero.biz.pojo.extend.IxteroMessageOff;
import selsalin.ixtero.utils.ShequnEntry;
import selsalin.ixtero.utils.ShequnUserEntry;
import selsalin.ixtero.utils.WicketEntry;

/**
 * 
 * 描述:消息相关接口
 */
public interface IUCXmppMessageService {
	/**
	 * 
	* @description:绑定手机
	* @param id
	* @param fromJid
	* @param toJid
	* @param chatType
	* @param type
	* @param phone
	 */
	public String signusers(String id, String fromJid, String toJid,
			String chatType, String type, String phone);
	
	/**
	 * 
	* @description:根据服务号获取数据库聊天记录与服务号列表
	* @param bindGroupId
	* @return
	 */
	public List<WicketEntry> getServiceWicket(String bindGroupId,String usercode);
	
	
	
	/**
	 * 
	* @description:查询群成员数据
	 */
	public List<ShequnUserEntry> getShequnListUser(String usercode);
	
	/**
	 * 
	* @description:创建群成员
	 */
	public String inviteRegister(String id,String fromjid,String touser);
	/**
	 * 
	* @description:查询所有的群数据
	* @param usercode
	* @return
	 */
	public List<ShequnEntry> getShequnList(String usercode);
	
	
	
	/**
	 * 初始化化几个必要的信息
	 * @param usercode
	 * @return
	 */
	public List<Map<String, String>> getappstate(String usercode);

	/***
	 * 更新离线消息
	 */
	public void fetchOfflineMessage(String msgId,final IxteroMessageRecent recent);
	/**
	 * 获取所有的离线消息对象
	 * @return
	 */
	public List<IxteroMessageRecent> getOfflineMessageRecent();
	
	/**
	 * 获取离线消息的数目
	 * @return
	 */
	public int getOfflineMessageCount();
	
	/**
	 * Offline messages in the IxteroMessageOff form, distinct from the IxteroMessageRecent objects
	 * returned by getOfflineMessageRecent.
	 */
	public List<IxteroMessageOff> getOfflineMessageListNew();
	
	/**
	 * Named as the counterpart of getOfflineMessageListNew and kept separate from
	 * getOfflineMessageCount.
	 */
	public int getOfflineMessageCountNew();
	
	
	/**
	 * 撤销某一条消息
	 */
	public void cheXiaoMessage(String id,String from,String to,String chattype,String type,String messageid);
	
	/**
	 * 加密撤销消息
	* @param id
	* @param from
	* @param to
	* @param chattype
	* @param type
	* @param messageid
	 */
	public void jiaoJiancheXiaoMessage(String id,String from,String to,String chattype,String type,String messageid,String miyao);
	
	/**
	 * Takes the time as a long and reports the result only as a boolean.
	 */
	public boolean getSyncMessage(long tm);
}

/*
 * A singleton that sends raw packets and fronts the XMPP message service. It caches two things
 * between calls: the offline message count, where -1 means not fetched, and a map of recent
 * offline-message entries keyed by target, where null means not fetched. getOfflineMessageCount
 * and getOfflineMessageRecent fill these caches on first use, while the ByCache and remove methods
 * only read or change the map and never fetch. reset clears both caches, so the next call fetches
 * again. Most other methods pass their arguments straight to the message service, and the unread
 * count comes from the DAO message service.
 */
package selsalin.ixtero.biz.manager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import selsalin.ixtero.biz.dao.service.UCDaoServiceFactory;
import selsalin.ixtero.biz.exception.IxteroClientException;
import selsalin.ixtero.biz.pojo.IxteroMessageRecent;
import selsalin.ixtero.biz.pojo.extend.IxteroMessageOff;
import selsalin.ixtero.biz.xmpp.service.UCXmppServiceFactory;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.utils.ShequnEntry;
import selsalin.ixtero.utils.ShequnUserEntry;
import selsalin.ixtero.utils.WicketEntry;

public class IxteroMessageManager
{
	private static volatile IxteroMessageManager instance = null;
	private static Logger log = Logger.getLogger(IxteroMessageManager.class);
	private UCXmppServiceFactory xmppServiceFactory;
	/**
	 * -1 marks "not loaded". Any value of 0 or more is served from the cache until reset.
	 */
	private int offlinecount = -1;
	private Map<String, IxteroMessageRecent> msgRecent = null;

	private IxteroMessageManager()
	{
		this.xmppServiceFactory = UCXmppServiceFactory.getInstance();
		_init();
	}

	private void _init()
	{
		
	}

	public static IxteroMessageManager getInstance()
	{
		if (instance == null)
			synchronized (IxteroMessageManager.class)
			{
				if (instance == null)
				{
					instance = new IxteroMessageManager();
				}
			}
		return instance;
	}

	/**
	 * Returns false only for IxteroClientException; other exceptions propagate.
	 */
	public boolean sendMessage(String _msg)
	{
		boolean success = false;
		try
		{
			if (log.isDebugEnabled()){
				log.debug("发送消息:"+_msg);
			}
			// success becomes true only if sendPacket returns without throwing.
			RXMPPClientManager.getInstance().sendPacket(_msg);
			success = true;
		}
		catch (IxteroClientException e)
		{
			log.error(e.getMessage());
		}
		return success;
	}
	
	public void reset(){
		this.offlinecount = -1;
		this.msgRecent = null;
	}

	public int getOfflineMessageCount(){
		// A fetched count below 0 is not kept, so the service is asked again on the next call.
		if(this.offlinecount<0)
			this.offlinecount = xmppServiceFactory.getMessageService().getOfflineMessageCount();
		return offlinecount;
	}
	
	public Collection<IxteroMessageRecent> getOfflineMessageRecent(){
		// The map is built once per reset. A later entry with the same target replaces the earlier
		// one. A null or empty list still leaves an empty map, so the service is not called again.
		if(msgRecent==null){
			msgRecent = new HashMap<String, IxteroMessageRecent>();
			List<IxteroMessageRecent> recentList = xmppServiceFactory.getMessageService().getOfflineMessageRecent();
			if(recentList!=null&&recentList.size()>0){
				for(IxteroMessageRecent rec:recentList){
					msgRecent.put(rec.getTarget(), rec);
				}
			}
		}
		// The values view is backed by the map, so later removals by
		// removeOfflineMessageRecentByTarget show through it.
		return msgRecent.values();
	}
	
	public Collection<IxteroMessageRecent> getOfflineMessageRecentByCache(){
		// Null means the cache has not been built since creation or since the last reset.
		return msgRecent!=null?msgRecent.values():null;
	}
	
	public  List<Map<String, String>> getappstate(String _userjid ){
		return xmppServiceFactory.getMessageService().getappstate(_userjid);
	}
	
	
	public String signusers(String _user, String _date, String _add, String _lat, String _long, String _remark){
		return xmppServiceFactory.getMessageService().signusers(_user, _date, _add, _lat, _long, _remark);
	}

	//获取服务窗号
	public List<WicketEntry> getServiceWicket(String _groupType,String _userjid){
			// The empty list is replaced at once by the service's result, so the caller gets
			// whatever the service returns.
			List<WicketEntry> wicketListEntry =new ArrayList<WicketEntry>();
			wicketListEntry=xmppServiceFactory.getMessageService().getServiceWicket(_groupType,_userjid);
			return wicketListEntry;
		}
		
	public String  inviteRegister(String _userjid, String _name, String _number){
			String result = xmppServiceFactory.getMessageService().inviteRegister(_userjid, _name, _number);
			return result;		
	}
	
	public List<ShequnEntry>  getShequnList(String _userjid ){	
			// As in getServiceWicket, the empty list is dropped in favour of the service's result.
			List<ShequnEntry> shequnListEntry =new ArrayList<ShequnEntry>();
			shequnListEntry= xmppServiceFactory.getMessageService().getShequnList(_userjid);
			return shequnListEntry;		
	}
	
	//通过社群id获取社群成员
	public List<ShequnUserEntry>  getShequnListUser(String _shequnuri ){	
			List<ShequnUserEntry> shequnUserEntry =new ArrayList<ShequnUserEntry>();
			shequnUserEntry= xmppServiceFactory.getMessageService().getShequnListUser(_shequnuri);
			return shequnUserEntry;		
	}
	
	public IxteroMessageRecent removeOfflineMessageRecentByTarget(String _target){
		// Returns the removed entry, or null when the target is absent or the cache was never
		// built.
		return msgRecent!=null?msgRecent.remove(_target):null;
	}

	public void fetchOfflineMessage(IxteroMessageRecent _recent){
		// Each fetch is requested with the fixed action "getmessage".
		this.xmppServiceFactory.getMessageService().fetchOfflineMessage("getmessage", _recent);
	}
	
	public void fetchAllOfflineMessage(){
		// Asks the service for a fresh list instead of using the cached map, and leaves the cache
		// unchanged.
		List<IxteroMessageRecent> recentList = xmppServiceFactory.getMessageService().getOfflineMessageRecent();
		if(recentList!=null&&recentList.size()>0){
			for(IxteroMessageRecent rec:recentList){
				fetchOfflineMessage(rec);
			}
		}
	}
	/**
	 * 获取新的离线消息
	 * @return
	 */
	public List<IxteroMessageOff> getAllOfflineMessage(){
		return xmppServiceFactory.getMessageService().getOfflineMessageListNew();
	}
	
	public int getAllOfflineMessageCount(){
		return xmppServiceFactory.getMessageService().getOfflineMessageCountNew();
	}
	
	public boolean getSyncMessage(long time){
		return xmppServiceFactory.getMessageService().getSyncMessage(time);
	}
	
	public int getUnreadMessageCount(){
		// This count comes from the local DAO message service, not the XMPP one.
		return UCDaoServiceFactory.getInstance().getMessageService().getMessageSizeUnRead();
	}
	
	
}

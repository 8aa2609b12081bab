/*
 * A singleton that caches presence per username in a synchronized map and remembers which
 * department and bind-group ids have already been requested. getUserPresence fetches a missing
 * entry from the XMPP presence service, falls back to a new IxteroPresence, and caches the result.
 * Group lookups fill the user cache with one service call per id, until that id's mark is removed
 * or the cache is cleared. Parsing a presence packet and the subscribe calls use SAX parsing and
 * the presence service without touching the cache.
 */
package selsalin.ixtero.biz.manager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.pojo.IxteroPresence;
import selsalin.ixtero.biz.xmpp.service.UCXmppServiceFactory;
import selsalin.ixtero.biz.xmpp.utils.IxteroCommonXmppUtils;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;

public class IxteroPresenceManager {
	private static volatile IxteroPresenceManager instance = null;
	private UCXmppServiceFactory xmppServiceFactory;
	/**
	 * Keyed by username in a synchronized HashMap.
	 */
	private Map<String, IxteroPresence> userPresence;
	/**
	 * Used as a set of ids already requested, with each id as both key and value. Department ids
	 * and bind-group ids share this one map.
	 */
	private Map<String, String> deptPresence;

	private IxteroPresenceManager() {
		this.xmppServiceFactory = UCXmppServiceFactory.getInstance();
		userPresence = Collections.synchronizedMap(new HashMap<String, IxteroPresence>());
		deptPresence = Collections.synchronizedMap(new HashMap<String, String>());
		_init();
	}

	private void _init() {

	}

	public static IxteroPresenceManager getInstance() {
		if (instance == null)
			synchronized (IxteroPresenceManager.class) {
				if (instance == null) {
					instance = new IxteroPresenceManager();
				}
			}
		return instance;
	}

	public void putPresence(IxteroPresence pre) {
		// Entries with a null username are dropped. A later entry for the same name replaces the
		// earlier one.
		if (pre != null && pre.getUsername() != null) {
			userPresence.put(pre.getUsername(), pre);
		}
	}
	
	public void clearPresenceCache(){
		userPresence.clear();
		deptPresence.clear();
	}
	
	public void removeDeptPresenceCache(String _deptid){
		deptPresence.remove(_deptid);
	}
	
	public boolean checkDeptPresence(String _deptid){
		return deptPresence.get(_deptid) != null;
	}

	private boolean markDeptPresence(String _id){
		// The check and the put run under the map's own lock, so of two threads marking the same
		// id only one gets true.
		synchronized (deptPresence) {
			if (deptPresence.get(_id) != null) {
				return false;
			}
			deptPresence.put(_id, _id);
			return true;
		}
	}

	public IxteroPresence getUserPresenceByCache(String _username) {
		return userPresence.get(_username);
	}

	public IxteroPresence getUserPresence(String _username) {
		String userjid = RXMPPClientManager.getInstance().createUserJid(
				_username);
		IxteroPresence up = userPresence.get(_username);
		if (up == null) {
			// Locking on the interned name makes callers for the same username wait on one
			// monitor, so only one service lookup runs per name. The second get re-checks after
			// waiting.
			synchronized (_username.intern()) {
				up = userPresence.get(_username);
				if (up == null) {
					up = xmppServiceFactory.getPresenceService()
							.getUserPresenct(userjid, true);
					if (up == null) {
						// The fallback object is cached too, so later calls return it without
						// asking the service again.
						up = new IxteroPresence(userjid, _username);
					}
					this.putPresence(up);
				}
			}
		}
		return up;
	}

	public void getDepartPresence(String _deptid) {
		// Only the first call for an id fetches. Repeat calls do nothing until
		// removeDeptPresenceCache or clearPresenceCache runs.
		if(this.markDeptPresence(_deptid)){
			List<IxteroPresence> ixteroPre = xmppServiceFactory
					.getPresenceService().getUserPresenceByPid(_deptid, true);
			if (ixteroPre != null && ixteroPre.size() > 0) {
				for (IxteroPresence pre : ixteroPre)
					putPresence(pre);
			}
		}
		
	}

	public List<IxteroPresence> getBindGroupPresence(String _bgid) {
		List<IxteroPresence> ixteroPre = null;
		// A repeated id returns null, not the earlier list, because its user entries are already
		// cached.
		if(!this.markDeptPresence(_bgid)){
			ixteroPre =null;
		}else{
			ixteroPre = xmppServiceFactory
					.getPresenceService().getUserPresenceByBindGroupid(_bgid, true);
			if (ixteroPre != null && ixteroPre.size() > 0) {
				for (IxteroPresence pre : ixteroPre)
					putPresence(pre);
			}
		}
		return ixteroPre;

	}
	
	/**
	 * One IxteroPresence per presence element at any depth, in document order.
	 */
	public List<IxteroPresence> anysePresencePacket(RXMPPPacket resPac){
		
		final List<IxteroPresence> presenceList = new ArrayList<IxteroPresence>();				
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler(){
			// Element text and end tags are ignored, so only presence start-tag attributes are
			// read.
			@Override
			public void characters(char ch[], int start, int length) throws SAXException {
				
			}
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				if ("presence".equalsIgnoreCase(qName)) {
					presenceList.add(IxteroCommonXmppUtils.analysePresenceMobileEle(attributes));
				}
			}
			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				
			}
		});
		
		
		return presenceList;
	}
	
	public boolean subscribeUserPresence(List<String> _userjidList){
		// Builds a comma-joined string with a trailing comma, so ["a","b"] gives "a,b,". A null or
		// empty list sends "".
		String userjidstr ="";
		if(_userjidList!=null&&_userjidList.size()>0){
			for(String jid:_userjidList){
				userjidstr+=jid+",";
			}
		}
		return xmppServiceFactory.getPresenceService().subscribeUserPresence(userjidstr);
	}
	public boolean subscribeUserPresence(String _userjidList){
		return xmppServiceFactory.getPresenceService().subscribeUserPresence(_userjidList);
	}
	public String subscribeDepartUserPresence(String _pid){
		return xmppServiceFactory.getPresenceService().subscribeDepartUserPresence(_pid);
	}
	
	public String subscribeGroupUserPresence(String _bgid){
		return xmppServiceFactory.getPresenceService().subscribeGroupUserPresence(_bgid);
	}

}

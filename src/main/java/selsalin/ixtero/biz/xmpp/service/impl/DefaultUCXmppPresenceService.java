/*
 * Queries and subscribes to user presence over the shared XMPP client. Every method builds its
 * request with generateGetPresence, which takes user JIDs, a department id or a bound-group id as
 * alternative selectors; each method fills one and passes null for the rest. The query methods
 * send synchronously and turn every presence element in the reply into an IxteroPresence through
 * IxteroCommonXmppUtils. The subscribe methods send without waiting and report only whether the
 * send threw. The single-user and list queries both delegate to _getUserPresence.
 */
package selsalin.ixtero.biz.xmpp.service.impl;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.exception.IxteroClientException;
import selsalin.ixtero.biz.pojo.IxteroPresence;
import selsalin.ixtero.biz.xmpp.service.IUCXmppPresenceService;
import selsalin.ixtero.biz.xmpp.utils.IxteroCommonXmppUtils;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 *	 用户状态的实现
 */
public class DefaultUCXmppPresenceService implements IUCXmppPresenceService {
	
	private static Logger log=Logger.getLogger(DefaultUCXmppPresenceService.class);

	@Override
	public List<IxteroPresence> getUserPresenceByPid(String _pid, boolean _subscribe) {
		
		// Presences are collected in document order. An empty list means the reply held no
		// presence elements, while null means the send failed.
		final List<IxteroPresence> presenceList=new ArrayList<IxteroPresence>();
		
		String packetid=IxteroGlobals.getDefPacketId();
		String packetstr=DefaultUCXmppProtocolUtils.generateGetPresence(packetid, _subscribe, null, _pid, null);
		
		RXMPPPacket resPac=null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("",e);
			return null;				
		}
		log.debug("收到状态返回结果:"+resPac);
		
		//解析返回报文
		final List<IxteroPresence> list=presenceList;
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler(){

			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				if("presence".equalsIgnoreCase(qName)){
					// Only the attributes of each presence element are used; child elements and
					// text are ignored, which is why endElement and characters are empty. Every
					// presence element adds one entry, nested ones included.
					list.add(IxteroCommonXmppUtils.analysePresenceMobileEle(attributes));
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {				
			}
		});
		
		return presenceList;
	}

	@Override
	public List<IxteroPresence> getUserPresenceByBindGroupid(String _bgid, boolean _subscribe) {
		
		final List<IxteroPresence> presenceList=new ArrayList<IxteroPresence>();
		
		String packetid=IxteroGlobals.getDefPacketId();
		// Same flow as getUserPresenceByPid, with the bound-group id in the last selector slot.
		String packetstr=DefaultUCXmppProtocolUtils.generateGetPresence(packetid, _subscribe, null, null, _bgid);
		
		RXMPPPacket resPac=null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("",e);
			return null;				
		}
		log.debug("收到状态返回结果:"+resPac);
		
		//解析返回报文
		final List<IxteroPresence> list=presenceList;
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler(){

			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				if("presence".equalsIgnoreCase(qName)){
					list.add(IxteroCommonXmppUtils.analysePresenceMobileEle(attributes));
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {				
			}
		});
		
		return presenceList;
	}

	/**
	 * Gives the first presence of the reply, or null when the list is empty or the send failed.
	 */
	@Override
	public IxteroPresence getUserPresenct(String _userjid, boolean _subscribe) {
		// With a comma-separated string, several presences may come back, but only the first in
		// reply order is kept.
		List<IxteroPresence> presenceList=this._getUserPresence(_userjid, _subscribe);
		return presenceList!=null&&presenceList.size()>0?presenceList.iterator().next():null;
	}
	
	/**
	 * 	内部状态调用方法,合并实现
	 * @param _userjids 多个userjid可能使用逗号分隔
	 * @param _subscribe 是否订阅
	 */
	private List<IxteroPresence> _getUserPresence(String _userjids,boolean _subscribe){
		final List<IxteroPresence> presenceList=new ArrayList<IxteroPresence>();
		
		String packetid=IxteroGlobals.getDefPacketId();
		// The string is passed unsplit as the user selector, so it may hold several
		// comma-separated JIDs.
		String packetstr=DefaultUCXmppProtocolUtils.generateGetPresence(packetid, _subscribe, _userjids, null, null);
		RXMPPPacket resPac=null;
		
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("",e);
			return null;
		}
		log.debug("收到状态返回结果:"+resPac);
		
		//解析返回的结果
		final List<IxteroPresence> list=presenceList;
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler(){

			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				if("presence".equalsIgnoreCase(qName)){
					list.add(IxteroCommonXmppUtils.analysePresenceMobileEle(attributes));
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {				
			}
		});
		
		return presenceList;
	}

	@Override
	public List<IxteroPresence> getUserPresenct(List<String> _userjidList,boolean _subscribe) {
		//文本拼接
		String userjidstr="";
		// Each JID is followed by a comma, so [a, b] gives "a,b," with a trailing comma. A null or
		// empty list leaves an empty string, and the request is still sent.
		if(_userjidList!=null&&_userjidList.size()>0){
			for (String jid : _userjidList) {
				userjidstr=userjidstr+jid+",";
			}
		}
		List<IxteroPresence> presenceList=this._getUserPresence(userjidstr, _subscribe);
		return presenceList;
	}

	/**
	 * No reply is awaited. True only means sendPacket threw no IxteroClientException.
	 */
	@Override
	public boolean subscribeUserPresence(String userjidstr) {
		boolean success=true;
		String packetid=IxteroGlobals.getDefPacketId();
		// The subscribe flag is forced to true whatever the caller wants. Any reply is not read
		// here.
		String packetstr=DefaultUCXmppProtocolUtils.generateGetPresence(packetid, true, userjidstr, null, null);
		try {
			RXMPPClientManager.getInstance().sendPacket(packetstr);
 		} catch (IxteroClientException e) {
			e.printStackTrace();
			success=false;
		}
		
		return success;
	}

	@Override
	public String subscribeDepartUserPresence(String _pid) {
		String packetid=IxteroGlobals.getDefPacketId();
		// The generated packet id of the sent request is returned, or null if sending threw.
		String packetstr=DefaultUCXmppProtocolUtils.generateGetPresence(packetid, true, null, _pid, null);
		try {
			RXMPPClientManager.getInstance().sendPacket(packetstr);
 		} catch (IxteroClientException e) {
			e.printStackTrace();
			packetid=null;
		}
		return packetid;
	}

	@Override
	public String subscribeGroupUserPresence(String _bgid) {
		String packetid=IxteroGlobals.getDefPacketId();
		// Same as subscribeDepartUserPresence, with the bound-group id as the selector.
		String packetstr=DefaultUCXmppProtocolUtils.generateGetPresence(packetid, true, null, null, _bgid);
		try {
			RXMPPClientManager.getInstance().sendPacket(packetstr);
 		} catch (IxteroClientException e) {
			e.printStackTrace();
			packetid=null;
		}
		return packetid;
	}


}

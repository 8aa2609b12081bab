/*
 * Queries the organization directory over synchronous XMPP requests and turns each reply into
 * lists of departments (g elements) and users (user elements). Every method follows the same
 * steps: build a packet with RXMPPProtocolUtils or DefaultUCXmppProtocolUtils, send it through
 * RXMPPClientManager and wait for the reply, then parse the reply text with an anonymous SAX
 * handler that fills a final local list or writes back into this instance. The instance holds the
 * results of the most recent calls: searchCount comes from searchUser, and targetdepartupdatetime
 * comes from getDepartUpdate or getRootDepartUpdate. The matching getter must therefore be called
 * after its query, because the next query resets the value.
 */
package selsalin.ixtero.biz.xmpp.service.impl;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.exception.IxteroClientException;
import selsalin.ixtero.biz.pojo.IxteroDepart;
import selsalin.ixtero.biz.pojo.IxteroUser;
import selsalin.ixtero.biz.xmpp.service.IUCXmppDepartService;
import selsalin.ixtero.biz.xmpp.utils.IxteroCommonXmppUtils;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.base.RXMPPProtocolUtils;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.utils.IxteroGlobals;

public class DefaultUCXmppDepartService implements IUCXmppDepartService{
	private static Logger log = Logger.getLogger(DefaultUCXmppDepartService.class);

	/**
	 * Total match count reported by the x element of the last searchUser reply. It is reset to 0
	 * at the start of each search.
	 */
	private int searchCount =0;
	/**
	 * Update flag from the last getRootDepartUpdate reply. It stays 0 when the request fails.
	 */
	private int rootdepartupdate=0;
	/**
	 * updatetime attribute from the last department update reply. Both update queries reset it to
	 * null first, so it stays null when the request fails or the reply has no x element.
	 */
	private String targetdepartupdatetime=null;
	/**
	 * 根据部门id查询下级部门列表
	 * @param _pid 部门id
	 * @return 下级部门列表
	 */
	public List<IxteroDepart> getDepartList(String _pid) {
		final List<IxteroDepart> departList = new ArrayList<IxteroDepart>();
		// A null user name asks for the child departments of _pid. getUserByUsername makes the
		// opposite choice and passes a null id with a user name.
		String packetStr = RXMPPProtocolUtils.getMBGetDepart(IxteroGlobals.getDefPacketId(), _pid, null);
		
		RXMPPPacket resPac=null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket( packetStr);
		} catch (IxteroClientException e) {
			
			log.error("", e);
			// A send failure returns null, while a reply with no g elements returns an empty list,
			// so callers can tell the two cases apart.
			return null;
		}
		log.debug("\u6536\u5230\u90e8\u95e8\u8fd4\u56de\u7ed3\u679c:"+resPac);
		Log.e("TAG","\u6536\u5230\u90e8\u95e8\u8fd4\u56de\u7ed3\u679c:"+resPac);

		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler(){

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				// Only the qualified name is compared, so every g element at any depth becomes one
				// IxteroDepart, in document order.
				if("g".equalsIgnoreCase(qName)){
					//获得部门对象
					IxteroDepart depart = IxteroCommonXmppUtils.analyseDepartEle(attributes);
					departList.add(depart);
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
		
		return departList;
	}
	
	/**
	 * 查询部门和部门下的用户列表
	 */
	public List getDepartAndUserList(String _pid) {
		// The list mixes IxteroDepart and IxteroUser objects in document order, so callers must
		// check each element's type.
		final List departUserList = new ArrayList();
		String packetStr = RXMPPProtocolUtils.getMBGetDepart(IxteroGlobals.getDefPacketId(), _pid, null);
		RXMPPPacket resPac=null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket( packetStr);
		} catch (IxteroClientException e) {
			log.error("\u534f\u8bae\u8c03\u7528\u51fa\u9519", e);
			return null;
		}
		log.debug("\u6536\u5230\u90e8\u95e8\u7528\u6237\u8fd4\u56de\u7ed3\u679c:"+resPac);

		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler(){

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				// The two checks are independent, so a reply that nests users inside departments
				// still yields each element once, in the order the parser opens them.
				if("g".equalsIgnoreCase(qName)){
					//获得部门对象
					IxteroDepart depart = IxteroCommonXmppUtils.analyseDepartEle(attributes);
					departUserList.add(depart);
				}
				if("user".equalsIgnoreCase(qName)){
					//获得用户对象
					IxteroUser user = IxteroCommonXmppUtils.analyseUserMobileEle(attributes);
					departUserList.add(user);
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
		
		return departUserList;
	}
	
	/**
	 * 
	 * @param _username 需要查询的用户名
	 * @return 查询到的用户, 没有查到时为null
	 */

	public IxteroUser getUserByUsername(String _username) {
		// One user object is created up front and filled by the parser, so "not found" is detected
		// afterwards by its user name still being null.
		IxteroUser theUser = new IxteroUser();
		String packetStr = RXMPPProtocolUtils.getMBGetDepart(IxteroGlobals.getDefPacketId(), null, _username);
		RXMPPPacket resPac=null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetStr);
		} catch (IxteroClientException e) {
			
			log.error("", e);
			return null;
		}
		log.debug("\u6536\u5230\u7528\u6237\u8fd4\u56de\u7ed3\u679c:"+resPac);

		final IxteroUser user = theUser;
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler(){

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				// Each user element writes into the same object, so with several matches the final
				// state depends on how the helper merges attributes into an existing user.
				if("user".equalsIgnoreCase(qName)){
					//获得用户对象
					IxteroCommonXmppUtils.analyseUserMobileEle(attributes,user);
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
		//如果查询的用户为空.
		if(theUser!=null && theUser.getUsername()==null){
			theUser=null;
		}
		return theUser;

	}
	/**
	 * 搜索用户
	 */
	public List<IxteroUser> searchUser(String _username, int _start, int _size) {
		
		// The count is reset before sending, so a failed search or a reply without an x element
		// leaves getSearchCount() at 0 instead of a stale total.
		this.searchCount =0;
		
		final List<IxteroUser> departUserList = new ArrayList<IxteroUser>();
		// _start and _size are passed straight to the packet builder for paging. The list holds
		// only the current page, while count in the x element gives the total used by
		// getSearchCount().
		String packetStr = DefaultUCXmppProtocolUtils.generateSearchUser(IxteroGlobals.getDefPacketId(), _username,  _start,  _size);
		RXMPPPacket resPac=null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket( packetStr);
		} catch (IxteroClientException e) {
			log.error("\u534f\u8bae\u8c03\u7528\u51fa\u9519", e);
			return null;
		}
		log.debug("\u6536\u5230\u67e5\u8be2\u7528\u6237\u8fd4\u56de\u7ed3\u679c:"+resPac);
	
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler(){
			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				if("user".equalsIgnoreCase(qName)){
					//获得用户对象
					IxteroUser user = IxteroCommonXmppUtils.analyseUserMobileEle(attributes);
					departUserList.add(user);
				}else if("x".equalsIgnoreCase(qName)){
					String searchCountStr = attributes.getValue("count");
					// Written through the outer instance because the anonymous handler cannot
					// assign the enclosing method's locals.
					DefaultUCXmppDepartService.this.searchCount= IxteroGlobals.nullToInt( searchCountStr);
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
		
		return departUserList;
	}
	/**
	 * 返回上次调用查询用户接口查询出来总共的数据量
	 */
	public int getSearchCount() {

		return searchCount;
	}
	/**
	 * 根据时间间隔获取需要更新的部门用户列表
	 */
	public List getDepartUpdate(String _pid,String _uptime)
	{

		// Reset before the empty-time check, so even a call that sends nothing clears the time
		// left by the previous query.
		this.targetdepartupdatetime=null;
	
		
		
		final List departUserList = new ArrayList();
		// With no previous update time there is nothing to compare against, so an empty list comes
		// back without any request. A send failure, by contrast, returns null.
		if(_uptime == null || _uptime.length()<=0)
		{
			return departUserList;
		}
		String packetStr = DefaultUCXmppProtocolUtils.generateDepartUpdate(IxteroGlobals.getDefPacketId(),  _pid, _uptime);

		RXMPPPacket resPac=null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket( packetStr);
		} catch (IxteroClientException e) {
			log.error("\u534f\u8bae\u8c03\u7528\u51fa\u9519", e);
			return null;
		}
		log.debug("\u6536\u5230\u90e8\u95e8\u66f4\u65b0\u8fd4\u56de\u7ed3\u679c:"+resPac);
	
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler(){
			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				
				if("g".equalsIgnoreCase(qName)){
					//获得部门对象
					IxteroDepart deptObj = IxteroCommonXmppUtils.analyseDepartEle(attributes);
					String action = attributes.getValue("action");
					// The action attribute is copied onto every department and user so the caller
					// knows how to apply each change locally. The list mixes both types.
					deptObj.setAction(action);
					departUserList.add(deptObj);
				}if("user".equalsIgnoreCase(qName)){
					//获得用户对象
					IxteroUser userObj = IxteroCommonXmppUtils.analyseUserMobileEle(attributes);
					String action = attributes.getValue("action");
					userObj.setAction(action);
					departUserList.add(userObj);
				}
				if("x".equalsIgnoreCase(qName)){
					DefaultUCXmppDepartService.this.targetdepartupdatetime= attributes.getValue("updatetime");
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
		
		return departUserList;
	}
	/**
	 * 检查根部门是否有更新
	 * @param _uptime 旧的版本更新时间
	 */

	public int getRootDepartUpdate(String _uptime) {
		this.rootdepartupdate = 0;

		this.targetdepartupdatetime=null;
		
		final List departUserList = new ArrayList();
		// "0" is passed as the department id of the root. The request is the same update query
		// that getDepartUpdate sends.
		String packetStr = DefaultUCXmppProtocolUtils.generateDepartUpdate(IxteroGlobals.getDefPacketId(), "0", _uptime);
		RXMPPPacket resPac=null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket( packetStr);
		} catch (IxteroClientException e) {
			log.error("\u534f\u8bae\u8c03\u7528\u51fa\u9519", e);
			return rootdepartupdate;
		}
		log.debug("\u6839\u90e8\u95e8\u7248\u672c\u66f4\u65b0\u8fd4\u56de\u7ed3\u679c:"+resPac);
	
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler(){
			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				
				if("x".equalsIgnoreCase(qName)){
					String updateflag = attributes.getValue("updateflag");
					// updateflag is converted with IxteroGlobals.nullToInt before it is stored;
					// updatetime is stored alongside it for getTargetDepartUpdateTime.
					DefaultUCXmppDepartService.this.rootdepartupdate=  IxteroGlobals.nullToInt( updateflag);
					DefaultUCXmppDepartService.this.targetdepartupdatetime= attributes.getValue("updatetime");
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
		
		// Returns the field rather than a local value, so the answer is whatever the handler last
		// wrote, or 0 from the reset.
		return rootdepartupdate;
	}
	
	/**
	 * 查询部门更新时返回的目标部门的上次更新时间
	 */
	public String getTargetDepartUpdateTime()
	{
		return this.targetdepartupdatetime;
	}

	public String baogangRequestAddFriend(String _fromcount,String _toaccount) 
	{
		// Collects "key":"value", fragments that are wrapped in braces after parsing.
		final StringBuffer resultStrBuf = new StringBuffer();

		String packetStr = DefaultUCXmppProtocolUtils.generateBaogangAddFriend(IxteroGlobals.getDefPacketId(), _fromcount, _toaccount);
		RXMPPPacket resPac=null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket( packetStr);
		} catch (IxteroClientException e) {
			
			log.error("", e);
			return null;
		}
		log.debug("\u6536\u5230\u7528\u6237\u8fd4\u56de\u7ed3\u679c:"+resPac);

		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler(){
			protected String currenttag="";
			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				// The tag is cleared on every end tag, so text is taken only while result (or
				// mobile) is the element opened most recently and not yet closed.
				currenttag = qName;
			}
			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				currenttag = "";
			}
			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {

				if("result".equalsIgnoreCase(currenttag))
				{
					String value = new String(ch,start,length);
					// Each characters call adds its own "result" fragment, so a text node the
					// parser delivers in several chunks produces several entries.
					resultStrBuf.append("\"result\":\""+value+"\",");
				}
			}
		});
		
		String resultStr =resultStrBuf.toString();
		// Drops the trailing comma. Example: reply text 0 in result gives "result":"0", which
		// becomes {"result":"0"}. With no result text the method returns {}.
		if(resultStr.length()>0){
			resultStr = resultStr.substring(0,resultStr.length()-1);
		}
		return "{"+resultStr+"}";
	}

	public String baogangRequestGetFriend(String _fromcount,String _toaccount) 
	{
		final StringBuffer resultStrBuf = new StringBuffer();
		String packetStr = DefaultUCXmppProtocolUtils.generateBaogangGetFriend(IxteroGlobals.getDefPacketId(), _fromcount, _toaccount);
		RXMPPPacket resPac=null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket( packetStr);
		} catch (IxteroClientException e) {
			
			log.error("", e);
			return null;
		}
		log.debug("\u6536\u5230\u7528\u6237\u8fd4\u56de\u7ed3\u679c:"+resPac);
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler(){
			protected String currenttag="";
			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				currenttag = qName;
			}
			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {	
				currenttag = "";
			}
			@Override
			public void characters(char[] ch, int start, int length)throws SAXException 
			{
				if("result".equalsIgnoreCase(currenttag))
				{
					String value = new String(ch,start,length);
					resultStrBuf.append("\"result\":\""+value+"\",");
				}
				// Same scheme as the add-friend request, with a second mobile key. Example: result
				// 1 and mobile text 123 give {"result":"1","mobile":"123"}, keys in document
				// order.
				if("mobile".equalsIgnoreCase(currenttag))
				{
					String value = new String(ch,start,length);
					resultStrBuf.append("\"mobile\":\""+value+"\",");
				}
			}
		});	
		String resultStr =resultStrBuf.toString();
		if(resultStr.length()>0){
			resultStr = resultStr.substring(0,resultStr.length()-1);
		}
		return "{"+resultStr+"}";
	}
	/**
	 * 查询econtact部门和部门下的用户列表
	 */
	public List getecontactDepartAndUserList(String _pid) {
		final List departUserList = new ArrayList();
		// Same parsing as getDepartAndUserList. Only the request builder differs, and the outgoing
		// packet is logged before it is sent.
		String packetStr = RXMPPProtocolUtils.getMBGetDepartecontact(IxteroGlobals.getDefPacketId(), _pid, null);
		RXMPPPacket resPac=null;
		log.error(packetStr);
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket( packetStr);
		} catch (IxteroClientException e) {
			log.error("\u534f\u8bae\u8c03\u7528\u51fa\u9519", e);
			return null;
		}
		log.debug("\u6536\u5230\u90e8\u95e8\u7528\u6237\u8fd4\u56de\u7ed3\u679c:"+resPac);

		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler(){

			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				if("g".equalsIgnoreCase(qName)){
					//获得部门对象
					IxteroDepart depart = IxteroCommonXmppUtils.analyseDepartEle(attributes);
					departUserList.add(depart);
				}
				if("user".equalsIgnoreCase(qName)){
					//获得用户对象
					IxteroUser user = IxteroCommonXmppUtils.analyseUserMobileEle(attributes);
					departUserList.add(user);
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
		
		return departUserList;
	}
}

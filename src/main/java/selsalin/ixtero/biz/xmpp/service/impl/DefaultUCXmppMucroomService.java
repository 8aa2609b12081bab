/*
 * Wraps multi-user room operations on the shared XMPP client: each method builds a request with
 * DefaultUCXmppProtocolUtils and a fresh packet id, sends it synchronously through the
 * RXMPPClientManager singleton, and logs the reply. createMucRoom and the three add methods do not
 * read the reply content. getMucRoom parses the reply with a SAX handler into an IxteroMucRoom.
 * The helper stored by registBingGroupHelper is the only shared state; getMucRoom reads it during
 * parsing to report each department and bound-group item as it streams in, so it must be
 * registered before getMucRoom to receive those callbacks.
 */
package selsalin.ixtero.biz.xmpp.service.impl;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.exception.IxteroClientException;
import selsalin.ixtero.biz.pojo.IxteroMucRoom;
import selsalin.ixtero.biz.xmpp.service.IUCXmppMucroomHelper;
import selsalin.ixtero.biz.xmpp.service.IUCXmppMucroomService;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * 
 * 包名: selsalin.ixtero.biz.xmpp.service.impl
 * 类描述:实现了群组的功能
 *
 */
public class DefaultUCXmppMucroomService implements IUCXmppMucroomService {
	
	private static Logger log=Logger.getLogger(DefaultUCXmppMucroomService.class);
	
	/**
	 * Optional listener. While it is null, getMucRoom only fills the room's lists and makes no
	 * callbacks. No method here clears it, so it stays until replaced.
	 */
	private IUCXmppMucroomHelper bgHelper=null;//部门绑定群helper

	@Override
	public IxteroMucRoom createMucRoom(String _roomid) {
		String packetid=IxteroGlobals.getDefPacketId();
		String packetstr=DefaultUCXmppProtocolUtils.generateCreateMucRoom(packetid, _roomid);
		RXMPPPacket resPac=null;
		try {
			// Blocks until the reply arrives. On IxteroClientException the method returns null, so
			// a null result means the send failed.
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("",e);
			return null;				
		}
		log.debug("收到房间返回结果:"+resPac);
		// The room is built locally from the argument, the room JID derived from it, and the
		// logged-in user's JID as creator. The reply is only logged, so an error reply still
		// yields a populated room.
		IxteroMucRoom mucRoom=new IxteroMucRoom();
		mucRoom.setRoomid(_roomid);
		mucRoom.setRoomjid(RXMPPClientManager.getInstance().createMucJid(_roomid));
		mucRoom.setCreator(RXMPPClientManager.getInstance().getUserLoginJid());
		return mucRoom;
	}
	
	@Override
	public IxteroMucRoom getMucRoom(String _theroomid) {
		
		// The id is expanded to a full room JID for the request, then reduced back to its node
		// with getJidnode, so the stored roomid is in node form.
		final String roomjid=RXMPPClientManager.getInstance().createMucJid(_theroomid);
		
		//mucroom对象
		IxteroMucRoom mucRoom=new IxteroMucRoom();
		
		String packetid=IxteroGlobals.getDefPacketId();
		String packetstr=DefaultUCXmppProtocolUtils.generateGetMucRoom(packetid, roomjid);
		
		RXMPPPacket resPac=null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("",e);
			return null;
		}
		log.debug("收到房间返回结果:"+resPac);		
		
		
		final String theroomid=IxteroGlobals.getJidnode(roomjid);
		//判断空  
		if(resPac!=null&&"error".equals(resPac.getType())){
			//房间不存在 set Ext2为-2
			log.error("返回mucroom错误, 房间不存在:"+mucRoom);
			// Ext2 acts as a status marker: "-2" for an error reply, "-1" when a dismiss element
			// is parsed, unset otherwise. An error reply with no mucroom element leaves roomid
			// empty, so the final check returns null and the caller never sees this marker.
			mucRoom.setExt2("-2");
		}
		
		//解析返回值
		final IxteroMucRoom room=mucRoom;
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler(){
			// The flags record which section (user, depart, bindgroup) is open inside mucroom. The
			// text buffer holds the current element's character data and is emptied at every start
			// tag.
			private String currenttag=null;
			private boolean mucroomstart=false;
			private boolean mucuserstart=false;
			private boolean mucdeptstart=false;
			private boolean mucgroupstart=false;
			private StringBuilder text=new StringBuilder();
			
			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				currenttag=qName;
				text.setLength(0);
				
				// roomid and roomjid are set only when a mucroom element is seen. The emptiness
				// check after parsing relies on this to tell a real room from a reply without one.
				if("mucroom".equalsIgnoreCase(qName)){
					mucroomstart=true;
					//补全解析内容
					room.setRoomid(theroomid);
					room.setRoomjid(roomjid);
				}

				if(mucroomstart){
					
					if("user".equalsIgnoreCase(qName)){
						mucuserstart=true;
					}else if("depart".equalsIgnoreCase(qName)){
						mucdeptstart=true;
					}else if("bindgroup".equalsIgnoreCase(qName)){
						mucgroupstart=true;
					}else if("dismiss".equalsIgnoreCase(qName)){
						room.setExt2("-1");//房间解散了   同样不可以加好友和加入房间
					}
					
					// Each item goes to the first open section in the order user, depart,
					// bindgroup; items outside these sections or outside mucroom are ignored. Only
					// the id attribute is stored, and the name is used only for helper callbacks.
					if(mucuserstart){
						if("item".equalsIgnoreCase(currenttag)){
							String id=attributes.getValue("id");
							String name=attributes.getValue("name");
							//解析属于房间属性
							room.getUserlist().add(id);
						}
					}else if(mucdeptstart){
						if("item".equalsIgnoreCase(currenttag)){
							String id=attributes.getValue("id");
							String name=attributes.getValue("name");
							//回调用户列表
							if(bgHelper!=null){
								// Runs synchronously during parsing, before the room is returned,
								// once for every department item, duplicates included.
								bgHelper.onDepartMemmberCome(id, name);
							}
							
							//解析属于房间属性
							room.getDeptlist().add(id);
						}
					}else if(mucgroupstart){
						if("item".equalsIgnoreCase(currenttag)){
							String id=attributes.getValue("id");
							String name=attributes.getValue("name");
							
							//回调用户列表
							if(bgHelper!=null){
								bgHelper.onGroupMemmberCome(id, name);
							}
							
							//解析属于房间属性
							room.getBindgroupList().add(id);
						}						
					}
				}
			}
			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				// Clearing the tag keeps characters from assigning text that follows a closing
				// tag, such as whitespace between elements, to the previous field.
				currenttag=null;
				if("mucroom".equalsIgnoreCase(qName)){
					mucroomstart=false;
				}
				// Closing mucroom switches off all handling in startElement and characters, so
				// section flags left set after it have no effect.
				if(mucroomstart){
					if("user".equalsIgnoreCase(qName)){
						mucuserstart=false;
					}else if("depart".equalsIgnoreCase(qName)){
						mucdeptstart=false;
					}else if("bindgroup".equalsIgnoreCase(qName)){
						mucgroupstart=false;
					}
				}
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				//成员的昵称
				if(mucroomstart){
					// SAX may deliver one element's text in several chunks. Appending and
					// reassigning on each call leaves the full text at the end: chunks "Tea" and
					// "m A" give displayname "Team A".
					text.append(ch,start,length);
					if("owner".equalsIgnoreCase(currenttag)){
						String value=text.toString();
						room.setCreator(value);
					}
					if("displayname".equalsIgnoreCase(currenttag)){
						String value=text.toString();
						room.setDisplayname(value);
					}
					if("count".equalsIgnoreCase(currenttag)){
						String value=text.toString();
						// The count is kept as raw text in Ext1 and is not parsed into a number.
						room.setExt1(value);
					}
				}
			}
		});
		
		//如果返回代码为空,则再次返回Null
		if(mucRoom!=null&&IxteroGlobals.isEmpty(mucRoom.getRoomid())){
			mucRoom=null;
		}
		return mucRoom;
	}
	
	@Override
	public void addUser(String _roomid, List<String> userList) {
		String roomjid=RXMPPClientManager.getInstance().createMucJid(_roomid);
		String packetid=IxteroGlobals.getDefPacketId();
		// generateMucRoomInvite takes the user, department and bound-group lists in that order.
		// Each add method fills one of them and passes null for the other two.
		String packetstr=DefaultUCXmppProtocolUtils.generateMucRoomInvite(packetid, roomjid, userList, null, null);
		
		RXMPPPacket resPac=null;
		try {
			// The reply is only logged, and the exception path also just returns, so callers get
			// no signal of success or failure.
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("",e);
			return ;
		}
		log.debug("收到返回结果:"+resPac);	
	}

	@Override
	public void addDept(String _roomid, List<String> deptList) {
		String roomjid=RXMPPClientManager.getInstance().createMucJid(_roomid);
		String packetid=IxteroGlobals.getDefPacketId();
		String packetstr=DefaultUCXmppProtocolUtils.generateMucRoomInvite(packetid, roomjid, null, deptList, null);
		
		RXMPPPacket resPac=null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("",e);
			return ;
		}
		log.debug("收到返回结果:"+resPac);	
	}

	@Override
	public void addBindGroup(String _roomid, List<String> bgList) {
		String roomjid=RXMPPClientManager.getInstance().createMucJid(_roomid);
		String packetid=IxteroGlobals.getDefPacketId();
		String packetstr=DefaultUCXmppProtocolUtils.generateMucRoomInvite(packetid, roomjid, null, null, bgList);
		
		RXMPPPacket resPac=null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("",e);
			return ;
		}
		log.debug("收到返回结果:"+resPac);		
	}

	@Override
	public void registBingGroupHelper(IUCXmppMucroomHelper _helper) {
		// Replaces any earlier helper; passing null turns the parse callbacks off.
		this.bgHelper=_helper;
	}

}

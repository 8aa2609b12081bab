/*
 * Manages bind groups by calling the XMPP server and then mirroring each accepted change into the
 * local store. Each public method follows the same steps. It builds an iq set stanza in the
 * jabber:iq:bindgroup namespace, sends it through the shared RXMPPClientManager, and scans the
 * reply with a SAX handler for an error element. Only when no error is detected does it call the
 * bind group service from UCDaoServiceFactory. A send exception is logged and returns false before
 * any local write, so the local store changes only after the server's reply.
 */
package selsalin.ixtero.biz.manager.oem.wjx;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.dao.service.UCDaoServiceFactory;
import selsalin.ixtero.biz.exception.IxteroClientException;
import selsalin.ixtero.biz.pojo.IxteroBindGroup;
import selsalin.ixtero.biz.pojo.IxteroBindGroupUser;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * 群组定制化
 */
public class WjxBizManager {
	private static Logger log=Logger.getLogger(WjxBizManager.class);
	/**
	 * volatile makes a fully constructed object visible to threads that read it in getInstance
	 * without taking the lock; it stays null until the first getInstance call.
	 */
	private static volatile WjxBizManager instance=null;
	private WjxBizManager()
	{
		_init();
	}
	private void _init()
	{

	}
	/**
	 * 获取实例对象
	 * @return WjxBizManager
	 */
	public static WjxBizManager getInstance()
	{
		// The outer check skips the lock once the instance exists. The inner check stops two
		// threads that both saw null from each creating an instance.
		if(instance==null)
		{
			synchronized(WjxBizManager.class) {  
			     if(instance == null)
			     {
			    	 instance = new WjxBizManager();
			     }     
			 }
		}
		return instance;
	}
	
	//转义xml属性值中的特殊字符
	private static String escapeXmlAttr(String value)
	{
		// The ampersand has to be replaced first, or the ampersands added by the later
		// replacements would be escaped again; for example a<b becomes a&amp;lt;b instead of
		// a&lt;b.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 * groupid goes on both the x and bindgroup elements, and only name is escaped. Example: ids p1
	 * and g1 with name A&B give <iq id="p1" type="set"><x xmlns="jabber:iq:bindgroup" groupid="g1"
	 * action="add"><bindgroup  groupid="g1" name="A&amp;B"/></x></iq>.
	 */
	private String genenrateAddBindGroupScript(String _pacid,String _bgid,String _name)
	{
		String xmppstr ="<iq id=\""+_pacid+"\" type=\"set\">";
		xmppstr=xmppstr+"<x xmlns=\"jabber:iq:bindgroup\"";
		if(_bgid!=null)
		{
			xmppstr = xmppstr+" groupid=\""+_bgid+"\"";
		}
		xmppstr = xmppstr+" action=\"add\"";
		xmppstr = xmppstr+">";
		xmppstr = xmppstr+"<bindgroup ";
		if(_bgid!=null)
		{
		    xmppstr = xmppstr+" groupid=\""+_bgid+"\"";
		}
		if(_name!=null)
	    {
	    	xmppstr = xmppstr+" name=\""+escapeXmlAttr(_name)+"\"";
	    }	
		xmppstr = xmppstr+"/>";
		xmppstr = xmppstr+"</x></iq>";
		return xmppstr;
	}
	
	/**
	 * The delete request puts the group id, type and action on the x element alone and has no
	 * child element.
	 */
	private String genenrateDelBindGroupScript(String _pacid,String _bgid)
	{
		String xmppstr ="<iq id=\""+_pacid+"\" type=\"set\">";
		xmppstr=xmppstr+"<x xmlns=\"jabber:iq:bindgroup\"";
		if(_bgid!=null)
		{
			xmppstr = xmppstr+" groupid=\""+_bgid+"\"";
		}
		xmppstr = xmppstr+" type=\"0\" action=\"delete\"";
		xmppstr = xmppstr+">";        
		 xmppstr = xmppstr+"</x></iq>";
		return xmppstr;
	}
	
	/**
	 * Leaving a group sends one user child whose jid is the member to remove, and grouproomid
	 * names the group's room.
	 */
	private String genenrateDelJoinBindGroupScript(String _pacid,String _bgid,String _bgroomid,String _name)
	{
		String xmppstr ="<iq id=\""+_pacid+"\" type=\"set\">";
		xmppstr=xmppstr+"<x xmlns=\"jabber:iq:bindgroup\"";
		if(_bgid!=null)
		{
			xmppstr = xmppstr+" groupid=\""+_bgid+"\"";
		}
		xmppstr = xmppstr+" type=\"0\"";
		if(_bgroomid!=null)
		{
			xmppstr = xmppstr+" grouproomid=\""+_bgroomid+"\"";
		}
		xmppstr = xmppstr+">";
		xmppstr = xmppstr+"<user ";
		if(_name!=null)
	    {
	    	xmppstr = xmppstr+" jid=\""+_name+"\"";
	    }	
		xmppstr = xmppstr+" action=\"delete\"";
		xmppstr = xmppstr+"/>";
		xmppstr = xmppstr+"</x></iq>";
		return xmppstr;
	}
	
	/**
	 * The bindgroup element always carries groupid and an empty description; name is added only
	 * when it is not null.
	 */
	private String genenrateEditBindGroupScript(String _pacid,String _bgid,String _bgname)
	{
		String xmppstr ="<iq id=\""+_pacid+"\" type=\"set\">";
		xmppstr=xmppstr+"<x xmlns=\"jabber:iq:bindgroup\"";
		if(_bgid!=null)
		{
			xmppstr = xmppstr+" groupid=\""+_bgid+"\"";
		}
		xmppstr = xmppstr+" type=\"0\" action=\"update\"";
		xmppstr = xmppstr+">";
		xmppstr = xmppstr+"<bindgroup ";
		if(_bgname!=null)
		{
            xmppstr = xmppstr+" name=\""+escapeXmlAttr(_bgname)+"\"";		
		}
		 xmppstr = xmppstr+" groupid=\""+_bgid+"\"";
		 xmppstr = xmppstr+" description=\"\"";
		 xmppstr = xmppstr+"/>";
		 xmppstr = xmppstr+"</x></iq>";
		return xmppstr;
	}
	
	
	
	
	/**
     * 新增一个群组
     * @return boolean
     */
	public boolean addBindGroup(String _bgid,String _name)
	{
		Boolean flag=true;
        String bgid=_bgid;
		// The packet id from IxteroGlobals becomes the iq id of the request.
		String packetid=IxteroGlobals.getDefPacketId();
		String bgscript = genenrateAddBindGroupScript(packetid,bgid,_name);
		RXMPPPacket resPac=null;
		try {
			// On a send exception the method returns false before the reply is parsed, so nothing
			// is written locally.
			resPac= RXMPPClientManager.getInstance().sendSyncPacket(bgscript);
		} catch (IxteroClientException e) {
			log.error("", e);
			return false;
		}
		log.debug("收到添加群组返回结果:"+resPac);
		// str is final so the anonymous handler can append to it. It receives "error" when the
		// reply has an error element, and the check below compares its whole content with that
		// word.
		final StringBuffer str= new StringBuffer();
		//解析返回的packet,检查是否包含error元素
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), 
				new DefaultHandler() {
			//遇到xml的元素标签的开始的事件的时候
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				if("error".equalsIgnoreCase(qName))
				{
					str.append("error");
				}
			}
			//遇到xml元素标签结束的事件的时候
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
			}
			//遇到xml字符串的时候
			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {}
		});
		
		if("error".equalsIgnoreCase(str.toString()))
		{
			flag=false;
		}
		if(flag)
		{
			// Runs only after the server accepted the add. It stores the group with ismanager 2,
			// then one member row for the logged-in user with creator 1. The group is inserted
			// before its member rows.
			IxteroBindGroup bg= new IxteroBindGroup();
			bg.setId(bgid);
			bg.setName(_name);
			bg.setIsmanager(2);
			IxteroBindGroupUser bgUser=new IxteroBindGroupUser();
		    bgUser.setBindgroupid(bgid);
		    bgUser.setCreator(1);
		    bgUser.setUsername(RXMPPClientManager.getInstance().getLoginUsername());
		    List<IxteroBindGroupUser> bgUsers=new ArrayList<IxteroBindGroupUser>();
		    bgUsers.add(bgUser);
		    UCDaoServiceFactory.getInstance().getBindGroupService().insertIntoBindGroup(bg);
		    UCDaoServiceFactory.getInstance().getBindGroupService().insertIntoBindGroupUsers(bgid, bgUsers);
		}
		
		return flag;
	}
	
	/**
     * 删除一个群组
     * @return boolean
     */
	public boolean deleteMyManagerBindGroup(String _bgid)
	{
		Boolean flag=true;
		String bgid=_bgid;
		String packetid=IxteroGlobals.getDefPacketId();
		String bgscript = genenrateDelBindGroupScript(packetid,bgid);
		RXMPPPacket resPac=null;
		try {
			resPac= RXMPPClientManager.getInstance().sendSyncPacket(bgscript);
		} catch (IxteroClientException e) {
			log.error("", e);
			return false;
		}
		log.debug("收到删除群组返回结果:"+resPac);
		final StringBuffer str= new StringBuffer();
		//解析返回的packet,检查是否包含error元素
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), 
				new DefaultHandler() {
			//遇到xml的元素标签的开始的事件的时候
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				if("error".equalsIgnoreCase(qName))
				{
					str.append("error");
				}
			}
			//遇到xml元素标签结束的事件的时候
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
			}
			//遇到xml字符串的时候
			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {}
		});
		
		if("error".equalsIgnoreCase(str.toString()))
		{
			flag=false;
		}
		if(flag)
		{
			// Deletes the group and its member rows locally, only after the reply had no error.
			UCDaoServiceFactory.getInstance().getBindGroupService().deleteBindGroupAndUser(_bgid);
		}
		return flag;
	}
	
	/**
     * 群组成员自己退群
     * @return boolean
     */
	public boolean deleteMyJoinBindGroup(String _bgid,String _name)
	{
		Boolean flag=true;
		String bgid=_bgid;
		// Example: bgid 12, user u1 and server domain srv give room id group_12 and jid u1@srv.
		// The local delete below uses the plain _name, not the jid.
		String bgroomid="group_"+_bgid;
		String name=_name+"@"+RXMPPClientManager.getInstance().getServerdomain();
		String packetid=IxteroGlobals.getDefPacketId();
		String bgscript = genenrateDelJoinBindGroupScript(packetid,bgid,bgroomid,name);
		RXMPPPacket resPac=null;
		try {
			resPac= RXMPPClientManager.getInstance().sendSyncPacket(bgscript);
		} catch (IxteroClientException e) {
			log.error("", e);
			return false;
		}
		log.debug("收到退出群组返回结果:"+resPac);
		final StringBuffer str= new StringBuffer();
		//解析返回的packet,检查是否包含error元素
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), 
				new DefaultHandler() {
			//遇到xml的元素标签的开始的事件的时候
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				if("error".equalsIgnoreCase(qName))
				{
					str.append("error");
				}
			}
			//遇到xml元素标签结束的事件的时候
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
			}
			//遇到xml字符串的时候
			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {}
		});
		
		if("error".equalsIgnoreCase(str.toString()))
		{
			flag=false;
		}
		if(flag)
		{
			UCDaoServiceFactory.getInstance().getBindGroupService().deleteJoinBindGroupUser(_bgid,_name);
		}	
		return flag;
	}
	
	/**
     * 修改编辑群组名称
     * @return boolean
     */
	public boolean editBindGroupName(String _bgid,String _bgname)
	{
		Boolean flag=true;
		String bgid=_bgid;
		String packetid=IxteroGlobals.getDefPacketId();
		String bgscript =  genenrateEditBindGroupScript(packetid,bgid,_bgname);
		RXMPPPacket resPac=null;
		try {
			resPac= RXMPPClientManager.getInstance().sendSyncPacket(bgscript);
		} catch (IxteroClientException e) {
			log.error("", e);
			return false;
		}
		log.debug("收到退出群组返回结果:"+resPac);
		final StringBuffer str= new StringBuffer();
		//解析返回的packet,检查是否包含error元素
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), 
				new DefaultHandler() {
			//遇到xml的元素标签的开始的事件的时候
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				if("error".equalsIgnoreCase(qName))
				{
					str.append("error");
				}
			}
			//遇到xml元素标签结束的事件的时候
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
			}
			//遇到xml字符串的时候
			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {}
		});
		
		if("error".equalsIgnoreCase(str.toString()))
		{
			flag=false;
		}
		if(flag)
		{
			// The local name changes only on success; when the reply has an error, the stored name
			// is left as it was.
			UCDaoServiceFactory.getInstance().getBindGroupService().editBindGroupName(_bgid,_bgname);
		}
		return flag;
	}
	
	
	
}

/*
 * Handles client configuration exchanged with the XMPP server. getConfigData pulls a map from the
 * config service and stores the auth type and an encryption flag in the shared instance, so
 * isEncrypted and getAuthType reflect only what the last getConfigData call saw. The other methods
 * build jabber:iq:mbsystemconfig and jabber:iq:withdrowmsg iq packets as strings. Adding or
 * removing do-not-disturb users and the withdrowmsg query are sent asynchronously, and no reply is
 * read. getConfigMobileMap instead sends a get synchronously and parses the reply with SAX into a
 * map of known keys.
 */
package selsalin.ixtero.biz.manager;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.exception.IxteroClientException;
import selsalin.ixtero.biz.xmpp.service.UCXmppServiceFactory;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * 管理客户端配置信息
 */
public class IxteroXmppConfigManager {
	private static volatile IxteroXmppConfigManager instance = null;
	private static Logger log = Logger.getLogger(IxteroXmppConfigManager.class);
	private UCXmppServiceFactory xmppServiceFactory = UCXmppServiceFactory.getInstance();
	/**
	 * Stays false until getConfigData finds an "encrypted" key; nothing here sets it back to
	 * false.
	 */
	private boolean encrypted = false;//是否加密传输
	/**
	 * Empty until the first getConfigData call, after which it holds whatever the map had under
	 * "authtype".
	 */
	private String authType="";//认证类型
	private IxteroXmppConfigManager(){
		_init();
	}
	private void _init(){
		
	}
	public static IxteroXmppConfigManager getInstance(){
		if(instance==null){
			synchronized (IxteroXmppConfigManager.class) {
				if(instance==null){
					instance = new IxteroXmppConfigManager();
				}
			}
		}
		return instance;
	}
	public boolean isEncrypted() {
		return encrypted;
	}
	
	public String getAuthType() {
		return authType;
	}
	public Map<String, String> getConfigData(){
		Map<String, String> data =xmppServiceFactory.getConfigService().getConfigMap();
		// authType becomes null when the map lacks "authtype". encrypted turns true if the
		// "encrypted" key merely exists, so a value of "false" still sets it to true.
		this.authType =  data.get("authtype");
		if(data.get("encrypted")!=null){
			encrypted = true;
		}
		return data;
	}
	/**
	 * 生产移动客户端配置报文
	 * @param _pacid
	 * @param _type {get set}
	 * @param _action addnotrouble  removenotrouble
	 * @param _data 免打扰的用户
	 * @return
	 */
	public static String generateMobileConfig(String _pacid,String _type,String _action,String _data){
		// A null _type defaults to get, a null _action drops the attribute, and null _data drops
		// the data element. So (id, null, null, null) yields <iq id="id" type="get"><x
		// xmlns="jabber:iq:mbsystemconfig"></x></iq>, which is the query getConfigMobileMap sends.
		// _pacid is inserted unescaped and must already be valid attribute text.
		String xmppstr = "<iq id=\""+_pacid+"\"";
		if(_type!=null){
			xmppstr +=" type=\""+escapeXml(_type)+"\"";
		}else{
			xmppstr +=" type=\"get\"";
		}
		xmppstr +=">";
		xmppstr +="<x xmlns=\"jabber:iq:mbsystemconfig\"";
		if(_action!=null){
			xmppstr +=" action=\""+escapeXml(_action)+"\"";
		}
		xmppstr +=">";
		if(_data!=null){
			xmppstr +="<data>";
			xmppstr +=escapeXml(_data);
			xmppstr +="</data>";
		}
		
		xmppstr +="</x>";
		xmppstr +="</iq>";
		return xmppstr;
	}
	/**
	 * 生成 jabber:iq:withdrowmsg 查询报文
	 * @param _pacid
	 * @param _jid
	 * @return
	 */
	public static String getDrowMsg(String _pacid,String _jid){
		// Builds a fixed get query whose only variable parts are the packet id and the escaped
		// from address.
		String xmppstr = "<iq id=\""+_pacid+"\"";
		xmppstr +=" from=\""+escapeXml(_jid)+"\"";
		xmppstr +=" type=\"get\"";
		xmppstr +=">";
		xmppstr +="<x xmlns=\"jabber:iq:withdrowmsg\"";
		xmppstr +=">";
		xmppstr +="</x>";
		xmppstr +="</iq>";
		return xmppstr;
	}
	/**
	 * Uses the same five-entity replacement as the vCard manager's helper, but returns null for
	 * null input instead of failing.
	 */
	private static String escapeXml(String _str){
		if(_str==null){
			return null;
		}
		StringBuilder sb = new StringBuilder(_str.length());
		for(int i=0;i<_str.length();i++){
			char c = _str.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * Passes null as the second argument and reads no reply, so a send failure shows only as a
	 * logged IxteroClientException.
	 */
	public void addNoTrouble(String _str){
		String packetid = IxteroGlobals.getDefPacketId();
		String packetstr = generateMobileConfig(packetid, "set", "addnotrouble", _str);
		try {
			RXMPPClientManager.getInstance().sendAsyncPacket(packetstr,null);//设置免打扰用户
		} catch (IxteroClientException e) {
			log.error("",e);
		}
	}
	/**
	 * Follows the same pattern as addNoTrouble, with action removenotrouble.
	 */
	public void removeNoTrouble(String _str){
		String packetid = IxteroGlobals.getDefPacketId();
		String packetstr = generateMobileConfig(packetid, "set", "removenotrouble", _str);
		try {
			RXMPPClientManager.getInstance().sendAsyncPacket(packetstr,null);//删除免打扰用户
		} catch (IxteroClientException e) {
			log.error("",e);
		}
	}
	/**
	 * Returns an empty map when sending throws or no reply arrives. Otherwise the map holds only
	 * those listed tags that appear in the reply.
	 */
	public Map<String, String> getConfigMobileMap(){
		String packetid = IxteroGlobals.getDefPacketId();
		String packetstr = generateMobileConfig(packetid, null, null, null);
		final Map<String, String> resData = new HashMap<String,String>();
		RXMPPPacket resPac=null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("",e);
			return resData;
		}
		log.debug("收返回结果:"+resPac);
		if(resPac==null){
			return resData;
		}
		// Serialises the reply back to XML and parses it; resData is final so the anonymous
		// handler can fill it.
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler(){
			// Holds the name of the element currently open; character data is filed under
			// that name.
			private String currenttag = null;
			private StringBuilder text = new StringBuilder();
			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				currenttag = qName;
				// Clearing the buffer at each start tag keeps the text of one element out of the
				// next element's value.
				text.setLength(0);
			}
			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				// Once currenttag is null, text between a closing tag and the next opening tag,
				// such as whitespace, matches no key.
				currenttag = null;
			}
			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				// Tag names match without regard to case, and tags not listed are ignored. Text
				// chunks of one element are joined, so the whole value of a tag is kept.
				text.append(ch, start, length);
				// Each chunk rewrites the entry with the whole buffer so far: if SAX delivers "ab"
				// and then "cd", the second put stores "abcd".
				ch = text.toString().toCharArray();
				start = 0;
				length = ch.length;
				if("httpdownload".equalsIgnoreCase(currenttag)){
					resData.put("httpdownload", new String(ch,start,length));
				}else if("urlsyncmsg".equalsIgnoreCase(currenttag)){
					resData.put("urlsyncmsg", new String(ch, start, length));
				}else if("urlsynchead".equalsIgnoreCase(currenttag)){
					resData.put("urlsynchead", new String(ch, start, length));
				}else if("mobileupdate".equalsIgnoreCase(currenttag)){
					resData.put("mobileupdate", new String(ch, start, length));
				}else if("urlpersoncycle".equalsIgnoreCase(currenttag)){
					resData.put("urlpersoncycle", new String(ch, start, length));
				}else if("streamid".equalsIgnoreCase(currenttag)){
					resData.put("streamid", new String(ch, start, length));
				}else if("notrouble".equalsIgnoreCase(currenttag)){
					resData.put("notrouble", new String(ch, start, length));//获取设置免打扰的用户
				}else if("sendcheck".equalsIgnoreCase(currenttag)){
					resData.put("sendcheck", new String(ch, start, length));
				}else if("revokedtime".equalsIgnoreCase(currenttag)){
					resData.put("revokedtime", new String(ch, start, length));
				}else if("dutylevel".equalsIgnoreCase(currenttag)){
					resData.put("dutylevel", new String(ch, start, length));
				}else if("mobileqrcode".equalsIgnoreCase(currenttag)){
					resData.put("mobileqrcode", new String(ch, start, length));//获取下载二维码的地址
				}else if("v1register".equalsIgnoreCase(currenttag)){
					resData.put("v1register", new String(ch, start, length));//获取是否是V1注册用户
				}else if("isgetoffmsg".equalsIgnoreCase(currenttag)){
					resData.put("isgetoffmsg", new String(ch, start, length));
				}else if("isnewsyncmsg".equalsIgnoreCase(currenttag)){
					resData.put("isnewsyncmsg", new String(ch, start, length));
				}else if("orgname".equalsIgnoreCase(currenttag)){
					resData.put("orgname", new String(ch, start, length));//获取组织名称
				}
			}
		});
		return resData;
	}
	/**
	 * Returns nothing and reads no reply; it only sends the query built by getDrowMsg and logs a
	 * send failure.
	 */
	public void getWithdrowmsg(String _jid){
		String packetid = IxteroGlobals.getDefPacketId();
		String packetstr = getDrowMsg(packetid, _jid);
		try {
			RXMPPClientManager.getInstance().sendAsyncPacket(packetstr,null);
		} catch (IxteroClientException e) {
			log.error("",e);
		}
	}
}

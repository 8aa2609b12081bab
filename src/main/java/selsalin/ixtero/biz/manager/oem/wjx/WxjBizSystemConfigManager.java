/*
 * Reads system configuration from the XMPP server. getSystemConfigService builds a get request in
 * the jabber:iq:systemconfig namespace with getSystemConfig and sends it through the shared
 * RXMPPClientManager. It then fills a WxjBizSystemConfigVo from the reply's ixtero_sessionid,
 * ixtero_address and updateport elements. The server domain is taken from the client manager
 * rather than from the reply.
 */
package selsalin.ixtero.biz.manager.oem.wjx;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.exception.IxteroClientException;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * 获取系统的相关信息
 */

public class WxjBizSystemConfigManager {
	private static Logger log=Logger.getLogger(WxjBizSystemConfigManager.class);
	private static volatile WxjBizSystemConfigManager instance=null;
	private WxjBizSystemConfigManager()
	{
		_init();
	}
	private void _init()
	{
	}
	/**
	 * 获取实例对象
	 * @return
	 */
	public static WxjBizSystemConfigManager getInstance()
	{
	
		if(instance==null)
		{
			synchronized(WxjBizSystemConfigManager.class) {  
			     if(instance == null)
			     {
			    	 instance = new WxjBizSystemConfigManager();
			     }     
			 }
		}
		return instance;
	
		
	}

	
	
	/**
	 * 生成获取systemconfig的请求报文
	 * @return String
	 */

	public String getSystemConfig()
	{	
		// Each call takes a new packet id. Example: id p2 gives <iq id="p2"  type="get"><x
		// xmlns="jabber:iq:systemconfig"></x></iq>.
		String _pacid = IxteroGlobals.getDefPacketId();
		String resultstr = "<iq id=\""+_pacid+"\" ";
		resultstr= resultstr + " type=\"get\">";
		resultstr= resultstr +"<x xmlns=\"jabber:iq:systemconfig\">";
		resultstr= resultstr + "</x></iq>";
		return resultstr;	
	}

	
	
	/**
	 * 获取系统配置信息
	 * @type getSystemConfigService
	 * @return WxjBizSystemConfigVo
	 */
	public WxjBizSystemConfigVo getSystemConfigService() {
		String packetStr=getSystemConfig();
		WxjBizSystemConfigVo  wscVo  = new WxjBizSystemConfigVo ();
		wscVo.setServerDomain(RXMPPClientManager.getInstance().getServerdomain());
		//调用xmppclientmanager的send
		RXMPPPacket resPac=null;
		try {
			resPac=RXMPPClientManager.getInstance().sendSyncPacket(packetStr);//同步发送packet,等待packet返回结果
		} catch (IxteroClientException e) {
			log.error("", e);
			// A send exception yields null instead of a vo holding only the domain.
			return null;
		}
		log.info("读取systemconfig信息:"+resPac);
		// The final alias lets the anonymous handler fill the same object that is returned at the
		// end.
		final WxjBizSystemConfigVo vo = wscVo;
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), 
				new DefaultHandler() {
			// Holds the name of the element that is open and not yet closed; characters uses it to
			// choose which field the text goes to.
			private String currqname = "";
			// Holds the text of the element currently open. It is cleared in startElement so text
			// from an earlier element never carries over.
			private StringBuilder currtext = new StringBuilder();
			//遇到xml的元素标签的开始的事件的时候
			public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
				currqname = qName;
				currtext.setLength(0);
			}
			//遇到xml元素标签结束的事件的时候
			public void endElement(String uri, String localName, String qName)
				throws SAXException {
				currqname = "";
			}
			//遇到xml字符串的时候
			public void characters(char[] ch, int start, int length)
				throws SAXException {
				// SAX may deliver one text node over several calls. The text therefore
				// accumulates, and each matching call overwrites the field with the whole text so
				// far, so the last call leaves the complete value.
				currtext.append(ch, start, length);
				if("ixtero_sessionid".equalsIgnoreCase(currqname))
				{
					String typeText=currtext.toString();
					vo.setSessionid(typeText);
				}
				if("ixtero_address".equalsIgnoreCase(currqname))
				{
					String typeText=currtext.toString();
					vo.setServerip(typeText);
				}
				if("updateport".equalsIgnoreCase(currqname))
				{
					String typeText=currtext.toString();
					vo.setPort(typeText);
				}
				
			}
		});
		return wscVo;
	}
	
}

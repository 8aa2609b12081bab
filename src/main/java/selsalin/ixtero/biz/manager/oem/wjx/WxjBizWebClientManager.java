/*
 * Fetches the roaming message URL from the XMPP server. getRoamMessageService sends a get request
 * in the jabber:iq:getwebclient namespace, asking for the URL of type uploaded_history. It
 * collects the text of the reply's url element with a SAX handler, returns that text, and also
 * stores it in the public roamUrl field.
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
 * 定制化的漫游消息的管理类
 */

public class WxjBizWebClientManager {

		private static Logger log=Logger.getLogger(WxjBizWebClientManager.class);
		private static volatile WxjBizWebClientManager instance=null;
        //漫游的url
		public String roamUrl="";
		private WxjBizWebClientManager()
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
		public static WxjBizWebClientManager getInstance()
		{		
			if(instance==null)
			{
				synchronized(WxjBizWebClientManager.class) {  
				     if(instance == null)
				     {
				    	 instance = new WxjBizWebClientManager();
				     }     
				 }
			}
			return instance;
		}
		

		/**
		 * 生成获取roammessage的请求报文
		 * @return String
		 */

		private String genenrateRoamMessageScript()
		{	
			String _pacid = IxteroGlobals.getDefPacketId();
			String xmppstr = "<iq id=\""+_pacid+"\" type=\"get\">";
			xmppstr= xmppstr + "<x xmlns=\"jabber:iq:getwebclient\">";
			xmppstr= xmppstr+ "<url type=\"uploaded_history\"";
			xmppstr= xmppstr +"/>";			
			xmppstr= xmppstr + "</x></iq>";
			return xmppstr;	
		}

		
		
		
		/**
		 * 获取漫游消息的url
		 * @return String
		 */
		public String getRoamMessageService() {
			String roamMsgUrl="";
			final StringBuilder urlText=new StringBuilder();
			String packetStr=genenrateRoamMessageScript();
			//调用xmppclientmanager的send
			RXMPPPacket resPac=null;
			try {
				resPac=RXMPPClientManager.getInstance().sendSyncPacket(packetStr);//同步发送packet,等待packet返回结果
			} catch (IxteroClientException e) {
				log.error("", e);
				// null signals a send exception, while an empty string means the reply held no url
				// text.
				return null;
			}
			log.info("读取roammessage信息:"+resPac.toXmlString());
			XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), 
					new DefaultHandler() {
				private String currqname = "";
				//遇到xml的元素标签的开始的事件的时候
				public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
					currqname = qName;
				}
				//遇到xml元素标签结束的事件的时候
				public void endElement(String uri, String localName, String qName)
					throws SAXException {
					currqname = "";
				}
				//遇到xml字符串的时候
				public void characters(char[] ch, int start, int length)
					throws SAXException {
					if("url".equalsIgnoreCase(currqname))
					{
						// Only text inside a url element is kept. Split character chunks are
						// appended in order, so the full URL is rebuilt.
						urlText.append(ch,start,length);
					}
				}
			});
			String parsedUrl=urlText.toString();
			// Assigned before the emptiness check, so a reply without url text clears any earlier
			// value.
			roamUrl=parsedUrl;
			if(!"".equals(parsedUrl)) 
			{
				roamMsgUrl=parsedUrl;
			}
			return roamMsgUrl;
		}

		
	}

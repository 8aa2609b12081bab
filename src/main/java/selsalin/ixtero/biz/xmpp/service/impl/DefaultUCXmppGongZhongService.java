/*
 * Asks the server, with one synchronous XMPP request, for the custom menu of a public account and
 * returns the text of the reply's data element. The text is collected in an instance field because
 * the anonymous SAX handler writes it from outside the method.
 */
package selsalin.ixtero.biz.xmpp.service.impl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.exception.IxteroClientException;
import selsalin.ixtero.biz.xmpp.service.IUCXmppGongZhongService;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * 公众号协议接口
 */
public class DefaultUCXmppGongZhongService implements IUCXmppGongZhongService{

	private static Logger log = Logger.getLogger(DefaultUCXmppGongZhongService.class);
	/**
	 * str is cleared at the start of each call. A reply without data text returns "".
	 */
	private String str = "";
	/**
	 * 根据公众号帐号获取该帐号的自定义菜单
	 * @param _username 公众号帐号
	 * @return data元素中的菜单内容
	 */
	@Override
	public String getMunuAddress(String _username) {
		
		String packetid=IxteroGlobals.getDefPacketId();
		String packetstr = DefaultUCXmppProtocolUtils.generateGongZhongGetMunuAddress(packetid,_username);
		RXMPPPacket resPac=null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket( packetstr);
		} catch (IxteroClientException e) {
			log.error("", e);
			// A send failure returns null, while a reply without data text returns an empty
			// string.
			return null;
		}
		log.debug("\u6536\u5230\u516c\u4f17\u53f7\u83dc\u5355\u8fd4\u56de\u7ed3\u679c:"+resPac);
		str = "";
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler(){
			private String currentTag;
			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				// The tag is the element opened most recently. It is cleared on every end tag, so
				// text that follows a child element inside data is not collected.
				currentTag=qName;
				
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				currentTag=null;

				
			}

			@Override
			public void characters(char[] ch, int start, int length)
					throws SAXException {
				if("data".equalsIgnoreCase(currentTag)){
					String bodyValue = new String(ch,start,length);
					// Each characters call appends to str, so it holds every chunk delivered for
					// a data element.
					str =str+bodyValue;
				}

			}
			
		});
		return str;
	}


	
}

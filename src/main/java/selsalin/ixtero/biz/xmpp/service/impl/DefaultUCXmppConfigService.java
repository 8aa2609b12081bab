/*
 * Asks the server for the system configuration with one synchronous XMPP request and copies the
 * authtype and encrypted attributes of the reply's x element into a map.
 * DefaultUCXmppProtocolUtils builds the request packet, the RXMPPClientManager singleton sends it
 * and waits for the reply, and a SAX handler reads the reply's XML text.
 */
package selsalin.ixtero.biz.xmpp.service.impl;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.exception.IxteroClientException;
import selsalin.ixtero.biz.xmpp.service.IUCXmppConfigService;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.utils.IxteroGlobals;

public class DefaultUCXmppConfigService implements IUCXmppConfigService{


	private static Logger log = Logger.getLogger(DefaultUCXmppConfigService.class);
	/**
	 * 查询系统配置, 返回x元素上的authtype和encrypted属性
	 */
	public Map<String,String> getConfigMap() {
		String packetid=IxteroGlobals.getDefPacketId();
		String packetstr = DefaultUCXmppProtocolUtils.generateSystemConfig(packetid);
		//从服务器查询系统配置信息
		RXMPPPacket resPac=null;
		// The map is created before sending, so a failed request returns it empty rather than
		// null.
		final Map<String,String> resData = new HashMap<String,String>();
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket( packetstr);
		} catch (IxteroClientException e) {
			
			log.error("", e);
			return resData;
		}
		log.debug("\u6536\u8fd4\u56de\u7ed3\u679c:"+resPac);
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler(){
			private String currenttag=null;
			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				currenttag=qName;
				// Checking both the qualified and the local name finds x whether or not the parser
				// reports namespaces. A later x element overwrites the values of an earlier one,
				// and a missing attribute is stored as null.
				if("x".equalsIgnoreCase(qName)
						|| "x".equalsIgnoreCase(localName)){
					resData.put("authtype", attributes.getValue("authtype"));
					resData.put("encrypted", attributes.getValue("encrypted"));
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
		return resData;
	}
}

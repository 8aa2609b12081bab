/*
 * Sends a question to a robot service over the shared XMPP client and returns the text of the
 * answer element in the synchronous reply. The answer is built in the instance field robotAnswer
 * while the reply is parsed, and the method is synchronized so that concurrent calls on one
 * instance do not mix their answers.
 */
package selsalin.ixtero.biz.xmpp.service.impl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.exception.IxteroClientException;
import selsalin.ixtero.biz.xmpp.service.IUCXmppRobotService;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * 默认机器人实现方式      
 */
public class DefaultUCXmppRobotService implements IUCXmppRobotService {
	private static Logger log=Logger.getLogger(DefaultUCXmppRobotService.class);
	/**
	 * Shared by getRobotAnswer and its SAX handler, and reset at the start of each call.
	 */
	private String robotAnswer="";

	@Override
	public synchronized String getRobotAnswer(String _question) {
		robotAnswer="";
		String packetid=IxteroGlobals.getDefPacketId();
		String packetstr=DefaultUCXmppProtocolUtils.generateRobot(packetid, _question);
		
		RXMPPPacket resPac=null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("",e);
			// null means the send failed, which is distinct from an empty string for a reply
			// without answer text.
			return null;				
		}
		log.debug("收到机器人返回结果:"+resPac);
		
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler(){
			private String currentTag=null;
			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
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
				// Answer text may arrive in several chunks, so they are concatenated. Texts from
				// repeated answer elements are joined.
				if("answer".equalsIgnoreCase(currentTag)){
					String bodyValue=new String(ch,start,length);
					robotAnswer+=bodyValue;
				}
			}
		});
		return robotAnswer;
	}
}

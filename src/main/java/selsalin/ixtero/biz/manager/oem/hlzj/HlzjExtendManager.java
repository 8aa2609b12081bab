/*
 * Fetches the server's system configuration with a jabber:iq:systemconfig get request that carries
 * no user, sends it synchronously and keeps only the ixtero_sessionid text, stored in
 * HlzjConfig.test1. A failed send is logged and gives null. Otherwise a config object is returned
 * even if the reply has no such element, in which case test1 stays null.
 */
package selsalin.ixtero.biz.manager.oem.hlzj;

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
 * 从服务器读取系统配置的扩展功能
 */
public class HlzjExtendManager {
	private static Logger log = Logger.getLogger(HlzjExtendManager.class);
	private static volatile HlzjExtendManager instance = null;

	private HlzjExtendManager() {
		_init();
	}

	private void _init() {
	}

	/**
	 * Returns the same lazily created shared instance as the other managers, guarded by a class
	 * lock and a volatile field.
	 */
	public static HlzjExtendManager getInstance() {
		if (instance == null) {
			synchronized (HlzjExtendManager.class) {
				if (instance == null) {
					instance = new HlzjExtendManager();
				}
			}
		}
		return instance;
	}

	public HlzjConfig getHlzjConfigFromServer() {
		HlzjConfig config = new HlzjConfig();
		String packetid = IxteroGlobals.getDefPacketId();
		// The request has only an id and a type, and its x element is left empty.
		String packetstr = "<iq id=\"" + packetid + "\" type=\"get\">";
		packetstr += "<x xmlns=\"jabber:iq:systemconfig\"";
		packetstr += ">";
		packetstr += "</x>";
		packetstr += "</iq>";

		RXMPPPacket resPac = null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("", e);
			return null;
		}
		log.debug("读取示例客户配置:" + resPac);

		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(),
				new DefaultHandler() {
					private String currqname = "";

					public void startElement(String uri, String localName,
							String qName, Attributes attributes)
							throws SAXException {
						this.currqname = qName;
					}

					public void endElement(String uri, String localName,
							String qName) throws SAXException {
					}

					public void characters(char[] ch, int start, int length)
							throws SAXException {
						// Only ixtero_sessionid is read; all other elements of the reply are
						// ignored.
						if ("ixtero_sessionid".equalsIgnoreCase(currqname)) {
							String typeText = new String(ch, start, length);
							config.test1 = typeText;
						}
					}
				});

		// test2 is never assigned here, so it stays null in the returned config.
		return config;

	}
}

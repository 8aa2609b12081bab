/*
 * Asks the server for a user's clear-time setting with a jabber:iq:cleartime get request and
 * parses the synchronous reply into an HlzjClearTimeVo. getClearTimeService builds the packet with
 * getClearTime and sends it through RXMPPClientManager. A SAX handler then copies the text of the
 * username, time and msg elements into the value object. It follows the same request-then-parse
 * sequence as HlzjAuthOrityManager.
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
 * 清理时间的管理类
 */
public class HlzjClearTimeManager {
	private static Logger log = Logger.getLogger(HlzjClearTimeManager.class);
	private static volatile HlzjClearTimeManager instance = null;

	private HlzjClearTimeManager() {
		_init();
	}

	private void _init() {
	}

	/**
	 * Creates the instance lazily with a double check on a volatile field, so one instance is
	 * shared by all callers.
	 */
	public static HlzjClearTimeManager getInstance() {
		if (instance == null) {
			synchronized (HlzjClearTimeManager.class) {
				if (instance == null) {
					instance = new HlzjClearTimeManager();
				}
			}
		}
		return instance;
	}

	/**
	 * <iq><br/>
	 * <x xmlns="jabber:iq:cleartime"><br/>
	 * <username>8998</username>
	 * <time>5</time><br/>
	 * </x><br/>
	 * </iq><br/>
	 * 
	 * @param _userjid
	 * 
	 * @return
	 */
	public String getClearTime(String _userjid) {
		String _pacid = IxteroGlobals.getDefPacketId();
		String resultstr = "<iq id=\"" + _pacid + "\" ";
		resultstr += " from =\"" + _userjid + "\"";
		resultstr += " type=\"get\"><x xmlns=\"jabber:iq:cleartime\">";
		// username is sent only for a non-empty id. The from attribute always carries the raw
		// argument, so a null argument makes it read null.
		if (!IxteroGlobals.isEmpty(_userjid)) {
			resultstr += "<username>" + _userjid + "</username>";
		}
		resultstr += "</x></iq>";

		return resultstr;
	}

	/**
	 * 获取清理时间的配置
	 * 
	 * @param _userjid
	 */
	public HlzjClearTimeVo getClearTimeService(String _userjid) {
		String packetStr = this.getClearTime(_userjid);
		final HlzjClearTimeVo cTimeVo = new HlzjClearTimeVo();
		RXMPPPacket resPac = null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetStr);
		} catch (IxteroClientException e) {
			log.error("", e);
			// A send failure is logged and reported as null rather than as an empty value object.
			return null;
		}
		log.debug("读取示例客户清理时间的配置:" + resPac);

		// vo aliases cTimeVo, so the object the handler fills is the one returned at the end.
		HlzjClearTimeVo vo = cTimeVo;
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
						// Resetting the name keeps text that follows a closing tag, such as
						// indentation, from replacing the value just read.
						this.currqname = "";
					}

					public void characters(char[] ch, int start, int length)
							throws SAXException {
						// Text is matched to the name of the open start tag, ignoring case and
						// namespace.
						if ("username".equalsIgnoreCase(currqname)) {
							String typeText = new String(ch, start, length);
							vo.setUsername(typeText);
						} else if ("time".equalsIgnoreCase(currqname)) {
							String typeText = new String(ch, start, length);
							vo.setTime(typeText);
						} else if ("msg".equalsIgnoreCase(currqname)) {
							String typeText = new String(ch, start, length);
							vo.setMsg(typeText);
						}
					}

				});

		return cTimeVo;
	}

}

/*
 * Builds a jabber:iq:authority get request for one user, sends it synchronously through the shared
 * RXMPPClientManager and reads the reply into an HlzjAuthOrityVo. getAuthorityService asks
 * getAuthority for the packet text. A SAX handler then copies the text of the username, bindgroup,
 * sendfile, loginpc, longinmb and msg elements into the value object. The manager keeps no
 * per-call state, and callers reach its one instance through getInstance.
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
 * 读取权限的管理类
 */
public class HlzjAuthOrityManager {

	private static Logger log = Logger.getLogger(HlzjAuthOrityManager.class);
	private static volatile HlzjAuthOrityManager instance = null;

	private HlzjAuthOrityManager() {
		_init();
	}

	private void _init() {
	}

	/**
	 * Creates the single instance lazily. The volatile field and the second null check inside the
	 * lock let only the first caller construct it, and let other threads see a fully built object.
	 */
	public static HlzjAuthOrityManager getInstance() {
		if (instance == null) {
			synchronized (HlzjAuthOrityManager.class) {
				if (instance == null) {
					instance = new HlzjAuthOrityManager();
				}
			}
		}
		return instance;
	}

	/**1.报文<br/>
	 *a.查询权限<br/>
	 *<iq {id=0},{from=username},{type=get}><br/>
	 *	<x xmlns='jabber:iq:authority'><br/>
	 *		<username>101</username>   <br/>
	 *	</x><br/>
	 *</iq><br/>
	 *<br/>
	 *返回报文<br/>
	 *<iq {from=username},{type=get}><br/>
	 *	<x xmlns='jabber:iq:authority'><br/>
	 *		<username>101</username>   <br/>
	 *		<bindgroup>1</bindgroup>  <br/>
	 *		<sendfile>1</sendfile>   <br/>
	 *		<loginpc>1</loginpc>     <br/>
	 *		<longinmb>1</longinmb>   <br/>
	 *	</x><br/>
	 *</iq><br/>
	 * 
	 * @param _userjid
	 * @return
	 */
	public String getAuthority(String _userjid) {
		String _pacid = IxteroGlobals.getDefPacketId();
		String resultstr = "<iq id=\"" + _pacid + "\" ";
		resultstr += " from =\"" + _userjid + "\"";
		resultstr += " type=\"get\"><x xmlns=\"jabber:iq:authority\">";
		// The from attribute is always written, but the username element is added only when
		// IxteroGlobals.isEmpty rejects the id. For 101 this gives a get iq whose from is 101,
		// with a username element holding 101 inside the authority x element.
		if (!IxteroGlobals.isEmpty(_userjid)) {
			resultstr += "<username>" + _userjid + "</username>";
		}
		resultstr += "</x></iq>";

		return resultstr;
	}

	/**
	 * 获取用户权限
	 * 
	 * @param _userjid
	 */
	public HlzjAuthOrityVo getAuthorityService(String _userjid) {
		String packetStr = this.getAuthority(_userjid);
		final HlzjAuthOrityVo authVo = new HlzjAuthOrityVo();
		RXMPPPacket resPac = null;
		try {
			// A client exception is logged and turned into a null result. Callers must therefore
			// handle null as well as a value object whose fields may be unset.
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetStr);
		} catch (IxteroClientException e) {
			log.error("", e);
			return null;
		}
		log.debug("读取示例客户权限信息:" + resPac);

		// vo and authVo refer to the same object, so the handler's setters fill the object that is
		// returned. Elements missing from the reply leave their fields null.
		HlzjAuthOrityVo vo = authVo;
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(),
				new DefaultHandler() {
					private String currqname = "";

					public void startElement(String uri, String localName,
							String qName, Attributes attributes)
							throws SAXException {
						// Text is matched to the name of the open start tag, ignoring case and
						// namespace.
						this.currqname = qName;
					}

					public void endElement(String uri, String localName,
							String qName) throws SAXException {
						// Clearing the name stops whitespace or other text between a closing tag
						// and the next opening tag from being written into the field of the
						// element just closed.
						this.currqname = "";
					}

					public void characters(char[] ch, int start, int length)
							throws SAXException {
						if ("username".equalsIgnoreCase(currqname)) {
							String typeText = new String(ch, start, length);
							vo.setUsername(typeText);
						} else if ("bindgroup".equalsIgnoreCase(currqname)) {
							String typeText = new String(ch, start, length);
							vo.setBindgroup(typeText);
						} else if ("sendfile".equalsIgnoreCase(currqname)) {
							String typeText = new String(ch, start, length);
							vo.setSendfile(typeText);
						} else if ("loginpc".equalsIgnoreCase(currqname)) {
							String typeText = new String(ch, start, length);
							vo.setLoginpc(typeText);
						} else if ("longinmb".equalsIgnoreCase(currqname)) {
							String typeText = new String(ch, start, length);
							vo.setLonginmb(typeText);
						} else if ("msg".equalsIgnoreCase(currqname)) {
							String typeText = new String(ch, start, length);
							vo.setMsg(typeText);
						}
					}
				});

		return authVo;
	}

}

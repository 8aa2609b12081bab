/*
 * Builds and sends XMPP IQ packets for peer-to-peer video and WebRTC signalling, and parses
 * incoming ones back into flat string maps. The two send methods take a packet id, render the XML
 * with the static protocol builders, and pass the string to the shared client manager's
 * sendPacket, logging any exception instead of throwing it. On receipt, analyseIQ records the IQ's
 * namespace and picks a SAX handler by it. Each handler writes attributes of the iq and x elements
 * and the text of known child tags into one map under fixed keys. Every value placed into the
 * built XML goes through escapeXml, so callers pass raw text.
 */
package selsalin.ixtero.biz.manager.extend;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.packet.XmppIQ;
import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * 扩展P2P管理器
 * 
 */
public class IxteroExtendP2PManager {
	private static Logger log = Logger.getLogger(IxteroExtendP2PManager.class);

	/**
	 * 转义XML特殊字符，null原样返回
	 */
	private static String escapeXml(String _value) {
		if (_value == null) {
			return null;
		}
		// Capacity is only the input length. Each escaped character adds to it, so "a&b" (3 chars)
		// becomes "a&amp;b" (7 chars) and the builder grows.
		StringBuilder sb = new StringBuilder(_value.length());
		for (int i = 0; i < _value.length(); i++) {
			char c = _value.charAt(i);
			// All five XML predefined entities are replaced, so the result can sit inside a
			// double-quoted attribute or serve as element text; for example a<b>c becomes
			// a&lt;b&gt;c.
			switch (c) {
			// Escaping works one character at a time, so input that is already escaped is escaped
			// again: "&amp;" becomes "&amp;amp;".
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 追加文本到已有的值
	 */
	private static void appendValue(Map<String, String> _data, String _key, String _value) {
		// The chunk is concatenated onto any value already stored, so text delivered in two SAX
		// callbacks, "ab" and then "c", ends as "abc". An absent key takes the chunk as it is. Two
		// separate elements with the same tag are joined in the same way.
		String old = _data.get(_key);
		_data.put(_key, old == null ? _value : old + _value);
	}

	/**
	 * 发送视频请求协议
	 * 
	 * @param _fromjid
	 *            发送邀请方的JID
	 * @param _tojid
	 *            接收邀请方的JID
	 * @param _type
	 *            类型
	 * @param _video
	 *            视频类型
	 */
	public void sendVideoRequest(String _fromjid, String _tojid, String _type, String _video, String _rtcresource, String _sipserver, String _extension, String _passwd, String _iceserver, String _phonenumber, String _wsserver) {
		// Building and sending share one try block, so a failure at either step is only logged,
		// and the caller gets no sign of it.
		try {
			String packetid = IxteroGlobals.getDefPacketId();
			String packetstr = getP2pVideoProtocol(packetid, _fromjid, _tojid, _type, _video, _rtcresource, _sipserver, _extension, _passwd, _iceserver, _phonenumber, _wsserver);
			RXMPPClientManager.getInstance().sendPacket(packetstr);
		} catch (Exception e) {
			log.error("", e);
		}
	}

	/**
	 * 发送WebRTC请求协议
	 * 
	 * @param _fromjid
	 *            发送邀请方的JID
	 * @param _tojid
	 *            接收邀请方的JID
	 * @param _jsoncommand
	 *            WebRTC的JSON指令
	 * @param _json
	 *            WebRTC的JSON字符串对象
	 */
	public void sendWebrtcRequest(String _fromjid, String _tojid, String _jsoncommand, String _json) {
		try {
			String packetid = IxteroGlobals.getDefPacketId();
			// _jsoncommand becomes the action attribute of the x element. _json becomes its
			// escaped json child.
			String packetstr = getP2pWebrtcProtocol(packetid, _fromjid, _tojid, _jsoncommand, _json);
			RXMPPClientManager.getInstance().sendPacket(packetstr);
		} catch (Exception e) {
			log.error("", e);
		}
	}

	/**
	 * 解析IQ
	 */
	public Map<String, String> analyseIQ(final XmppIQ _iq) {
		// Returns null only for a null IQ. Otherwise the map always holds "xmlns", and any
		// namespace other than video or webrtc adds nothing else. Namespaces are matched ignoring
		// case.
		Map<String, String> resData = null;
		if (_iq != null) {
			resData = new HashMap<String, String>();
			String xmlns = _iq.getXmlns();
			resData.put("xmlns", xmlns);
			if ("jabber:iq:video".equalsIgnoreCase(xmlns)) {
				this._analyseIQVideo(_iq, resData);
			} else if ("jabber:iq:webrtc".equalsIgnoreCase(xmlns)) {
				this._analyseIQWebrtc(_iq, resData);
			}
		}
		return resData;
	}

	/**
	 * Parses the IQ's XML text. It copies the iq element's from and to attributes, plus the text
	 * of ten known child tags, into _data under the lowercase tag names. Tags are matched ignoring
	 * case.
	 */
	private void _analyseIQVideo(final XmppIQ _iq, final Map<String, String> _data) {
		XMLUtils.anyseXmlByStringUseSax(_iq.toXmlString(), new DefaultHandler() {
			private String firsttag = null;
			private String secondtag = null;
			private String currentTag = null;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				if (this.firsttag == null) {
					this.firsttag = qName;
				} else {
					if (this.secondtag == null) {
						this.secondtag = qName;
					}
				}
				this.currentTag = qName;
				if ("iq".equalsIgnoreCase(this.currentTag)) {
					// from and to are stored even when the attribute is absent, in which case SAX
					// getValue returns null and the key maps to null.
					_data.put("from", attributes.getValue("from"));
					_data.put("to", attributes.getValue("to"));
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				// Clearing the current tag at every end tag stops text that follows a closed
				// element, such as whitespace between siblings, from being appended to that
				// element's key.
				this.currentTag = null;
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				// Each text callback for a matching tag is appended to the key, so text split
				// across callbacks is joined.
				if ("type".equalsIgnoreCase(this.currentTag)) {
					// Only this callback's slice of ch is copied, because the SAX parser may reuse
					// the array after the callback returns.
					String value = new String(ch, start, length);
					appendValue(_data, "type", value);
				} else if ("video".equalsIgnoreCase(this.currentTag)) {
					String value = new String(ch, start, length);
					appendValue(_data, "video", value);
				} else if ("rtcresource".equalsIgnoreCase(this.currentTag)) {
					String value = new String(ch, start, length);
					appendValue(_data, "rtcresource", value);
				} else if ("sipserver".equalsIgnoreCase(this.currentTag)) {
					String value = new String(ch, start, length);
					appendValue(_data, "sipserver", value);
				} else if ("extension".equalsIgnoreCase(this.currentTag)) {
					String value = new String(ch, start, length);
					appendValue(_data, "extension", value);
				} else if ("passwd".equalsIgnoreCase(this.currentTag)) {
					String value = new String(ch, start, length);
					appendValue(_data, "passwd", value);
				} else if ("iceserver".equalsIgnoreCase(this.currentTag)) {
					String value = new String(ch, start, length);
					appendValue(_data, "iceserver", value);
				} else if ("phonenumber".equalsIgnoreCase(this.currentTag)) {
					String value = new String(ch, start, length);
					appendValue(_data, "phonenumber", value);
				} else if ("wsserver".equalsIgnoreCase(this.currentTag)) {
					String value = new String(ch, start, length);
					appendValue(_data, "wsserver", value);
				} else if ("peername".equalsIgnoreCase(this.currentTag)) {
					String value = new String(ch, start, length);
					appendValue(_data, "peername", value);
				}
			}
		});
	}

	/**
	 * Parses a WebRTC IQ into the from, to, action, json and video keys. Unlike the video handler,
	 * it leaves out iq attributes that are absent instead of storing null.
	 */
	private void _analyseIQWebrtc(final XmppIQ _iq, final Map<String, String> _data) {
		XMLUtils.anyseXmlByStringUseSax(_iq.toXmlString(), new DefaultHandler() {
			private String firsttag = null;
			private String secondtag = null;
			private String currentTag = null;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				if (this.firsttag == null) {
					this.firsttag = qName;
				} else {
					if (this.secondtag == null) {
						this.secondtag = qName;
					}
				}
				this.currentTag = qName;
				if ("iq".equalsIgnoreCase(this.currentTag)) {
					if (attributes.getValue("from") != null) {
						_data.put("from", attributes.getValue("from"));
					}
					if (attributes.getValue("to") != null) {
						_data.put("to", attributes.getValue("to"));
					}
					if (attributes.getValue("action") != null) {
						_data.put("action", attributes.getValue("action"));
					}
				}
				// The x element starts after its enclosing iq, so an action on x overwrites one
				// taken from iq. For <iq action="a"><x action="b"> the map ends with action b.
				if ("x".equalsIgnoreCase(this.currentTag) && attributes.getValue("action") != null) {
					_data.put("action", attributes.getValue("action"));
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				this.currentTag = null;
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				if ("json".equalsIgnoreCase(this.currentTag)) {
					String value = new String(ch, start, length);
					appendValue(_data, "json", value);
				} else if ("video".equalsIgnoreCase(this.currentTag)) {
					String value = new String(ch, start, length);
					_data.put("video", value);
				}
			}
		});
	}

	/**
	 * 获取P2P视频请求协议
	 * 
	 * @param _pacid
	 *            消息ID
	 * @param _fromjid
	 *            发送邀请方的JID
	 * @param _tojid
	 *            接收邀请方的JID
	 * @param _type
	 *            类型
	 * @param _video
	 *            视频类型
	 * @param _rtcresource
	 *            RTC地址
	 * @param _sipserver
	 *            SIP服务器
	 * @param _extension
	 *            分机号
	 * @param _passwd
	 *            分机密码
	 * @param _iceserver
	 *            ICE地址
	 * @param _phonenumber
	 *            手机终端号码
	 * @param _wsserver
	 *            WebSocket地址
	 * @return xml
	 */
	public static String getP2pVideoProtocol(String _pacid, String _fromjid, String _tojid, String _type, String _video, String _rtcresource, String _sipserver, String _extension, String _passwd, String _iceserver, String _phonenumber, String _wsserver) {
		// The id, from and to attributes are always written, and type is fixed to set. Each
		// optional field becomes a child of x only when it is non-null, always in this order. With
		// _type "call" and every other field null, the body is <x
		// xmlns="jabber:iq:video"><type>call</type></x>.
		String xml = "<iq id=\"" + escapeXml(_pacid) + "\" ";
		xml += (" from=\"" + escapeXml(_fromjid) + "\"");
		xml += (" to=\"" + escapeXml(_tojid) + "\"");
		xml += " type=\"set\">";
		xml += "<x xmlns=\"jabber:iq:video\">";
		if (_type != null) {
			xml += ("<type>" + escapeXml(_type) + "</type>");
		}
		if (_video != null) {
			xml += ("<video>" + escapeXml(_video) + "</video>");
		}
		if (_rtcresource != null) {
			xml += ("<rtcresource>" + escapeXml(_rtcresource) + "</rtcresource>");
		}
		if (_sipserver != null) {
			xml += ("<sipserver>" + escapeXml(_sipserver) + "</sipserver>");
		}
		if (_extension != null) {
			xml += ("<extension>" + escapeXml(_extension) + "</extension>");
		}
		if (_passwd != null) {
			xml += ("<passwd>" + escapeXml(_passwd) + "</passwd>");
		}
		if (_iceserver != null) {
			xml += ("<iceserver>" + escapeXml(_iceserver) + "</iceserver>");
		}
		if (_phonenumber != null) {
			xml += ("<phonenumber>" + escapeXml(_phonenumber) + "</phonenumber>");
		}
		if (_wsserver != null) {
			xml += ("<wsserver>" + escapeXml(_wsserver) + "</wsserver>");
		}
		xml += "</x></iq>";
		return xml;
	}

	/**
	 * 获取P2P WebRTC请求协议
	 * 
	 * @param _pacid
	 *            消息ID
	 * @param _fromjid
	 *            发送邀请方的JID
	 * @param _tojid
	 *            接收邀请方的JID
	 * @param _action
	 *            WebRTC的JSON指令
	 * @param _json
	 *            WebRTC的JSON字符串对象
	 * @return xml
	 */
	public static String getP2pWebrtcProtocol(String _pacid, String _fromjid, String _tojid, String _action, String _json) {
		// Uses the same iq envelope as the video builder. Here the x element carries the action as
		// an attribute, and json is its only optional child.
		String xml = "<iq id=\"" + escapeXml(_pacid) + "\" ";
		xml += (" from=\"" + escapeXml(_fromjid) + "\"");
		xml += (" to=\"" + escapeXml(_tojid) + "\"");
		xml += " type=\"set\">";
		xml += "<x xmlns=\"jabber:iq:webrtc\"";
		xml += (" action=\"" + escapeXml(_action) + "\"");
		xml += ">";
		// JSON quotes come out as &quot; in the packet, and the receiving XML parser turns them
		// back into plain quotes.
		if (_json != null) {
			xml += ("<json>" + escapeXml(_json) + "</json>");
		}
		xml += "</x></iq>";
		return xml;
	}

}

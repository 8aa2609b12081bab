/*
 * Parses one XMPP stanza string with a SAX pass to take the root tag name, its id, from, to and
 * type attributes, and the code of any error element, then cuts out the text between the root's
 * open and close tags as the body. The static createPacket picks the concrete packet class from
 * the first tag name. Setters of the header fields set the modified flag, and toXmlString then
 * rebuilds the stanza from those fields and the stored body instead of returning the original
 * text.
 */
package selsalin.ixtero.base.extend.packet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.tools.xmpp.socket.IRXMPPPacketAsyncListener;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.utils.IxteroGlobals;

public abstract class ARXMPPPacket implements RXMPPPacket {

	/**
	 * Stamped when the object is built; setCreatetime can overwrite it.
	 */
	protected long createtime = System.currentTimeMillis();
	// 地址
	protected String from;
	// 包id
	protected String packetid = null;
	// 包名
	protected String packetname = "";
	// 原始的xml
	protected String originxml = null;
	// 主体的xml
	protected String bodyxml = null;
	// error
	protected int errorcode = 0;
	// to
	protected String to;
	// 类型
	protected String type;
	// 内容是否需要进行修改
	protected boolean modified = false;
	// 异步通知的监听
	protected IRXMPPPacketAsyncListener asyncListener = null;

	/**
	 * A null or empty string skips parsing and leaves every field at its default, but isEmpty is
	 * true only for null.
	 */
	public ARXMPPPacket(String _str) {
		this.originxml = _str;
		if (originxml != null && originxml.length() > 0) {
			// 解析包的内容
			XMLUtils.anyseXmlByStringUseSax(_str, new DefaultHandler() {

				private String firsttag = null;
				private String currentTag = null;

				@Override
				public void startElement(java.lang.String uri,
						java.lang.String localName, java.lang.String qName,
						Attributes attributes) throws SAXException {
					// Only the first start element, the root, fills the header fields, so nested
					// elements with their own id or from never overwrite them.
					if (firsttag == null) {
						firsttag = qName;
						packetname = firsttag;
						// id
						packetid = attributes.getValue("id");
						// from
						from = attributes.getValue("from");
						// to
						to = attributes.getValue("to");
						// type
						type = attributes.getValue("type");
					}
					currentTag = qName;
					// 如果是error ，获取error
					if ("error".equalsIgnoreCase(currentTag)) {
						errorcode = IxteroGlobals.nullToInt(attributes
								.getValue("code"));
					}
				};

				public void endElement(java.lang.String uri,
						java.lang.String localName, java.lang.String qName)
						throws SAXException {

				};

				public void characters(char[] ch, int start, int length)
						throws SAXException {
				}
			});
			// The body lies between the first '>' and the last closing root tag. "<iq
			// id=\"1\"><x/></iq>" gives headEnd 10, closeTagStart 15 and body "<x/>". A self-closing
			// root has no closing tag, so bodyxml stays null.
			int headEnd = originxml.indexOf(">");
			// 主体在开始标签之后、结束标签之前
			int closeTagStart = originxml.lastIndexOf("</" + packetname);
			// No body is taken when the first '>' is at index 0 or absent, or when no closing root
			// tag follows it.
			if (originxml.indexOf(">") > 0) {
				if (closeTagStart > headEnd)
					bodyxml = originxml.substring(headEnd + 1, closeTagStart);
			}
		}
	}

	/**
	 * 根据字符串，生成一个packet 包含 xmppIQ XmppMessage XmppPresence
	 * 
	 * @param _str
	 * @return
	 */
	public static RXMPPPacket createPacket(String _str) {
		// Null is returned only for null input; every other string yields some packet.
		RXMPPPacket thePac = null;
		if (_str != null) {
			String thename = "";
			int ltIndex = _str.indexOf("<");
			int gtIndex = _str.indexOf(">");
			// The name runs from the first '<' to the first '>', cut at the first space, so
			// "<message to=\"a\">" gives "message".
			if (ltIndex >= 0 && gtIndex > ltIndex) {
				thename = _str.substring(ltIndex + 1, gtIndex);
				int spaceIndex = thename.indexOf(" ");
				if (spaceIndex > 0) {
					thename = thename.substring(0, spaceIndex);
				}
			}
			// 根据标签名生成对应的packet
			String tag = thename;
			// Tags are matched case-insensitively.
			if (XmppIQ.TAG.equalsIgnoreCase(tag)) {
				thePac = new XmppIQ(_str);
				// An IQ whose child namespace is the offline namespace gets compareXmlns set to
				// true.
				if (thePac.getXmlns() != null
						&& thePac
								.getXmlns()
								.equalsIgnoreCase(
										"http://jabber.org/protocol/offline"))
					((XmppIQ) thePac).setCompareXmlns(true);
			} else if ("presence".equalsIgnoreCase(tag)) {
				thePac = new XmppPresence(_str);
			} else if ("message".equalsIgnoreCase(tag)) {
				thePac = new XmppMessage(_str);
			} else {
				//如果没有获取到对应的 则分装为我写的packet
				thePac = new XmppUnknown(_str);
			}
		}
		return thePac;
	}

	@Override
	public long getCreatetime() {
		return createtime;
	}

	@Override
	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	@Override
	public boolean isEmpty() {
		return originxml == null;
	}

	@Override
	public int getErrorCode() {
		return errorcode;
	}

	@Override
	public void setErrorCode(int _code) {
		this.errorcode = _code;
	}

	@Override
	public String getPacketid() {
		return packetid;
	}

	@Override
	public void setPacketid(String packetid) {
		this.packetid = packetid;
		// Each header setter sets modified so toXmlString rebuilds the stanza; setAsyncListener
		// and setCreatetime do not.
		modified = true;
	}

	@Override
	public String getFrom() {
		return from;
	}

	@Override
	public void setFrom(String from) {
		this.from = from;
		modified = true;
	}

	@Override
	public String getTo() {
		return to;
	}

	@Override
	public void setTo(String to) {
		this.to = to;
		modified = true;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
		modified = true;
	}

	@Override
	public String getPacketname() {
		return packetname;
	}

	@Override
	public IRXMPPPacketAsyncListener getAsyncListener() {
		return asyncListener;
	}

	@Override
	public void setAsyncListener(IRXMPPPacketAsyncListener asyncListener) {
		this.asyncListener = asyncListener;
	}

	@Override
	public String getStatue() {
		return "";
	}

	@Override
	public String getShowstr() {
		return "";
	}

	@Override
	public String toXmlString() {
		String result = "";
		if (modified) {
			// The rebuild writes only id, from, to and type on the root, so any other root
			// attribute in the original text is lost once a setter has run. A null body becomes an
			// empty element.
			result = _toXmlString(bodyxml == null ? "" : bodyxml);
		} else {
			result = originxml;
		}
		return result;
	}

	@Override
	public String toString() {
		String result = "[PhonePacket]:" + packetid + "|" + packetname + "|"
				+ from + "|" + to + "|" + type;
		return result;
	}

	/**
	 * Null attributes are left out and the body is inserted unescaped. For packetname "iq", id
	 * "1", type "get" and body "<x/>" the result is <iq id="1" type="get"><x/></iq>. A closing tag
	 * is always written, even when the original root was self-closing.
	 */
	protected String _toXmlString(String _body) {
		String result = "";
		result += "<" + packetname;
		if (packetid != null)
			result += " id=\"" + escapeAttr(packetid) + "\"";
		if (from != null)
			result += " from=\"" + escapeAttr(from) + "\"";
		if (to != null)
			result += " to=\"" + escapeAttr(to) + "\"";
		if (type != null)
			result += " type=\"" + escapeAttr(type) + "\"";
		result += ">";
		result += _body;
		result += "</" + packetname + ">";
		return result;
	}

	// 转义xml属性值
	protected static String escapeAttr(String _value) {
		// & must be replaced first, or the entities added after it would be escaped again, turning
		// "a<b" into "a&amp;lt;b". The value must not be null, and callers check this first.
		return _value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}
	/**
	 * These are the base defaults; XmppIQ replaces both with values from its child element.
	 */
	public String getXmlns() {
		return "";
	}

	public boolean isCompareXmlns() {
		return false;
	}
	/**
	 * True for any nonzero code, whether it was parsed from an error element or set through
	 * setErrorCode.
	 */
	public boolean isError() {
		return errorcode != 0;
	}
}

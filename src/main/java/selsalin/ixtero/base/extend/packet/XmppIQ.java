/*
 * Represents an IQ stanza. After the base constructor has parsed the header, a second SAX pass
 * records the first child element's name, namespace and action. setXmlns and setAction rewrite
 * those attributes inside the stored body and mark the packet modified, so toXmlString rebuilds
 * it. createIQPacket writes an IQ string with a generated id and an empty child element, then
 * sends it through the shared factory.
 */
package selsalin.ixtero.base.extend.packet;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.utils.IxteroGlobals;

public class XmppIQ extends ARXMPPPacket {

	public static final String TAG = "iq";
// log
private static Logger log = Logger.getLogger(XmppIQ.class);


//当前包含的内容
protected String datatag = "";

// namespace(如果存在)
protected String xmlns = "";
// 其它附加属性
protected String action = "";
protected Map<String, String> xattribute = new HashMap<String, String>();

/**
 * Set to true by the factory for the offline namespace.
 */
public boolean compareXmlns = false;
public XmppIQ(String _xmlstr) {
	super(_xmlstr);
	//做xml解析
			if (_xmlstr != null && _xmlstr.length() > 0) {
				// 解析包的内容
				XMLUtils.anyseXmlByStringUseSax(_xmlstr,
						new DefaultHandler() {

							private String firsttag = null;
							private String secondtag = null;
							private String currentTag = null;

							@Override
							public void startElement(
									java.lang.String uri,
									java.lang.String localName,
									java.lang.String qName,
									Attributes attributes)
									throws SAXException {
								// The first element is the iq root. Only the second start element,
								// the first child in document order, is recorded; deeper elements
								// are ignored.
								if (firsttag == null) {
									firsttag = qName;
								} else if (secondtag == null) {
									// 主内容
									secondtag = qName;
									datatag = secondtag;

									String thexmlns = attributes
											.getValue("xmlns");
									// Without an xmlns attribute, the uri the parser passes is
									// used instead.
									if (thexmlns == null)
										thexmlns = uri;
									xmlns = thexmlns;
									// Becomes null when the child has no action attribute,
									// replacing the "" default.
									action = attributes.getValue("action");
								}

								currentTag = qName;

							};

							public void endElement(
									java.lang.String uri,
									java.lang.String localName,
									java.lang.String qName)
									throws SAXException {

							};

							public void characters(char[] ch,
									int start, int length)
									throws SAXException {

							}
						});
			}
		}
	public static XmppIQ createIQPacket(String _from, String _type,
			String _xmlns) {
		return createIQPacket(_from, _type, _xmlns,"x");
	}
	public static XmppIQ createIQPacket(String _from, String _type,
			String _xmlns,String _tag) {
		String str = "<iq";
		// The id is "iq_" followed by IxteroGlobals.getDefPacketId().
		str += " id=\"iq_" + IxteroGlobals.getDefPacketId()
				+ "\"";
		if (_from != null) {
			str += " from=\"" + escapeAttr(_from) + "\"";
		}
		if (_type != null) {
			str += " type=\"" + escapeAttr(_type) + "\"";
		}
		str += ">";
		str += "<"+_tag;
		if (_xmlns != null) {
			str += " xmlns=\"" + escapeAttr(_xmlns) + "\"";
		}
		str += ">";
		// The child is an open and close pair with no content, for example <iq id="iq_…"
		// type="get"><x xmlns="urn:a"></x></iq>.
		str += "</"+_tag+">";
		str += "</iq>";
		return (XmppIQ)XmppIQ.createPacket(str);
	}
	public String getDatatag(){
		return this.datatag;
	}
	public String getXmlns() {
		return xmlns;
	}

	public void setXmlns(String _xmlns) {
		xmlns = _xmlns;
		setChildAttribute("xmlns", _xmlns);
		modified = true;
	}

	// 改写主内容开始标签里的属性（null 时去掉），重组的包体随之改变
	private void setChildAttribute(String _name, String _value) {
		// With no body or no parsed child tag, nothing is rewritten; the field still changes, but
		// the rebuilt XML keeps the old body.
		int start = (bodyxml == null || datatag.length() == 0) ? -1 : bodyxml.indexOf("<" + datatag);
		if (start < 0) {
			return;
		}
		int end = bodyxml.indexOf(">", start);
		// For a self-closing child the cut point moves before the '/', so <x xmlns="a"/> with
		// setAction("b") becomes <x xmlns="a" action="b"/>.
		if (bodyxml.charAt(end - 1) == '/') {
			end--;
		}
		// The regex removes the first existing attribute of that name, single- or double-quoted,
		// together with its leading whitespace. The new value is added at the end of the tag, so
		// attribute order can change.
		String head = bodyxml.substring(start, end).replaceFirst("\\s" + _name + "\\s*=\\s*(\"[^\"]*\"|'[^']*')", "");
		// A null value removes the attribute and adds nothing.
		if (_value != null) {
			head += " " + _name + "=\"" + escapeAttr(_value) + "\"";
		}
		bodyxml = bodyxml.substring(0, start) + head + bodyxml.substring(end);
	}

	public boolean isCompareXmlns() {
		return compareXmlns;
	}
		/**
		 * 设置compareXmlns
		 * @param _bool
		 */
		public void setCompareXmlns(boolean _bool){
			compareXmlns = _bool;
		}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
		setChildAttribute("action", action);
		modified = true;
	}

}

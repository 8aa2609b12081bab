/*
 * Models an XMPP presence stanza. The constructor hands the raw XML to the superclass and then
 * reads the type field that has been set by then. A type of "unavailable" makes the status
 * offline. Any other type leads to a SAX pass that takes the status from show text and the message
 * from status text. createPresencePacket builds new presence XML and wraps it through
 * ARXMPPPacket.createPacket. The two setters set the modified flag, and from then on toXmlString
 * rebuilds the body from statue and showstr instead of returning the original XML.
 */
package selsalin.ixtero.base.extend.packet;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.utils.IxteroGlobals;

public class XmppPresence   extends ARXMPPPacket {
	
	public final static  String TAG = "presence";
	
	public final static  String PRESENCE_UNAVALIABLE = "unavailable";//不可达
	
	public final static  String STATUE_ONLINE = "online";
	public final static  String STATUE_AWAY = "away";
	public final static  String STATUE_OFFLINE = "offline";
	public final static  String STATUE_BUSY = "busy";
	
	/**
	 * Starts as "online". Parsing only moves it to away, busy or offline, so a show of "chat" or
	 * any other word keeps it online.
	 */
	protected String statue = "online";

	/**
	 * Starts empty so the SAX callback can append to it. If the packet is unavailable the body is
	 * never parsed, and this stays "".
	 */
	protected String showstr = "";
	
		
	public final static String SHOW_CHAT = "chat";
	
	public XmppPresence(String _xmlstr) {
		super(_xmlstr);
		if(null!=_xmlstr) {

			// Relies on the superclass constructor having already read the type attribute from the
			// XML.
			if(PRESENCE_UNAVALIABLE.equalsIgnoreCase(this.type)) {
				this.statue = STATUE_OFFLINE; //离线状态
			}else{
				XMLUtils.anyseXmlByStringUseSax(_xmlstr, new DefaultHandler() {
					private String currentTag = null;
					public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
						currentTag = qName;
					}//startElement
					
					public void endElement(String uri, String localName, String qName) throws SAXException {
						currentTag = null;
					}//endElement
					
					// currentTag is cleared when an element closes, so text after a closing tag
					// is not counted toward the last opened element.
					public void characters(char[] ch, int start, int length) throws SAXException {
						if("show".equalsIgnoreCase(currentTag)) {
							String value = new String(ch,start,length);
							if(STATUE_AWAY.equalsIgnoreCase(value)) {
								statue = STATUE_AWAY;
							}else if(STATUE_BUSY.equalsIgnoreCase(value)) {
								statue = STATUE_BUSY;
							}							
						}
						if("status".equalsIgnoreCase(currentTag)) {
							// Uses += because SAX may split one text node across several
							// characters calls.
							showstr += new String(ch,start,length);
						}
					}//characters
				});
			}//end else
		}//end if(_xmlstr!=null)
	}
	//<presence id = "pre_{packetid}" from = "alice@im.example" to = "bob@im.example">
	//<show>away</show>
	//<status>ddddd</status>
	//</presence>
	public static XmppPresence createPresencePacket(String _from,String _to,String _statue,String _showstr) {
		String result = "";
		result += "<" + TAG;
		result += " id = \"pre_" + IxteroGlobals.getDefPacketId() + "\"";
		result += " from = \"" + escapeXml(_from) + "\"";
		result += " to = \"" + escapeXml(_to) + "\"";
		// Offline is neither away nor online, so it also falls through to the last branch and
		// writes <show>offline</show>. For example, ("a","b","offline","x") gives type
		// "unavailable" plus that show.
		if (STATUE_OFFLINE.equalsIgnoreCase(_statue)) {
			result += " type = \"unavailable\"";
		}
		result += ">";
		// Only the away branch writes a status element. For any other status, _showstr is dropped.
		if(STATUE_AWAY.equalsIgnoreCase(_statue)) {
			result += "<show>";
			result += STATUE_AWAY;
			result += "</show>";
			result += "<status>";
			result += escapeXml(_showstr);
			result += "</status>";
		}else if(STATUE_ONLINE.equalsIgnoreCase(_statue)){
			result += "<show>";
			result += SHOW_CHAT;
			result += "</show>";
		} else {
			result += "<show>";
			result += escapeXml(_statue);
			result += "</show>";
		}
		result += "</" + TAG + ">";
		// The cast throws ClassCastException unless createPacket returns an XmppPresence for a
		// "presence" root.
		return (XmppPresence) ARXMPPPacket.createPacket(result);
	}

	/**
	 * 获取 statue 属性.
	 *
	 * @return statue
	 */
	@Override
	public String getStatue() {
		return this.statue;
	}

	/**
	 * 设置 statue.
	 *
	 * @param statue statue 属性
	 */
	public void setStatue(String statue) {
		// Only away, online and offline change type. Busy or any other value leaves type as it
		// was, so going from offline to busy keeps "unavailable".
		this.statue = statue;
		if(STATUE_AWAY.equalsIgnoreCase(statue)) {
			this.type = null;
		}else if(STATUE_ONLINE.equalsIgnoreCase(statue)) {
			this.type = null;
		} else if(STATUE_OFFLINE.equalsIgnoreCase(statue)) {
			this.type = PRESENCE_UNAVALIABLE;
		}
		this.modified = true;
	}



	/**
	 * 获取 showstr 属性.
	 *
	 * @return showstr
	 */
	@Override
	public String getShowstr() {
		return this.showstr;
	}

	/**
	 * 设置 showstr.
	 *
	 * @param showstr showstr 属性
	 */
	public void setShowstr(String showstr) {
		this.showstr = showstr;
		this.modified = true;
	}


	@Override
	public String toXmlString() {
		// An untouched packet is echoed exactly as it was received.
		if(!modified) {
			return this.originxml;
		}else{
			String bodystr = "";
			// Offline and unrecognised statuses write no show element at all.
			if(STATUE_AWAY.equalsIgnoreCase(statue)) {
				bodystr += "<show>" + STATUE_AWAY + "</show>";
			}else if(STATUE_ONLINE.equalsIgnoreCase(statue)) {
				bodystr += "<show>" + SHOW_CHAT + "</show>";
			}else if(STATUE_BUSY.equalsIgnoreCase(statue)) {
				bodystr += "<show>" + STATUE_BUSY + "</show>";
			}else if(STATUE_OFFLINE.equalsIgnoreCase(statue)) {
				bodystr += "";
			}
			// A null showstr writes no status. An empty one still writes <status></status>.
			if(null!=showstr) {
				bodystr += "<status>" + escapeXml(showstr) + "</status>";
			}
			return  _toXmlString(bodystr);
		}//end else
	}

	/**
	 * Replaces the five XML special characters with entities so values can sit in attribute quotes
	 * or text, for example a"b<c becomes a&quot;b&lt;c. Null is passed through unchanged.
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}


	
}

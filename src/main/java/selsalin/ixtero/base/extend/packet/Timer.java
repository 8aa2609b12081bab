/*
 * Models a time query IQ. The constructor parses any XML it is given with SAX and keeps the
 * trimmed text of the utc element. newInstance instead builds a fresh get query and fills utc from
 * a Calendar. isTime is a plain substring test on raw text, done before any parsing.
 */
package selsalin.ixtero.base.extend.packet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * jabber:iq:time 时间包
 * <iq id="time_{packetid}" type="get"><query xmlns="jabber:iq:time"></query></iq>
 * 服务器返回 <query xmlns="jabber:iq:time"><utc>20240131T08:05:09</utc>...</query>
 */
public class Timer extends XmppIQ {

	public static final String NAMESPACE = "jabber:iq:time";

	// utc时间, 格式 yyyyMMdd'T'HH:mm:ss
	protected String utc = "";

	public Timer(String _xmlstr) {
		super(_xmlstr);
		// Null or empty input skips parsing, and utc stays the empty string.
		if (_xmlstr != null && _xmlstr.length() > 0) {
			final StringBuffer utcBuf = new StringBuffer();
			XMLUtils.anyseXmlByStringUseSax(_xmlstr, new DefaultHandler() {
				private String currentTag = null;

				public void startElement(String uri, String localName, String qName, Attributes attributes)
						throws SAXException {
					// Tracks the open element so that characters() keeps only text directly under
					// utc; endElement clears it, so text after the closing tag is dropped.
					currentTag = qName;
				}

				public void endElement(String uri, String localName, String qName) throws SAXException {
					currentTag = null;
				}

				public void characters(char[] ch, int start, int length) throws SAXException {
					if ("utc".equalsIgnoreCase(currentTag)) {
						// SAX may deliver one element's text in several chunks, so each chunk is
						// appended.
						utcBuf.append(ch, start, length);
					}
				}
			});
			utc = utcBuf.toString().trim();
		}
	}

	/**
	 * 生成时间包, utc 取自给定的时间
	 */
	public static Timer newInstance(Calendar _cal) {
		String str = "<iq id=\"time_" + IxteroGlobals.getDefPacketId() + "\" type=\"get\">";
		str += "<query xmlns=\"" + NAMESPACE + "\"></query></iq>";
		Timer timer = new Timer(str);
		SimpleDateFormat utcFormat = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
		// Forcing UTC makes the string independent of the device's default time zone.
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		timer.utc = utcFormat.format(_cal.getTime());
		return timer;
	}

	/**
	 * 是否为时间包
	 */
	public static boolean isTime(String _str) {
		return _str != null && _str.indexOf(NAMESPACE) >= 0;
	}

	/**
	 * 不会返回null, 没有utc时为""
	 */
	public String getUtc() {
		return utc;
	}
}

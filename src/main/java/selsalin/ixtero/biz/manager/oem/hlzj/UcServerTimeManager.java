/*
 * Reads the server clock with a jabber:iq:time request, turns the reply's utc text into epoch
 * milliseconds, then works out the offset between local and server time. getServerLocalSeprate
 * calls getServerTimeService, which sends the packet from getServerTimePack. A SAX handler
 * collects the utc text and hands it to handleDateTimeFormat for parsing. Each call fetches a
 * fresh time from the server, and no result is kept between calls.
 */
package selsalin.ixtero.biz.manager.oem.hlzj;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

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
 * UC服务器的时间获取信息
 */
public class UcServerTimeManager {

	private static Logger log = Logger.getLogger(UcServerTimeManager.class);
	private static volatile UcServerTimeManager instance = null;

	private UcServerTimeManager() {
		_init();
	}

	private void _init() {
	}

	/**
	 * Returns the shared instance, which is built at most once under the class lock.
	 */
	public static UcServerTimeManager getInstance() {
		if (instance == null) {
			synchronized (UcServerTimeManager.class) {
				if (instance == null) {
					instance = new UcServerTimeManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 查询服务器时间的报文<br/>
	 * <iq {id=0},{type=get}><br/>
	 *	<query xmlns='jabber:iq:time'></query><br/>
	 * </iq><br/>
	 * 
	 * @return
	 */
	public String getServerTimePack() {
		String _pacid = IxteroGlobals.getDefPacketId();
		String resultstr = "<iq id=\"" + _pacid + "\" ";
		resultstr += " type=\"get\"><query xmlns=\"jabber:iq:time\">";
		resultstr += "</query></iq>";
		return resultstr;
	}

	/**
	 * 将服务器返回的时间解析为毫秒数，并加上8小时
	 */
	public String handleDateTimeFormat(String _date) {
		String dateTimeStr = "";
		// The T separator is replaced with a space to match the yyyyMMdd HH:mm:ss pattern, which
		// is read as GMT+8 wall time. An empty or non-matching string makes parse throw, and the
		// method then returns an empty string.
		String dateTimeFormat = _date.replace("T", " ");
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		try {
			// Adds 8 * 60 * 60 * 1000 = 28,800,000 ms to the time parsed in GMT+8, and returns it
			// as a decimal string.
			dateTimeStr = String.valueOf((format.parse(dateTimeFormat)
					.getTime() + (8 * 60 * 60 * 1000)));
		} catch (Exception e) {
			log.error("" + e);
		}
		return dateTimeStr;
	}

	/**
	 * Static field kept for compatibility; getServerTimeService reads the utc value per call
	 * and does not use it.
	 */
	private static String datetimeStr = "";

	/**
	 * 获取服务器的时间
	 */
	public String getServerTimeService() {
		String packetStr = this.getServerTimePack();
		RXMPPPacket resPac = null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetStr);
		} catch (IxteroClientException e) {
			log.error("", e);
			return null;
		}
		log.debug("读取服务器上的时间:" + resPac);
		// A StringBuilder joins utc text that arrives over several characters calls. It also lets
		// the anonymous handler hand back a value that the method reads after parsing.
		final StringBuilder utcText = new StringBuilder();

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
						this.currqname = "";
					}

					public void characters(char[] ch, int start, int length)
							throws SAXException {
						if ("utc".equalsIgnoreCase(currqname)) {
							String typeText = new String(ch, start, length);
							utcText.append(typeText);
						}
					}

				});
		String dateTime = handleDateTimeFormat(utcText.toString());
		return dateTime;
	}

	/**
	 * 获取服务器与本地的时差
	 * 
	 * @return
	 */
	public long getServerLocalSeprate() {
		String theserverTime = getServerTimeService();
		long servertimeL = IxteroGlobals.nullToLong(theserverTime);
		// A non-positive value is returned unchanged instead of a difference. Otherwise the result
		// is local minus server milliseconds: local 1,000,000 and server 900,000 give 100,000,
		// which is positive when the local clock is ahead.
		if (servertimeL > 0) {
			servertimeL = System.currentTimeMillis() - servertimeL;
		}
		return servertimeL;
	}

}

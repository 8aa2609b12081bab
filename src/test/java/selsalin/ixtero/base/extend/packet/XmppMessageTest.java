/*
 * Round-trips XMPP packets through their XML text. Each test builds a packet with a factory
 * method, writes it with toXmlString, reads it back with ARXMPPPacket.createPacket or a
 * constructor, and checks the fields. The group-file case also requires an unchanged packet to
 * re-serialize to the same text, and its confirm packet to read back as a receipt. The time test
 * builds and parses Timer packets, then feeds a UTC string to the timer service from
 * UCXmppServiceFactory.
 */
package selsalin.ixtero.base.extend.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

import selsalin.ixtero.biz.pojo.IxteroFile;
import selsalin.ixtero.biz.xmpp.service.UCXmppServiceFactory;
import selsalin.ixtero.biz.xmpp.service.IUCXmppTimerService;

/**
 * A message as the api builds it, written and parsed back as the receive path does
 * (ARXMPPPacket.createPacket); the receipt; the jabber:iq:time packet and the clock it sets; an iq
 * whose namespace and action are changed.
 */
public class XmppMessageTest {

	@Test
	public void groupFileMessageWrittenAndParsedBack() {
		XmppMessage msg = XmppMessage.createMessagePacket("group_7@conference.im.example/alice",
				"group_7@conference.im.example", "groupchat", "msg_1");
		// The body is already escaped: &lt; and &gt; read back as < and >, and &#20320; is decimal
		// for U+4F60.
		msg.setBody("a &lt;b&gt; &#20320;");
		msg.setSenderName("Al \"x\" & y");
		msg.setMsguri("uri1");
		IxteroFile f = new IxteroFile();
		// Unlike the body, the filename keeps its &amp; literally after the round trip.
		f.setFilename("a&amp;b.txt");
		f.setFilesize(1234L);
		f.setStreamid("jsi_1");
		f.setMessagetype(1);
		msg.setUfile(f);

		XmppMessage back = (XmppMessage) ARXMPPPacket.createPacket(msg.toXmlString());
		assertEquals("message", back.getPacketname());
		assertEquals("msg_1", back.getId());
		assertEquals("a <b> \u4f60", back.getBody());
		// Both this packet and the mucroom one below are groupchat, yet give "1" and "2", so
		// chattype depends on more than the type argument.
		assertEquals("1", back.getChattype());
		assertEquals("alice", back.getFromuser());
		assertEquals("jsi_1", back.getUfile().getStreamid());
		assertEquals("a&amp;b.txt", back.getUfile().getFilename());
		assertEquals(1234L, back.getUfile().getFilesize());
		assertEquals(1, back.getUfile().getMessagetype());
		assertFalse(back.isConfirmPacket());
		// unchanged packets are handed on as received
		assertEquals(msg.toXmlString(), back.toXmlString());

		XmppMessage confirm = (XmppMessage) ARXMPPPacket.createPacket(back.createConfirmPacket().toXmlString());
		assertTrue(confirm.isConfirmPacket());
		assertEquals(1, confirm.getConfirmmsg());
		assertEquals("msg_1", confirm.getId());
		assertEquals("alice@im.example", confirm.getTo());
		assertEquals("0", confirm.getChattype());
	}

	@Test
	public void chatTypesAndPlainMessage() {
		XmppMessage msg = XmppMessage.createMessagePacket(null, "bob@im.example", "chat");
		msg.setBody("123456");
		XmppMessage back = new XmppMessage(msg.toXmlString());
		// A null from stays null after the round trip rather than becoming an empty string.
		assertNull(back.getFrom());
		assertEquals("bob", back.getTousername());
		assertEquals("123456", back.getBody());
		assertNull(back.getUfile());
		assertEquals("0", back.getChattype());
		assertEquals("2", XmppMessage.createMessagePacket("mucroom_1@conference.d/u", "mucroom_1@conference.d",
				"groupchat").getChattype());
		assertEquals("4", XmppMessage.createMessagePacket("admin@d", "bob@d", "system").getChattype());
	}

	@Test
	public void timePacket() {
		Timer reply = new Timer("<iq type=\"result\" id=\"t1\"><query xmlns=\"jabber:iq:time\"><utc>20240131T08:05:09</utc><tz>UTC</tz></query></iq>");
		assertEquals("20240131T08:05:09", reply.getUtc());
		// A reply with no utc element gives an empty string, not null.
		assertEquals("", new Timer("<iq type=\"result\" id=\"t2\"><query xmlns=\"jabber:iq:time\"></query></iq>").getUtc());

		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		// clear() zeroes the milliseconds and other fields, so only the fields set next decide the
		// time.
		cal.clear();
		cal.set(2024, 0, 31, 16, 5, 9);
		Timer req = Timer.newInstance(cal);
		// 16:05:09 in GMT+8 is 08:05:09 UTC, so newInstance converts the calendar to UTC before
		// writing it.
		assertEquals("20240131T08:05:09", req.getUtc());
		XmppIQ sent = (XmppIQ) ARXMPPPacket.createPacket(req.toXmlString());
		assertEquals("jabber:iq:time", sent.getXmlns());
		assertEquals("get", sent.getType());
		assertTrue(Timer.isTime(req.toXmlString()));

		// the server's UTC time sets the client's clock, whatever the device's zone
		SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		IUCXmppTimerService clock = UCXmppServiceFactory.getInstance().getTimeService();
		clock.updateTime(utc.format(new Date()));
		// A 60-second tolerance covers the seconds-only format and the time the test takes; the
		// device's own zone must not shift the result.
		assertTrue(Math.abs(clock.getCurrentTime() - System.currentTimeMillis()) < 60000L);
	}

	@Test
	public void aChangedNamespaceAndActionAreWritten() {
		XmppIQ iq = XmppIQ.createIQPacket(null, "set", "jabber:iq:old");
		iq.setXmlns("jabber:iq:new");
		iq.setAction("update");
		// Setters called after creation must reach the written XML, while the type given at
		// creation is kept.
		XmppIQ sent = (XmppIQ) ARXMPPPacket.createPacket(iq.toXmlString());
		assertEquals("jabber:iq:new", sent.getXmlns());
		assertEquals("update", sent.getAction());
		assertEquals("set", sent.getType());
	}
}

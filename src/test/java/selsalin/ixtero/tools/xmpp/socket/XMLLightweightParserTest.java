/*
 * Checks that incoming XMPP text is split into whole stanzas no matter where reads end. The parser
 * is fed one stream cut at every single point, and again in seeded random chunks, and must give
 * the same list each time. The two protocol handlers are checked for the order in which they
 * return stanzas, for the value that ends a drain, and for holding back an incomplete stanza until
 * the rest arrives.
 */
package selsalin.ixtero.tools.xmpp.socket;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;

import selsalin.ixtero.base.extend.socket.DefaultProtocolHandler;

/**
 * The receive-side splitter of RXMPPProtocolHandler: a stream cut at any points gives the same
 * whole stanzas.
 */
public class XMLLightweightParserTest {

	/**
	 * Each stanza holds something a naive splitter would cut at: "/>" and ">" inside attribute
	 * values, single quotes, an entity, markup inside CDATA, a character reference, a self-closing
	 * stanza, and the unbalanced stream open and close tags.
	 */
	private static final List<String> STANZAS = Arrays.asList(
			"<stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" from=\"im.example\" id=\"s1\">",
			"<iq type=\"result\" id=\"a1\"><x xmlns=\"q\"><x a=\"1/>2\" b='>'/><x>t &amp; u</x><![CDATA[<x>]]></x></iq>",
			"<message id=\"m1\" to=\"b@d\"><body>&#20320;</body></message>",
			"<presence from=\"a@d/android\"/>",
			"<stream:error><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error>",
			"</stream:stream>");

	/**
	 * The whitespace between stanzas is part of the stream but absent from STANZAS, so the parser
	 * must drop it.
	 */
	private static final String STREAM = "<?xml version='1.0' encoding='UTF-8'?>" + STANZAS.get(0) + "\n "
			+ STANZAS.get(1) + STANZAS.get(2) + "  " + STANZAS.get(3) + STANZAS.get(4) + "\n" + STANZAS.get(5);

	/**
	 * This is the same declaration that starts STREAM; the parser alone returns it as its first
	 * message.
	 */
	private static final String DECL = "<?xml version='1.0' encoding='UTF-8'?>";

	// the parser alone: every read may end anywhere, even inside a tag
	private static List<String> feed(List<String> _chunks) throws Exception {
		XMLLightweightParser parser = new XMLLightweightParser("UTF-8");
		List<String> res = new ArrayList<String>();
		for (String chunk : _chunks) {
			parser.read(chunk);
			// getMsgs is read only when areThereMsgs says so; a read that ends mid-stanza adds
			// nothing.
			if (parser.areThereMsgs()) {
				res.addAll(Arrays.asList(parser.getMsgs()));
			}
		}
		return res;
	}

	private static List<String> expected() {
		List<String> res = new ArrayList<String>();
		res.add(DECL);
		res.addAll(STANZAS);
		return res;
	}

	@Test
	public void stanzasReadTogetherComeOutOneByOne() {
		String presence = "<presence from=\"a@d/android\"><show>away</show></presence>";
		String message = "<message id=\"m2\" to=\"b@d\"><body>hi</body></message>";
		DefaultProtocolHandler handler = new DefaultProtocolHandler();
		List<String> res = new ArrayList<String>();
		// DefaultProtocolHandler hands back the later stanza first and ends with an empty string;
		// calling it with "" drains what it holds.
		for (String s = handler.getXmppTrueCommand(presence + message); s.length() > 0; s = handler.getXmppTrueCommand("")) {
			res.add(s);
		}
		assertEquals(Arrays.asList(message, presence), res);
	}

	@Test
	public void wholeStreamThroughHandler() {
		RXMPPProtocolHandler handler = new RXMPPProtocolHandler();
		List<String> res = new ArrayList<String>();
		// This handler ends with null rather than an empty string.
		for (String s = handler.getXmppTrueCommand(STREAM); s != null; s = handler.getXmppTrueCommand("")) {
			res.add(s);
		}
		// the handler drops the xml declaration
		assertEquals(STANZAS, res);
	}

	@Test
	public void cutsAnywhere() throws Exception {
		for (int i = 1; i < STREAM.length(); i++) {
			assertEquals("cut at " + i, expected(), feed(Arrays.asList(STREAM.substring(0, i), STREAM.substring(i))));
		}
		// Seed 7 makes the chunking the same on every run. Each chunk is 1 to 12 characters long;
		// for example, pos 0 with nextInt 11 gives a 12-character chunk, and Math.min trims the
		// last chunk to the stream's end.
		Random rand = new Random(7);
		for (int n = 0; n < 200; n++) {
			List<String> chunks = new ArrayList<String>();
			int pos = 0;
			while (pos < STREAM.length()) {
				int next = Math.min(STREAM.length(), pos + 1 + rand.nextInt(12));
				chunks.add(STREAM.substring(pos, next));
				pos = next;
			}
			assertEquals(expected(), feed(chunks));
		}
	}

	@Test
	public void incompleteStanzaWaits() {
		RXMPPProtocolHandler handler = new RXMPPProtocolHandler();
		// The unfinished iq stays buffered, so an empty read then has no whole stanza and gives
		// null. The closing text completes the iq, with "<123/>" included as it stands.
		assertEquals("<message/>", handler.getXmppTrueCommand("<message/><iq><abc/>"));
		assertEquals(null, handler.getXmppTrueCommand(""));
		assertEquals("<iq><abc/><123/></iq>", handler.getXmppTrueCommand("<123/></iq>"));
	}
}

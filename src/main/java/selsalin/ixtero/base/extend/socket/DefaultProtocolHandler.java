/*
 * Rebuilds whole stanzas from socket text chunks. Each getXmppTrueCommand call appends its chunk
 * to one buffer kept across calls. It then cuts out at most one complete stanza, trying iq first,
 * then message, then presence, then a self-closed one of those three, and keeps the rest buffered.
 * Callers drain the buffer by calling again with "" until "" comes back. Text containing
 * "<stream:" skips the buffer and is returned unchanged.
 */
package selsalin.ixtero.base.extend.socket;

import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.utils.IxteroGlobals;

public class DefaultProtocolHandler {
	private static Logger log = Logger.getLogger(DefaultProtocolHandler.class);

	/**
	 * Limit is 10,485,760 characters. An append that pushes past it throws away all buffered text.
	 */
	private long maxLength = 10 * 1024 * 1024;
	private StringBuffer buffer = new StringBuffer();
	
	/**
	 * Returns the text from the last openTag before index on and keeps the text before it
	 * buffered. Without such a tag after the buffer start, the whole buffer is returned.
	 */
	private String cutFromLastOpenTag(String openTag, int index) {
		String trueCommand;
		// A tag found at position 0 takes the else branch, which returns the same whole buffer.
		// For example, with buffer "ab<iq>x</iq>" and index 7, tagStart is 2, the result is
		// "<iq>x</iq>" and "ab" is kept.
		int tagStart = buffer.lastIndexOf(openTag, index);
		if (tagStart > 0) {
			trueCommand = buffer.substring(tagStart);
			buffer = new StringBuffer(buffer.substring(0, tagStart));
		} else {
			trueCommand = buffer.toString();
			buffer = new StringBuffer();
		}
		return trueCommand;
	}

	public String getXmppTrueCommand(String clientCommand) {

		// Stream headers never enter the buffer, so stanza splitting sees only stanza text.
		if (null == clientCommand || clientCommand.indexOf("<stream:") < 0) {
			int index;
			String trueCommand = "";
			if (buffer.length() > 0) {
				buffer.append(clientCommand);
				if (buffer.length() > this.maxLength) {
					// The log shows the first 1000 characters, which always exist here because the
					// length is over 10 MiB.
					log.error("[UCMinaServerHandler StringBuffer over:]"
							+ buffer.length() + "-"
							+ buffer.substring(0, 1000));
					buffer = new StringBuffer();
				}
			} else {
				buffer = new StringBuffer();
				buffer.append(clientCommand);
			}
			// 截取完整的iq包
			index = buffer.indexOf("</iq>");
			// With no closing tag yet, nothing is cut and the text waits for more chunks.
			if (index < 0) {
				trueCommand = "";
			} else {
				// If the close tag is not at the buffer end, the stanza starts at the nearest
				// "<iq" before it. Only that stanza is cut out, and text on both sides is kept. If
				// the close tag ends the buffer, text from that "<iq" on is returned (the whole
				// buffer if none) and leading text is kept. For example, "<a/><iq>x</iq>" has
				// index 9, and 9 + 5 = 14 is not
				// less than the length of 14.
				if (buffer.length() > "</iq>".length() + index) {
					String tempcommand = buffer.substring(0, "</iq>".length()
							+ index);
					int tagStart = tempcommand.lastIndexOf("<iq");
					// If no "<iq" comes before the close tag, the buffer is left unchanged and the
					// other stanza types are tried next. For example, "<iq><a/></iq><x>" gives
					// index 8, returns "<iq><a/></iq>" and keeps "<x>".
					if (tagStart >= 0 && index > tagStart) {
						trueCommand = tempcommand.substring(tagStart, tempcommand
								.length());
						buffer = new StringBuffer((buffer.substring(0, tagStart) + buffer
								.substring(index + "</iq>".length(), buffer
										.length())));
					}
				} else {
					trueCommand = cutFromLastOpenTag("<iq", index);
				}
			}
			// Message is tried only when no iq was cut, using the same rules as iq. So types are
			// taken in priority order, not in stream order.
			if (IxteroGlobals.isEmpty(trueCommand)) {
				index = buffer.indexOf("</message>");
				if (index < 0) {
					trueCommand = "";
				} else {
					if (buffer.length() > "</message>".length() + index) {
						String tempcommand = buffer.substring(0,
								"</message>".length() + index);
						int tagStart = tempcommand.lastIndexOf("<message");
						if (tagStart >= 0 && index > tagStart) {
							trueCommand = tempcommand.substring(tagStart,
									tempcommand.length());
							buffer = new StringBuffer((buffer.substring(0,
									tagStart) + buffer.substring(index
									+ "</message>".length(), buffer.length())));
						}
					} else {
						trueCommand = cutFromLastOpenTag("<message", index);
					}
				}
			}
			// Presence is tried last among the closed forms, with the same cutting rules.
			if (IxteroGlobals.isEmpty(trueCommand)) {
				index = buffer.indexOf("</presence>");
				if (index < 0) {
					trueCommand = "";
				} else {
					if (buffer.length() > "</presence>".length() + index) {
						String tempcommand = buffer.substring(0,
								"</presence>".length() + index);
						int tagStart = tempcommand.lastIndexOf("<presence");
						if (tagStart >= 0 && index > tagStart) {
							trueCommand = tempcommand.substring(tagStart,
									tempcommand.length());
							buffer = new StringBuffer((buffer.substring(0,
									tagStart) + buffer.substring(index
									+ "</presence>".length(), buffer.length())));

						}
					} else {
						trueCommand = cutFromLastOpenTag("<presence", index);
					}
				}
			}
			if (IxteroGlobals.isEmpty(trueCommand)) {
				// Uses the first "/>" and the nearest "<" before it. A "/>" at position 0 is
				// ignored, and self-closed tags other than iq, message or presence are left in
				// place.
				int tempindexEnd = buffer.indexOf("/>");
				if (tempindexEnd > 0) {
					// 取包的类型
					boolean selfClosedStanza = false;
					int tagStart = buffer.substring(0, tempindexEnd).lastIndexOf(
							"<");
					if (tagStart >= 0 && tempindexEnd > tagStart) {// 判断是否为iq/message/presence的自闭合包
						String tagText = buffer.substring(tagStart, tempindexEnd)
								.toLowerCase();
						// Compares lower-cased text, so "<IQ .../>" also counts.
						if (tagText.startsWith("<iq")
								|| tagText.startsWith("<message")
								|| tagText.startsWith("<presence")) {
							selfClosedStanza = true;
						}
					}

					if (selfClosedStanza) {
						if (buffer.length() > "/>".length() + tempindexEnd) {
							// Cuts from the buffer start, not from tagStart, so any text before
							// the tag goes out with it. For example, "<message/><iq>" gives
							// "<message/>" and keeps "<iq>".
							trueCommand = buffer
									.substring(0, "/>".length() + tempindexEnd);
							buffer = new StringBuffer(buffer.substring(
									"/>".length() + tempindexEnd, buffer
											.length()));
						} else {
							trueCommand = buffer.toString();
							buffer = new StringBuffer();
						}
					}
				}
			}
			// An empty result means no complete stanza is buffered yet.
			clientCommand = trueCommand;
		}
		return clientCommand;
	}
	

	public void clearBuffer(){
		// Throws away partly received text so the next call starts from an empty buffer.
		buffer = new StringBuffer();
	}
	
	/**
	 * Feeds a sample stream once, then drains it with "" and prints at most 20 stanzas and the
	 * elapsed milliseconds.
	 */
	public static void main(String[] args) {
		DefaultProtocolHandler handler = new DefaultProtocolHandler();
		long starttime = System.currentTimeMillis();
		String theStr = "<message/><iq><vcard><message></message><123/><134/></vcard></iq><presence ddddd=\"1111\"><abc/></presence><presence abc=\"1111\"/><presence><abc></abc></presence><presence>1111</presence><iq><abc>111111</abc></iq><message>333</message><presence>dddd</presence><presence>ddggg</presence><iq><abc/>";
		for(int i = 0;i<1;i++) {
			// The first stanza returned is the outer iq, even though "<message/>" comes before it,
			// because iq is checked first.
			String res = handler.getXmppTrueCommand(theStr);
			int count = 20;
			while(!IxteroGlobals.isEmpty(res) && count>0) {
				System.out.println(count + ":" + res);
				count--;
				res = handler.getXmppTrueCommand("");
			}
		}
		long endtime = System.currentTimeMillis();
		System.out.println(endtime-starttime);
	}

}

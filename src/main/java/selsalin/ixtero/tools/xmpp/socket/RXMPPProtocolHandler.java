/*
 * Splits raw socket text into complete XMPP stanzas, one per call. getXmppTrueCommand feeds new
 * text to an XMLLightweightParser and queues each finished message, except the exact single-quoted
 * UTF-8 XML declaration. It then returns the oldest queued stanza, or null when none are waiting.
 * A single input can yield several stanzas, so callers drain the backlog by calling again with
 * empty text, as main does.
 */
package selsalin.ixtero.tools.xmpp.socket;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.utils.IxteroGlobals;

public class RXMPPProtocolHandler {
    private static Logger log = Logger.getLogger(RXMPPProtocolHandler.class);
    private long maxLength = 10 * 1024 * 1024;
    private XMLLightweightParser parser = null;
    /**
     * The queue keeps parsed stanzas across calls, so a backlog persists until it is polled.
     */
    private Queue<String> msgQueue = new LinkedBlockingQueue<String>();

    public RXMPPProtocolHandler() {
        parser = new XMLLightweightParser("UTF-8");
    }

    public XMLLightweightParser getParser() {
        return parser;
    }

    public String getXmppTrueCommand(final String clientCommand) {
        // Empty input skips parsing but still falls through to poll the queue.
        if (IxteroGlobals.isEmpty(clientCommand) == false) {
            try {
                this.parser.read(clientCommand);
                if (parser.areThereMsgs()) {
                    for (String msg : this.parser.getMsgs()) {
                        // Only this exact string is dropped; a declaration written with double
                        // quotes would be queued like any stanza.
                        if ("<?xml version='1.0' encoding='UTF-8'?>".equals(msg)) {
                            log.error("过滤掉xml头:" + msg);
                        } else {
                            msgQueue.add(msg);
                        }
                    }
                }
            } catch (Exception e) {
                // A parse failure is only logged. Messages queued earlier stay, and the call still
                // returns the queue head.
                log.error("", e);
            }
        }

        String res = null;
        if (msgQueue.size() > 0) {
            res = msgQueue.poll();
        }

        return res;
    }


    public void clearBuffer() {
    }

    public static void main(String[] args) {
        RXMPPProtocolHandler handler = new RXMPPProtocolHandler();
        long starttime = System.currentTimeMillis();
        // The sample holds several complete stanzas and ends with an unterminated <iq><abc/>.
        String theStr = "<message/><iq><vcard><message></message><123/><134/></vcard></iq>" +
                "<presence ddddd=\"1111\"><abc/></presence><presence abc=\"1111\"/><presence><abc></abc>" +
                "</presence><presence>1111</presence>" +
                "<iq><abc>111111</abc></iq><message>333</message><presence>dddd</presence><presence>ddggg</presence><iq><abc/>";
        for (int i = 0; i < 1; i++) {
            String res = handler.getXmppTrueCommand(theStr);
            // The count caps the printout at 20 stanzas.
            int count = 20;
            while (IxteroGlobals.isEmpty(res) == false && count > 0) {
                System.out.println(count + ":" + res);
                count--;
                // Passing an empty string pops the next queued stanza without parsing anything
                // new.
                res = handler.getXmppTrueCommand("");
            }
        }

        long endtime = System.currentTimeMillis();

        // This prints the total elapsed milliseconds for parsing and draining.
        System.out.println("cost:" + (endtime - starttime));
    }

}

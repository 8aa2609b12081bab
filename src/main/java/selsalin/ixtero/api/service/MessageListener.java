/*
 * Passes on only packets named message (any letter case) that are XmppMessage objects, each
 * wrapped with a Chat built from its sender, to the subclass's processMessage.
 */
package selsalin.ixtero.api.service;

import selsalin.ixtero.base.extend.packet.XmppMessage;
import selsalin.ixtero.tools.xmpp.socket.IRXMPPMessageListener;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.tools.xmpp.socket.RXMPPSocketClient;

/**
 * 只接收 message 包的监听器
 */
public abstract class MessageListener implements IRXMPPMessageListener
{
    @Override
    public void messageReceived(RXMPPSocketClient _pc, RXMPPPacket pack)
    {
        // Both tests are needed: the name test alone would not make the cast below safe.
        if ("message".equalsIgnoreCase(pack.getPacketname()) && pack instanceof XmppMessage)
        {
            processMessage(new Chat(pack.getFrom()), (XmppMessage) pack);
        }
    }

    public abstract void processMessage(Chat chat, XmppMessage msg);
}

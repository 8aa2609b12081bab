/*
 * Callback hooks, each receiving the RXMPPSocketClient whose stream opened, closed or connected.
 */
package selsalin.ixtero.tools.xmpp.socket;

public interface IRXMPPListener {

    public void isStreamOpened(RXMPPSocketClient _client);

    public void isClosed(RXMPPSocketClient _client);

    public void isConnect(RXMPPSocketClient _client);

}

/*
 * Contract for a text socket. connect reports results through the listener, send writes text, and
 * readTextString pulls raw text that messageReceived then splits into stanzas.
 */
package selsalin.ixtero.base.extend.socket;

import selsalin.ixtero.tools.xmpp.socket.RXMPPSocketClient;
import selsalin.ixtero.tools.xmpp.socket.RXMPPSocketImplListener;

public interface IRXMPPSocket {

    public void connect(RXMPPSocketClient _client, String _serverip, int _serverport, RXMPPSocketImplListener _listener) throws Exception;

    public Boolean send(String message);

    public void closeSocket(boolean _flag);

    public boolean isConnected();

    public String readTextString();

    public void messageReceived(String message);
	
}

/*
 * Callbacks a socket implementation uses to report connection success, connection failure and
 * received text.
 */
package selsalin.ixtero.tools.xmpp.socket;

import selsalin.ixtero.base.extend.socket.IRXMPPSocket;

public interface RXMPPSocketImplListener
{
	public void connectionEstablished(IRXMPPSocket _socketImpl);

	public void connectionError(int errorCode, String message);

	public void messageReceived(String _message);
}

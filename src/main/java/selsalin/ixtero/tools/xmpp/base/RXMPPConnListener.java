package selsalin.ixtero.tools.xmpp.base;

import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.socket.IRXMPPListener;
import selsalin.ixtero.tools.xmpp.socket.RXMPPSocketClient;
import selsalin.ixtero.utils.IxteroConstants;

/**
 * Added to every socket by login. It does its own handling first, then forwards to the listener
 * set with registerConnListener.
 */
class RXMPPConnListener implements IRXMPPListener {

	private static Logger log = Logger
			.getLogger(RXMPPConnListener.class);

	public void isConnect(RXMPPSocketClient _psc) {
		log.info("(default)connected");		
		// Both connect and close end the reconnecting state, so reLogin can run again.
		IxteroConstants.isreconnecting = false;
		if (RXMPPClientManager.getInstance().getConnListener() != null) {
			RXMPPClientManager.getInstance().getConnListener().isConnect(_psc);
		}

	}

	public void isClosed(RXMPPSocketClient _psc) {
		log.info("(default)disconnected");
		IxteroConstants.isreconnecting = false;
		// The client is logged out but kept, so the next login reuses it. Only its current socket
		// does so: a failed socket that closes late must not close the next login's socket.
		RXMPPClient uc = RXMPPClientManager.getInstance().getClient();
		if (uc != null && uc.getSocClient() == _psc) {
			RXMPPClientManager.getInstance().resetClient();
		}
		if (RXMPPClientManager.getInstance().getConnListener() != null) {
			RXMPPClientManager.getInstance().getConnListener().isClosed(_psc);
		}

	}

	public void isStreamOpened(RXMPPSocketClient _psc) {
		log.info("(default)is stream opened");
		if (RXMPPClientManager.getInstance().getConnListener() != null) {
			RXMPPClientManager.getInstance().getConnListener().isStreamOpened(_psc);
		}
	}

}

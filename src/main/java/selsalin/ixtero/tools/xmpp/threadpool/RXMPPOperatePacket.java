/*
 * Holds a packet together with a socket client as one value that can be queued and handed to a
 * message handler; both fields are plain references set by the constructor or the setters.
 */
package selsalin.ixtero.tools.xmpp.threadpool;

import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.tools.xmpp.socket.RXMPPSocketClient;

/**
 * 消息业务处理对象
 *
 */
public class RXMPPOperatePacket
{
	private RXMPPPacket pack;
	private RXMPPSocketClient psc;

	public RXMPPOperatePacket(RXMPPPacket _pack, RXMPPSocketClient _psc)
	{
		this.pack = _pack;
		this.psc = _psc;
	}

	public RXMPPPacket getPack()
	{
		return pack;
	}

	public void setPack(RXMPPPacket pack)
	{
		this.pack = pack;
	}

	public RXMPPSocketClient getPsc()
	{
		return psc;
	}

	public void setPsc(RXMPPSocketClient psc)
	{
		this.psc = psc;
	}
}

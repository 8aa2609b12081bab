/*
 * Serves as the packet service by passing each string to ARXMPPPacket.createPacket, which chooses
 * the packet class from the root tag.
 */
package selsalin.ixtero.base.extend.packet;

import selsalin.ixtero.tools.xmpp.socket.IRXMPPPacketService;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;

/**
 * 默认的packet解析工具(采用xml解析的我本身的packet)
 * 
 *
 */
public class DefaultRXMPPPacketService implements IRXMPPPacketService {

	@Override
	public RXMPPPacket createPacket(String _str) {
		return ARXMPPPacket.createPacket(_str);
	}
}

/*
 * Strategy that builds an RXMPPPacket from XML; RXMPPPacketFactory.setPacketService installs it.
 */
package selsalin.ixtero.tools.xmpp.socket;

public interface IRXMPPPacketService {

    /**
     * 生成相应的数据包
     */
    public RXMPPPacket createPacket(String xml);
}

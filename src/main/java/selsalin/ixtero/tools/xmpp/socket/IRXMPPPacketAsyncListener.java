package selsalin.ixtero.tools.xmpp.socket;

/**
 * Callback that receives an outgoing packet together with its response packet.
 */
public interface IRXMPPPacketAsyncListener {
    /**
     * 接收到返回的包响应
     *
     * @param orgPack  原始数据包
     * @param respPack 响应数据包
     */
    public void receivedResponse(RXMPPPacket orgPack, RXMPPPacket respPack);
}

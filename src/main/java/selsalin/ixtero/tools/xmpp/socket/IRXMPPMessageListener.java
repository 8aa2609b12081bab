package selsalin.ixtero.tools.xmpp.socket;

/**
 * 监测客户端的消息回调接口
 *
 */
public interface IRXMPPMessageListener {

    /**
     * 监测接收到的xml的包
     */
    public void messageReceived(RXMPPSocketClient _pc, RXMPPPacket pack);
}

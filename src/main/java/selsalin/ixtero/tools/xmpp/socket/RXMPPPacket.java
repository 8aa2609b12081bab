/*
 * Contract for a parsed XMPP stanza: ids, addressing, type, namespace, error state, presence
 * fields, an optional async response listener, and toXmlString for serialization.
 */
package selsalin.ixtero.tools.xmpp.socket;

/**
 * XMPP数据包的封装
 *
 */
public interface RXMPPPacket {

    String getXmlns();

    boolean isError();

    boolean isEmpty();

    int getErrorCode();

    String getPacketid();

    void setPacketid(String packetid);

    /**
     * 获取数据包名称
     */
    String getPacketname();

    void setTo(String to);

    String getFrom();

    void setFrom(String from);

    String getType();

    void setType(String _type);

    String getTo();

    boolean isCompareXmlns();

    void setAsyncListener(IRXMPPPacketAsyncListener asyncListener);

    /**
     * PacketSyncCheck subtracts this from System.currentTimeMillis, so it must be epoch
     * milliseconds; a packet at least 15 000 ms old is purged from the pending map.
     */
    long getCreatetime();

    void setCreatetime(long createtime);

    String getStatue();

    String getShowstr();

    IRXMPPPacketAsyncListener getAsyncListener();

    void setErrorCode(int errorCode);

    String toXmlString();

}

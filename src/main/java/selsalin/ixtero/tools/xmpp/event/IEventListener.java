package selsalin.ixtero.tools.xmpp.event;

/**
 * 事件监控
 */
public interface IEventListener {
    /**
     * 事件通知接口
     */
    public void receive(RXMPPEvent _event);
}

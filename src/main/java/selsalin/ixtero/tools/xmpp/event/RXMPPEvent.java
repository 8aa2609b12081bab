/*
 * Mutable event record passed to IEventListener.receive. The constructor fills type, name and
 * data, while ex and desc stay null until assigned through their public fields.
 */
package selsalin.ixtero.tools.xmpp.event;

/**
 * 事件类
 */
public class RXMPPEvent {
    public int type;//事件类型
    public String name;//事件名称
    public Exception ex;
    public String data;//立即数据
    public String desc;//事件描述说明

    public RXMPPEvent(int _type, String _name, String _data) {
        type = _type;
        name = _name;
        data = _data;
    }

    @Override
    public String toString() {
        return type + ":" + name + ":" + data + ":" + desc;
    }
}

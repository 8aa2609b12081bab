package selsalin.ixtero.biz.manager.extend;

import selsalin.ixtero.base.extend.packet.XmppMessage;

/**
 * Tracks one outgoing message awaiting server confirmation: its packet id, a send counter, the
 * message object and a timestamp taken when the entry is created.
 */
public class IxteroMessageCheck {
    private String id="";
    
    private int sendcount=0;
    
    private long time=System.currentTimeMillis();
    
    private XmppMessage msgobj=null;

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the msgobj
     */
    public XmppMessage getMsgobj() {
        return msgobj;
    }

    /**
     * @param msgobj the msgobj to set
     */
    public void setMsgobj(XmppMessage msgobj) {
        this.msgobj = msgobj;
    }

    /**
     * @return the time
     */
    public long getTime() {
        return time;
    }

    /**
     * @param time the time to set
     */
    public void setTime(long time) {
        this.time = time;
    }

    /**
     * @return the sendcount
     */
    public int getSendcount() {
        return sendcount;
    }

    /**
     * @param sendcount the sendcount to set
     */
    public void setSendcount(int sendcount) {
        this.sendcount = sendcount;
    }
    
    @Override
    public boolean equals(Object obj){
        IxteroMessageCheck old=(IxteroMessageCheck) obj;
        // Equality uses the id alone, ignoring case, so a probe holding only the id matches the
        // tracked entry in List.remove.
        return id.equalsIgnoreCase(old.getId());
    }
    
    
}

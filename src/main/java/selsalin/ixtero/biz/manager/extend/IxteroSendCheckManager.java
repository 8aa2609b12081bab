/*
 * Tracks outgoing XMPP messages until the server confirms that it received them. checkMessage
 * records each message in the static, synchronized checkList under its packet id and starts a
 * MyCheckThread when none is running or the last one has stopped. The singleton's listener watches
 * for IQs in the mobile:confsend namespace and removes the entry for each msgid they carry. An
 * entry therefore stays in the list until a confirmation with a matching id, compared ignoring
 * case, arrives.
 */
package selsalin.ixtero.biz.manager.extend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.packet.XmppIQ;
import selsalin.ixtero.base.extend.packet.XmppMessage;
import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.dao.service.UCDaoServiceFactory;
import selsalin.ixtero.biz.xmpp.service.UCXmppServiceFactory;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.socket.IRXMPPMessageListener;
import selsalin.ixtero.tools.xmpp.socket.RXMPPGlobalMessageListenerManager;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.tools.xmpp.socket.RXMPPSocketClient;

/*
 * 程序说明：用于检查消息是否被服务器正确接收
 */
public class IxteroSendCheckManager {
    
    private static volatile IxteroSendCheckManager instance=null;
    
    private static Logger log=Logger.getLogger(IxteroSendCheckManager.class);
    
    
    /**
     * The list is shared by the listener thread and by callers of checkMessage. The synchronized
     * wrapper makes each single add or remove atomic, but iterating over it still requires a lock
     * on the list.
     */
    protected static List<IxteroMessageCheck> checkList=Collections.synchronizedList(new ArrayList<IxteroMessageCheck>());

    
    private UCXmppServiceFactory xmppServiceFactory=UCXmppServiceFactory.getInstance();
    
    private UCDaoServiceFactory daoServiceFactory=UCDaoServiceFactory.getInstance();
    
    /**
     * Recreated by _checkMessage whenever it is absent or reports isStop.
     */
    private MyCheckThread checkThread=null;
    
    
    private IxteroSendCheckManager(){
        _init();
    }
    
    private void _init(){
        // Registered once, from the singleton constructor. It ignores every packet except IQs in
        // the mobile:confsend namespace.
        RXMPPGlobalMessageListenerManager.getInstance().addMessageListener(new IRXMPPMessageListener() {
            @Override
            public void messageReceived(RXMPPSocketClient _psc, RXMPPPacket _msg) {
                if("iq".equalsIgnoreCase(_msg.getPacketname())){
                    XmppIQ iq=(XmppIQ) _msg;
                    if("mobile:confsend".equalsIgnoreCase(iq.getXmlns())){
                        XMLUtils.anyseXmlByStringUseSax(iq.toXmlString(), new DefaultHandler() {
                            private String firsttag=null; 
                            private String secondtag=null;
                            private String currentTag=null;
                            @Override
                            public void startElement(String uri, String localName,
                                    String qName, Attributes attributes)
                                    throws SAXException {
                                if(firsttag==null){
                                    firsttag=qName;
                                }else if(secondtag==null){
                                    secondtag=qName;
                                }
                                currentTag=qName;
                            }
                            @Override
                            public void endElement(String uri, String localName,
                                    String qName) throws SAXException {
                                
                            }
                            @Override
                            public void characters(char[] ch, int start, int length)
                                    throws SAXException {
                                // Every characters chunk inside a msgid element goes to
                                // removeMessage on its own, so a confirmation can name several
                                // message ids.
                                if("msgid".equalsIgnoreCase(currentTag)){
                                    String value=new String(ch,start,length);
                                    IxteroSendCheckManager.getInstance().removeMessage(value);
                                }
                            }
                        });
                    }
                }
            }
        });
    }
    
    public static IxteroSendCheckManager getInstance(){
        // Double-checked locking over the volatile instance; the first call also registers the
        // confirmation listener.
        if(instance==null){
            synchronized(IxteroSendCheckManager.class){
                if(instance==null){
                    instance=new IxteroSendCheckManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * List.remove drops the first entry whose id matches, ignoring case, through
     * IxteroMessageCheck.equals. An unknown id changes nothing, and duplicates need one call each.
     */
    public void removeMessage(String _msgid){
        IxteroMessageCheck check=new IxteroMessageCheck();
        check.setId(_msgid);
        checkList.remove(check);
    }
    
    public void checkMessage(XmppMessage _msg){
        IxteroMessageCheck check=new IxteroMessageCheck();
        // The packet id is the key that a later confirmation's msgid is matched against.
        check.setId(_msg.getPacketid());
        check.setMsgobj(_msg);
        _checkMessage(check);
    }
    
    private void _checkMessage(IxteroMessageCheck _check){
        // The entry is added before the thread check, so a thread started just below already finds
        // it in the list.
        checkList.add(_check);
        if(checkThread==null || checkThread.isStop()){
            checkThread=new MyCheckThread();
            checkThread.start();
        }
    }
    
    public static void main(String[] args){
        
    }
}

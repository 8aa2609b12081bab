/*
 * Builds jabber:iq:sessionmgr IQ requests for queue lookup, session query and session end, sends
 * them through the shared RXMPPClientManager, and parses the replies into SessionResult objects
 * with SAX handlers. startSessionChat and getSessionQueue both go through _getQueue, which blocks
 * for a synchronous reply to a getqueue request. getSessionStatue does the same for the
 * sessionquery action after a login check, while endSessionChat sends its request without waiting.
 * The single instance, created by the first getInstance call, also registers a global listener
 * that prints the action and session id of incoming sessionmgr IQs. Each request builds its own
 * result object and handler, so concurrent calls share no parsing state.
 */
package selsalin.ixtero.biz.manager.extend;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.packet.XmppIQ;
import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.exception.IxteroClientException;
import selsalin.ixtero.biz.manager.extend.pojo.SessionResult;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.socket.IRXMPPMessageListener;
import selsalin.ixtero.tools.xmpp.socket.RXMPPGlobalMessageListenerManager;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.tools.xmpp.socket.RXMPPSocketClient;
import selsalin.ixtero.utils.IxteroConstants;
import selsalin.ixtero.utils.IxteroGlobals;

public class IxteroMessageSessionManager {

    private static Logger log = Logger
            .getLogger(IxteroMessageSessionManager.class);

    /**
     * Volatile so that a thread seeing a non-null value in getInstance's unlocked first check also
     * sees a fully constructed manager.
     */
    private static volatile IxteroMessageSessionManager instance = null;

    private IxteroMessageSessionManager() {
        // Registering here ties the sessionmgr listener to construction, so it is only active once
        // getInstance has been called at least once, and it is added exactly once per instance.
        _init();
    }
    
    private void _init(){
        // The listener is added to the global manager and never removed; it is invoked for every
        // received packet and acts only on IQs whose namespace is jabber:iq:sessionmgr, compared
        // ignoring case.
        RXMPPGlobalMessageListenerManager.getInstance().addMessageListener(new IRXMPPMessageListener() {
            @Override
            public void messageReceived(RXMPPSocketClient _psc, RXMPPPacket _msg) {
                if("iq".equalsIgnoreCase(_msg.getPacketname())){
                    // The cast relies on a packet named iq being an XmppIQ; the name check on the
                    // line above is what guards it.
                    XmppIQ iq=(XmppIQ) _msg;
                    if("jabber:iq:sessionmgr".equalsIgnoreCase(iq.getXmlns())){
                        // StringBuffers are used because the anonymous handler can only capture
                        // effectively final locals, yet it must add to these values while parsing.
                        final StringBuffer action=new StringBuffer();
                        final StringBuffer sessionid=new StringBuffer();
                        // The IQ is serialised back to XML and re-parsed so the handler can walk
                        // its elements in document order.
                        XMLUtils.anyseXmlByStringUseSax(iq.toXmlString(), new DefaultHandler() {
                            private String firsttag = null;

                            private String secondtag = null;

                            private String currentTag = null;

                            @Override
                            public void startElement(String uri,
                                    String localName, String qName,
                                    Attributes attributes) throws SAXException {
                                if (firsttag == null) {
                                    firsttag = qName;
                                } else if (secondtag == null) {
                                    secondtag = qName;
                                }
                                currentTag = qName;
                                //action
                                if("x".equalsIgnoreCase(currentTag)){
                                    // The action attribute is read from every x element; several x
                                    // elements would concatenate their values, and a missing
                                    // attribute appends the text null, as StringBuffer.append does
                                    // for a null String.
                                    action.append(attributes.getValue("action"));
                                }
                                
                                
                            }

                            @Override
                            public void endElement(String uri,
                                    String localName, String qName)
                                    throws SAXException {

                            }

                            @Override
                            public void characters(char[] ch, int start,
                                    int length) throws SAXException {
                                // This handler never clears currentTag, so character data after
                                // the closing sessionid tag and before the next start tag is
                                // appended too; SAX may also split one text node over several
                                // calls, which the appends join.
                                if("sessionid".equalsIgnoreCase(currentTag)){
                                    String value=new String(ch,start,length);
                                    sessionid.append(value);
                                }
                            }
                        });
                        // The parsed action and session id only go to standard output; nothing is
                        // stored or returned to callers.
                        System.out.println("动作:"+action+" "+sessionid);
                    }
                }
            }
        });
    }

    /**
     * Double-checked locking: the unlocked test avoids synchronising on every call, and the second
     * test inside the lock stops two threads that both saw null from each building an instance and
     * registering a second listener.
     */
    public static IxteroMessageSessionManager getInstance() {
        if (instance == null) {
            synchronized (IxteroMessageSessionManager.class) {
                if (instance == null) {
                    instance = new IxteroMessageSessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取会话信息
     * @param _queueid
     * @return
     */
    private static String genSessionRequest(String _queueid,String _sessionid,String _servicetype) {
        // Each call takes a fresh packet id, and optional elements appear only for non-null,
        // non-empty arguments, so genSessionRequest(null, null, null) yields just the iq with an
        // empty getqueue x element.
        String loginstr = "<iq id=\"" + IxteroGlobals.getDefPacketId()
                + "\" type=\"get\">";
        loginstr = loginstr
                + "<x xmlns=\"jabber:iq:sessionmgr\" action=\"getqueue\">";
        if (_queueid != null && _queueid.length() > 0) {
            loginstr = loginstr + "<queueid>" + _queueid + "</queueid>";
        }
        if (_sessionid!=null && _sessionid.length()>0) {
            loginstr = loginstr + "<sessionid>" + _sessionid + "</sessionid>";
        }
        if (_servicetype != null && _servicetype.length() > 0) {
            // A non-empty service type also adds empty saveuri and saveConvoyUri elements and a
            // conds block whose servicetype lists the given type followed by webchat_robot; for
            // example sales becomes sales,webchat_robot.
            loginstr=loginstr+"<saveuri></saveuri>";
            loginstr=loginstr+"<conds><servicetype>"+_servicetype+",webchat_robot</servicetype>";
            loginstr=loginstr+"</conds>";
            loginstr=loginstr+"<saveConvoyUri></saveConvoyUri>";
        }
        loginstr = loginstr + "</x></iq>";
        return loginstr;
    }

    public static String genSessionQueueRequest(String _userjid,String _sessionid,
            String _servicetype) {
        // Same layout as genSessionRequest, but with action sessionquery and a userjid element in
        // place of queueid; getSessionStatue passes its username argument as that jid.
        String loginstr = "<iq id=\"" + IxteroGlobals.getDefPacketId()
                + "\" type=\"get\">";
        loginstr = loginstr
                + "<x xmlns=\"jabber:iq:sessionmgr\" action=\"sessionquery\">";
        if (_userjid != null && _userjid.length() > 0) {
            loginstr = loginstr + "<userjid>" + _userjid + "</userjid>";
        }
        if(_sessionid!=null && _sessionid.length()>0){
            loginstr = loginstr + "<sessionid>" + _sessionid + "</sessionid>";
        }
        if (_servicetype != null && _servicetype.length() > 0) {
            loginstr=loginstr+"<saveuri></saveuri>";
            loginstr=loginstr+"<conds><servicetype>"+_servicetype+",webchat_robot</servicetype>";
            loginstr=loginstr+"</conds>";
            loginstr=loginstr+"<saveConvoyUri></saveConvoyUri>";
        }
        loginstr = loginstr + "</x></iq>";
        return loginstr;
    }

    public static String genSessionEndRequest(String _sessionid) {
        // Uses type set, unlike the two get requests, and carries only the optional sessionid;
        // with a null or empty id the x element goes out empty.
        String loginstr = "<iq id=\"" + IxteroGlobals.getDefPacketId()
                + "\" type=\"set\">";
        loginstr = loginstr
                + "<x xmlns=\"jabber:iq:sessionmgr\" action=\"sessionend\">";
        if (_sessionid != null && _sessionid.length() > 0) {
            loginstr = loginstr + "<sessionid>" + _sessionid + "</sessionid>";
        }
        loginstr = loginstr + "</x></iq>";
        return loginstr;
    }

    public SessionResult startSessionChat(String _queueid,String _servicetype){
        // No session id is passed, so the request asks only for a queue. When the reply reports
        // people ahead (beforecount above 0), the tip parsed from the reply is replaced by a
        // queue-position text; beforecount 3 gives a tip ending in :3.
        SessionResult sess=_getQueue(_queueid,null,_servicetype);
        if(sess.beforecount>0){
            sess.tip="正在排队:"+sess.beforecount;
        }
        return sess;
    }
    
    public void endSessionChat(String _sessionid){
        // Requires a logged-in client; otherwise it logs and returns without sending anything.
        if (!RXMPPClientManager.getInstance().isLogined()) {
            log.error("用户没有登录");
            return;
        }
        try {
            String packetstr = genSessionEndRequest(_sessionid);
            try {
                // sendPacket does not wait for an answer, so the caller gets no confirmation that
                // the session ended; send failures are only logged.
                RXMPPClientManager.getInstance().sendPacket(packetstr);
            } catch (IxteroClientException e) {
                log.error("",e);
            }
        } catch (Exception e) {
            log.error("",e);
        }
    }
    
    public SessionResult getSessionQueue(String _queueid,String _sessionid, String _servicetype){
        // Unlike startSessionChat, this passes the session id through and leaves the tip exactly
        // as the server sent it.
        return this._getQueue(_queueid,_sessionid, _servicetype);
    }
    
    public SessionResult getSessionStatue(String _username,String _sessionid,String _servicetype) {

        // A result object is always returned, never null. When not logged in only tip is set, and
        // after any exception the fields stay as the new SessionResult left them.
        final SessionResult sessionRes = new SessionResult();
        if (!RXMPPClientManager.getInstance().isLogined()) {
            log.error("用户没有登录");
            sessionRes.tip = "用户没有登录，拒绝请求!";
        } else {
            try {
                String packetstr = genSessionQueueRequest(_username,_sessionid, _servicetype);
                RXMPPPacket resPac = null;
                try {
                    // Blocks for up to IxteroConstants.timeout_sendsynctime waiting for the
                    // matching reply; an IxteroClientException leaves resPac null, which leads to
                    // the empty-result tip below.
                    resPac = RXMPPClientManager.getInstance().sendSyncPacket(
                            packetstr,
                            IxteroConstants.timeout_sendsynctime);
                } catch (IxteroClientException e) {
                    log.error("", e);
                }
                if (resPac != null) {
                    if (resPac.isError()) {
                        // An error reply fills only the tip, with the server's error code;
                        // sessionid, openchatwin and result are not set.
                        sessionRes.tip = "错误结果:" + resPac.getErrorCode();
                    } else {
                        String resstr = resPac.toXmlString();
                        XMLUtils.anyseXmlByStringUseSax(resstr,
                                new DefaultHandler() {
                                    private String firsttag = null;

                                    private String secondtag = null;

                                    private String currentTag = null;

                                    @Override
                                    public void startElement(String uri,
                                            String localName, String qName,
                                            Attributes attributes)
                                            throws SAXException {
                                        if (firsttag == null) {
                                            firsttag = qName;
                                        } else if (secondtag == null) {
                                            secondtag = qName;
                                        }
                                        currentTag = qName;
                                        // Clearing the buffer at each start tag makes text collect
                                        // per element rather than across the whole document.
                                        text.setLength(0);
                                    }

                                    private final StringBuilder text = new StringBuilder();

                                    @Override
                                    public void endElement(String uri,
                                            String localName, String qName)
                                            throws SAXException {
                                        // Clearing currentTag at each end tag keeps whitespace
                                        // between elements from being matched against the previous
                                        // element's name.
                                        currentTag = null;

                                    }

                                    @Override
                                    public void characters(char[] ch,
                                            int start, int length)
                                            throws SAXException {
                                        // Chunks accumulate in text and the field is reassigned
                                        // after every chunk, so when SAX splits one value over
                                        // several calls the last assignment holds the whole value.
                                        // Only sessionid, openchatwin (through nullToInt) and
                                        // result are read.
                                        text.append(ch, start, length);
                                        if ("sessionid"
                                                .equalsIgnoreCase(currentTag)) {
                                            String value = text.toString();
                                            sessionRes.sessionid = value;
                                        }else if ("openchatwin"
                                                .equalsIgnoreCase(currentTag)) {
                                            String value = text.toString();
                                            sessionRes.openchatwin = IxteroGlobals
                                                    .nullToInt(value);
                                        } else if ("result"
                                                .equalsIgnoreCase(currentTag)) {
                                            String value = text.toString();
                                            sessionRes.result = value;
                                        }
                                    }
                                });
                    }

                } else {
                    sessionRes.tip = "返回结果为空!";
                }
            } catch (Exception e) {
                log.error("", e);
            }
        }
        return sessionRes;
    }

    /**
     * 获取排队或者会话信息
     * @param _queueid
     * @param _sessionid
     * @param _servicetype
     * @return
     */
    private SessionResult _getQueue(String _queueid, String _sessionid, String _servicetype) {
        final SessionResult sessionRes = new SessionResult();
        try {
            // The queue id is copied into the result before sending, so callers get it back even
            // when the request fails.
            sessionRes.queueid=_queueid;
            String packetstr = genSessionRequest(_queueid,_sessionid, _servicetype);
            RXMPPPacket resPac = null;
            try {
                // Blocks for up to IxteroConstants.timeout_sendsynctime; an IxteroClientException
                // is logged and leaves resPac null.
                resPac = RXMPPClientManager.getInstance().sendSyncPacket(
                        packetstr,
                        IxteroConstants.timeout_sendsynctime);
            } catch (IxteroClientException e) {
                log.error("", e);
            }
            if (resPac != null) {
                if (resPac.isError()) {
                    // On an error reply only the tip is filled, from the server's error code.
                    sessionRes.tip = "错误结果:" + resPac.getErrorCode();
                } else {
                    String resstr = resPac.toXmlString();
                    // The reply is walked element by element, and only the text inside sessionid,
                    // tip, beforecount, startchat and service is copied into the result.
                    XMLUtils.anyseXmlByStringUseSax(resstr,
                            new DefaultHandler() {
                                private String firsttag = null;

                                private String secondtag = null;

                                private String currentTag = null;

                                @Override
                                public void startElement(String uri,
                                        String localName, String qName,
                                        Attributes attributes)
                                        throws SAXException {
                                    if (firsttag == null) {
                                        firsttag = qName;
                                    } else if (secondtag == null) {
                                        secondtag = qName;
                                    }
                                    currentTag = qName;
                                }

                                @Override
                                public void endElement(String uri,
                                        String localName, String qName)
                                        throws SAXException {
                                    currentTag = null;

                                }

                                @Override
                                public void characters(char[] ch,
                                        int start, int length)
                                        throws SAXException {
                                    // Each field takes the text chunk of the characters call.
                                    // beforecount and startchat go through nullToInt, and service
                                    // keeps only what getUsernameFromJID extracts from the JID.
                                    if ("sessionid"
                                            .equalsIgnoreCase(currentTag)) {
                                        String value = new String(ch,
                                                start, length);
                                        sessionRes.sessionid = value;
                                    }else if("tip".equalsIgnoreCase(currentTag)){
                                        String value = new String(ch,
                                                start, length);
                                        sessionRes.tip = value;
                                    }else if("beforecount".equalsIgnoreCase(currentTag)){
                                        String value = new String(ch,
                                                start, length);
                                        sessionRes.beforecount = IxteroGlobals.nullToInt(value);
                                    }else if("startchat".equalsIgnoreCase(currentTag)){
                                        String value = new String(ch,
                                                start, length);
                                        sessionRes.startchat = IxteroGlobals.nullToInt(value);
                                    }else if ("service"
                                            .equalsIgnoreCase(currentTag)) {
                                        String value = new String(ch,
                                                start, length);
                                        sessionRes.service = IxteroGlobals.getUsernameFromJID(value);
                                    }
                                }
                            });
                    
                    if(sessionRes.service!=null && sessionRes.service.length()>0){
                        // A named service agent in the reply means the chat can start, so
                        // startchat becomes 1 even if the reply gave another value or none.
                        sessionRes.startchat=1;
                    }
                }

            } else {
                // A null reply, from a timeout or a failed send, is reported through tip.
                sessionRes.tip = "返回结果为空!";
            }
        
        } catch (Exception e) {
            // Any other exception, parse failures included, is logged, and the partly filled
            // result is still returned.
            log.error("", e);
        }
        return sessionRes;
    }
}

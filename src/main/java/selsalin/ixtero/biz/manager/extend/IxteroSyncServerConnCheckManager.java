/*
 * Keeps a heartbeat on the server connection. startServerCheck launches a background thread that,
 * every ten seconds while the client is logged in, sends a time-sync request and waits for its
 * reply. A missing or error reply logs the client out, and a good reply is parsed only to log the
 * server time taken from the t attribute of its x element. The static isstart flag makes later
 * calls, from any instance, return without starting another thread.
 */
package selsalin.ixtero.biz.manager.extend;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.exception.IxteroClientException;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.base.RXMPPProtocolUtils;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.utils.IxteroConstants;
import selsalin.ixtero.utils.IxteroGlobals;

public class IxteroSyncServerConnCheckManager {

    private static Logger log = Logger.getLogger(IxteroSyncServerConnCheckManager.class);

    /**
     * Static, so it is shared by all instances. It is set before the thread starts and never
     * reset.
     */
    private static boolean isstart = false;
    
    public void startServerCheck(){
        if(isstart){
            return;
        }
        isstart=true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop has no exit, so the thread runs for as long as the process does.
                // Sleeping first places the first probe ten seconds after start.
                while(true){
                    try{
                        // An interrupted sleep is printed and the probe then runs early.
                        Thread.sleep(10000);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    // While logged out the thread only sleeps and checks the login state again.
                    if(!RXMPPClientManager.getInstance().isLogined())
                        continue;
                    try {
                        final String packetid = IxteroGlobals.getDefPacketId();
                        final String packetstr = RXMPPProtocolUtils.getSyncTimeProtocol(packetid);
                        RXMPPPacket resPac=null;
                        try {
                            // Blocks for up to IxteroConstants.timeout_sendsynctime; an
                            // IxteroClientException is logged and leaves resPac null.
                            resPac=RXMPPClientManager.getInstance().sendSyncPacket(packetstr, IxteroConstants.timeout_sendsynctime);
                        } catch (IxteroClientException e) {
                            log.error("",e);
                        }
                        // A timeout (null) and an error reply both count as a lost connection;
                        // after logOut the login check above skips further probes until a new
                        // login.
                        if(resPac==null || resPac.isError()){
                            RXMPPClientManager.getInstance().logOut();
                            continue;
                        }

                        XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler() {

                            private String currenttag = null;

                            @Override
                            public void startElement(String uri, String localName,
                                    String qName, Attributes attributes) throws SAXException {
                                currenttag = qName;
                                
                                // Matching either qName or localName finds the x element whether
                                // or not the parser reports namespace-qualified names; only a
                                // positive server time is logged.
                                if("x".equalsIgnoreCase(qName) || "x".equalsIgnoreCase(localName)){
                                    String servertime=attributes.getValue("t");
                                    if(IxteroGlobals.nullToLong(servertime)>0){
                                        log.info("获取到时间:"+servertime);
                                        log.info("间隔时间:"+IxteroConstants.ucsynctime_septime);
                                    }
                                }
                            }

                            @Override
                            public void endElement(String uri, String localName,
                                    String qName) throws SAXException {

                            }

                            @Override
                            public void characters(char[] ch, int start, int length)
                                    throws SAXException {
                            }
                        });

                    } catch (Exception e) {
                        log.error("", e);
                    }
                }
            }
        }).start();
        
    }

}

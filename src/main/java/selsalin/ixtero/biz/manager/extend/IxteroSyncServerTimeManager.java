/*
 * Asks the server for its time on a background thread and stores the offset between local and
 * server clocks in static IxteroConstants fields. It runs only while the client is logged in.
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

/**
*同步 服务器时间
*/
public class IxteroSyncServerTimeManager {
	
	private static Logger log = Logger.getLogger(IxteroSyncServerTimeManager.class);
	
	/**
	 * 同步
	 */
	public void syncServerTime() {
		// Runs on its own thread so the caller does not wait up to the sync timeout; the result
		// shows only in the IxteroConstants fields.
		new Thread(new Runnable() {
			public void run() {
				
		    	// When not logged in, nothing is sent and the stored time fields keep their old
		    	// values.
		    	if(!RXMPPClientManager.getInstance().isLogined()){
			    	return;
		    	}
				try {
					String packetid=IxteroGlobals.getDefPacketId();
					String packetstr=RXMPPProtocolUtils.getSyncTimeProtocol(packetid);
					RXMPPPacket resPac = null;
		    		try {
		    			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr, IxteroConstants.timeout_sendsynctime);
		    		} catch (IxteroClientException e) {
		    			log.error("", e);
		    		}
		    		
					//解析服务器时间
					XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler() {
			        	private String currenttag=null;
			        	
			        	public void startElement(String uri, String localName, String qName,
			                    Attributes attributes) throws SAXException {
					    	currenttag=qName;
			        		
					        if("x".equalsIgnoreCase(qName) || "x".equalsIgnoreCase(localName)){
						    	String servertime = attributes.getValue("t");
						    	long servertimeL = IxteroGlobals.nullToLong(servertime);
						    	// A value that converts to 0 or less is ignored, so the earlier
						    	// offset stays in place.
						    	if(servertimeL>0){
						    		log.info("获取到时间:"+servertime);
						    		// The local time is taken only after a valid reply, so that it
						    		// is as close as possible to the moment the server time was
						    		// read.
						    		IxteroConstants.ucsynctime_update = System.currentTimeMillis();
						    		IxteroConstants.ucsynctime_updateserver = servertimeL;
						    		
						    		// The offset is local minus server; e.g. local 1000 and server
						    		// 400 give 600, so server time is local time minus this value.
						    		IxteroConstants.ucsynctime_septime=IxteroConstants.ucsynctime_update-IxteroConstants.ucsynctime_updateserver;
						    		log.info("间隔时间:"+IxteroConstants.ucsynctime_septime);
						    	}
						    }
			        	}
			        	
			            public void endElement(String uri, String localName,
			                    String qName) throws SAXException {
			            	
				        }
			            
			            public void characters(char ch[],int start,int length)throws SAXException{
			            	
			            }
         	
			        });
					
				} catch (Exception e) {
					log.error("", e);
				}
			}
		}).start();
	}
}

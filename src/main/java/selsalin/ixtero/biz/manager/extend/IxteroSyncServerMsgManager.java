/*
 * Builds the XML query packets for message sync and sends them through the shared
 * RXMPPClientManager, waiting for the reply up to IxteroConstants.timeout_sendsynctime.
 * syncServerMsg only reports whether a non-error reply came back. getMessageRoam parses the reply
 * with SAX and collects the text of each msg element. getMessageRoamMsgObj turns those strings
 * into XmppMessage objects. Every failure is logged instead of thrown, so callers get false or an
 * empty list.
 */
package selsalin.ixtero.biz.manager.extend;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.packet.XmppMessage;
import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.exception.IxteroClientException;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.utils.IxteroConstants;
import selsalin.ixtero.utils.IxteroGlobals;

/**
*同步消息管理
*/
public class IxteroSyncServerMsgManager {
	
	private static Logger log = Logger.getLogger(IxteroSyncServerMsgManager.class);
	
	/**
	 * The bt element is added only for a positive time; e.g. id "p1" and time 0 give <iq id="p1"
	 * type="get"><x xmlns="jabber:iq:msgsync"></x></iq>.
	 */
	public static String getSyncMsgProtocol(String _pacid,long _begintime){
		String loginstr = "<iq id=\"" + _pacid + "\" type=\"get\"><x xmlns=\"jabber:iq:msgsync\">";
		if(_begintime>0){
			loginstr += "<bt>"+_begintime + "</bt>";
		}
		loginstr += "</x></iq>";
		return loginstr;
	}
	
	/**
	 * Each optional element is added only when its argument is set, while st with value getroam is
	 * always written before the closing tags.
	 */
	public static String getSyncMsgProtocolRoam(String _pacid,long _endtime,String _receiver,String _confid,int _limit){
		String loginstr = "<iq id=\"" + _pacid + "\" type=\"set\"><x xmlns=\"jabber:iq:msgsync\">";
		if(_endtime>0){
			loginstr+= "<et>"+_endtime+"</et>";
		}
		if(_receiver!=null){
			loginstr+= "<r>"+_receiver+"</r>";
		}
		if(_confid!=null){
			loginstr+= "<ci>"+_confid+"</ci>";
		}
		// A limit of 0 is still sent as <l>0</l>; only a negative limit leaves the element out.
		if(_limit>=0){
			loginstr+= "<l>"+_limit+"</l>";
		}
		loginstr +="<st>getroam</st>";
		loginstr += "</x></iq>";
		return loginstr;
	}
	
	/**
	 * 同步消息
	 */
	public boolean syncServerMsg(long _begintime){
		boolean result=false;
		
    	try{
    		String packetid = IxteroGlobals.getDefPacketId();
    		String packetstr = getSyncMsgProtocol(packetid,_begintime);

    		RXMPPPacket resPac = null;
    		try {
    			// A client exception is logged and leaves resPac null, which then takes the else
    			// branch below.
    			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr, IxteroConstants.timeout_sendsynctime);
    		} catch (IxteroClientException e) {
    			log.error("", e);
    		}
    		// Success means only that a non-error reply arrived; its content is not read.
    		if (resPac != null && !resPac.isError()) {
    			result=true;
    		}else{
    			log.error("无法处理message同步");
    		}
		}catch (Exception e) {
			log.error("", e);
		}
    	
    	return result;
	}
	
	public List<String> getMessageRoam(long _endtime,int _limit,String _receiver,String _confid){
		final List<String> resList=new ArrayList<String>();
		
    	try{
    		String packetid = IxteroGlobals.getDefPacketId();
    		String packetstr = getSyncMsgProtocolRoam(packetid,_endtime,_receiver,_confid,_limit);

    		RXMPPPacket resPac = null;
    		try {
    			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr, IxteroConstants.timeout_sendsynctime);
    		} catch (IxteroClientException e) {
    			log.error("", e);
    		}
    		if (resPac != null && !resPac.isError()) {
    			String packetfullstr=resPac.toXmlString();
    			
    			// Parses the whole reply text, appending one list entry each time a msg element
    			// closes.
    			XMLUtils.anyseXmlByStringUseSax(packetfullstr, new DefaultHandler() {
	    			private String currenttag=null;
	    			private String msg="";
	    			
	    		    public void startElement(String uri, String localName, String qName,
	    		            Attributes attributes) throws SAXException {
	    		    	// Remembers the last opened tag so characters only collects text while
	    		    	// inside msg.
	    		    	currenttag=qName;
	    		    }
	    		    
	    	        public void endElement(String uri, String localName,
	    	                String qName) throws SAXException {
	    	        	if("msg".equalsIgnoreCase(localName) || "msg".equalsIgnoreCase(qName)){
	    	        		// Stores the finished text and resets the buffer; e.g.
	    	        		// <msg>a</msg><msg>b</msg> yields ["a","b"].
	    	        		resList.add(msg);
	    	        		msg="";
	    	        	}
	    	        }
	    	        
	    	        public void characters(char ch[],int start,int length)throws SAXException{
	    	            if("msg".equalsIgnoreCase(currenttag)){
	    	            	String bodyValue = new String(ch, start, length);
	    	            	// Text is appended rather than assigned because SAX may deliver one
	    	            	// element's text in several chunks.
	    	            	msg += bodyValue;
	    	            }
	    	        }
	
	        	});
    		}else{
    			log.error("无法处理message同步");
    		}
		}catch (Exception e) {
			log.error("", e);
		}
    	
    	// On any failure the list comes back empty, never null.
    	return resList;
	}
	
	public List<XmppMessage> getMessageRoamMsgObj(long _endtime,int _limit,String _receiver,String _confid){
		final List<XmppMessage> resList=new ArrayList<XmppMessage>();
		
		List<String> res=getMessageRoam(_endtime,_limit,_receiver,_confid);
		
		if(res==null || res.size()<=0){
			return resList;
		}
		
		for(String xmlmsg : res){
			try{
				// Each string is parsed on its own, so one that fails is logged and skipped while
				// the rest are kept.
				resList.add(new XmppMessage(xmlmsg));
			}catch (Exception e) {
				log.error("", e);
			}
		}
    	
    	return resList;
	}
}

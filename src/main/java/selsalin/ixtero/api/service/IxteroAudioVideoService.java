/*
 * Sends outgoing audio/video requests through a P2P manager and, once registerAudioVideoListener
 * has run, turns incoming IQ packets into events. Packets in the jabber:iq:video namespace are
 * parsed with SAX into one AudioVideo object. That object goes to the AudioVideoEvent receivers
 * when the iq element closes. Packets in the jabber:iq:webrtc namespace have their json text
 * collected, and the packet's action decides whether it goes to WebRtcEvent receivers or to the
 * UcSTARRTCController singleton. Both dispatch methods read the receiver lists that IxteRoClient
 * keeps per event class and call each receiver by reflection.
 */
package selsalin.ixtero.api.service;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.ralbenor.ixtero.webrtc.UcSTARRTCController;

import selsalin.ixtero.api.IxteRoClient;
import selsalin.ixtero.api.event.AudioVideoEvent;
import selsalin.ixtero.api.event.EventReceiver;
import selsalin.ixtero.api.event.WebRtcEvent;
import selsalin.ixtero.api.model.AudioVideo;
import selsalin.ixtero.base.extend.packet.XmppIQ;
import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.manager.extend.IxteroExtendP2PManager;
import selsalin.ixtero.tools.xmpp.socket.IRXMPPMessageListener;
import selsalin.ixtero.tools.xmpp.socket.RXMPPGlobalMessageListenerManager;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.tools.xmpp.socket.RXMPPSocketClient;

public class IxteroAudioVideoService {

	private IxteroExtendP2PManager p2pManager = new IxteroExtendP2PManager();
	public void sendVideoRequest(String _fromjid,String _tojid,String _type,String _video,String _rtcresource){
		// The five caller values are passed through, and each of the six remaining parameters
		// receives an empty string.
		p2pManager.sendVideoRequest(_fromjid, _tojid, _type, _video, _rtcresource, "", "", "", "", "", "");
	}
	
	/**
	 * Static and independent of any service instance; incoming audio/video packets are only turned
	 * into events after this has been called.
	 */
	public static void registerAudioVideoListener(){
		// 对方的音视频请求交给 WebRTC 通话控制（记下对方的平台）
		IxteRoClient.registerEventReceiver(UcSTARRTCController.getInstance());
		RXMPPGlobalMessageListenerManager.getInstance().addMessageListener(new IRXMPPMessageListener() {
			
			@Override
			public void messageReceived(RXMPPSocketClient _psc, final RXMPPPacket _msg) {
				// Only iq packets are handled, with the name and namespace compared
				// case-insensitively; any other packet is ignored by this listener.
				if("iq".equalsIgnoreCase(_msg.getPacketname())) {
					if("jabber:iq:video".equalsIgnoreCase(_msg.getXmlns())) {
						// A fresh AudioVideo per packet keeps fields from separate packets from
						// mixing, and the sender comes from the packet header, not from the XML
						// body.
						final AudioVideo audioVideo = new AudioVideo();
						audioVideo.setFrom( _msg.getFrom() );
						XMLUtils.anyseXmlByStringUseSax(_msg.toXmlString(),new DefaultHandler(){
							private String currentTag = null;
							private boolean iserror = false;
							public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
								currentTag = qName;
								if(currentTag=="error") {
									iserror = true;
								}
							}
							@Override
							public void endElement(String uri, String localName, String qName) throws SAXException {
								// Clearing the tag stops whitespace between elements from being
								// appended to the field of the element that just closed.
								currentTag = null;
								if("iq".equalsIgnoreCase(qName)) {
									// An iq that carried no type element is dropped without
									// notifying anyone.
									if(audioVideo.getType()!=null) {
										notifyAudioVideo(audioVideo);
									}
								}
							}

							@Override
							public void characters(char[] ch, int start, int length) throws SAXException {
								// Text is appended to the field named by the open tag, because SAX
								// may deliver one value in several calls.
								if("type".equalsIgnoreCase(currentTag)) {
									String thevalue = new String(ch, start , length);
									// If the type text arrives as "ab" and then "c", the first
									// call stores "ab" and the second finds it non-null and stores
									// "abc".
									audioVideo.setType(audioVideo.getType()==null ? thevalue : audioVideo.getType() + thevalue);
								}
								else if("video".equalsIgnoreCase(currentTag)) {
									// Only text equal to "true", ignoring case, sets the flag; any
									// other text leaves the object's video value as it was.
									if(new String(ch, start , length).equalsIgnoreCase("true")){
										audioVideo.setVideo(true);
									}
								}
								else if("sipserver".equalsIgnoreCase(currentTag)){
									String thevalue = new String(ch, start , length);
									audioVideo.setSipserver(audioVideo.getSipserver()==null ? thevalue : audioVideo.getSipserver() + thevalue);
								}
								else if("extension".equalsIgnoreCase(currentTag)){
									String thevalue = new String(ch, start , length);
									audioVideo.setExtension(audioVideo.getExtension()==null ? thevalue : audioVideo.getExtension() + thevalue);
								}
								else if("passwd".equalsIgnoreCase(currentTag)){
									String thevalue = new String(ch, start , length);
									audioVideo.setPasswd(audioVideo.getPasswd()==null ? thevalue : audioVideo.getPasswd() + thevalue);
								}
								else if("wsserver".equalsIgnoreCase(currentTag)){
									String thevalue = new String(ch, start , length);
									audioVideo.setWsserver(audioVideo.getWsserver()==null ? thevalue : audioVideo.getWsserver() + thevalue);
								}
								else if("iceserver".equalsIgnoreCase(currentTag)){
									String thevalue = new String(ch, start , length);
									audioVideo.setIceserver(audioVideo.getIceserver()==null ? thevalue : audioVideo.getIceserver() + thevalue);
								}
								else if("phonenumber".equalsIgnoreCase(currentTag)){
									String thevalue = new String(ch, start , length);
									audioVideo.setPhonenumber(audioVideo.getPhonenumber()==null ? thevalue : audioVideo.getPhonenumber() + thevalue);
								}
								else if("rtcresource".equalsIgnoreCase(currentTag)){
									String thevalue = new String(ch, start , length);
									audioVideo.setRtcresource(audioVideo.getRtcresource()==null ? thevalue : audioVideo.getRtcresource() + thevalue);
								}
								else if("peername".equalsIgnoreCase(currentTag)){
									String thevalue = new String(ch, start , length);
									audioVideo.setPeername(audioVideo.getPeername()==null ? thevalue : audioVideo.getPeername() + thevalue);
								}
							}
							
						});	
					}
					else if("jabber:iq:webrtc".equalsIgnoreCase(_msg.getXmlns())) {
						// The cast throws ClassCastException unless a webrtc packet arrives as an
						// XmppIQ.
						XmppIQ xmIq = (XmppIQ) _msg;
						final String action = xmIq.getAction();
						XMLUtils.anyseXmlByStringUseSax(_msg.toXmlString(),new DefaultHandler(){
							private String currentTag = null;
							// Starts empty, so a packet with no json element still dispatches an
							// empty string.
							String json = "";
							public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
								currentTag = qName;
							}
							@Override
							public void endElement(String uri, String localName, String qName) throws SAXException {
								// Dispatch waits for the closing x element, by which point all
								// json text inside it has been gathered.
								if("x".equalsIgnoreCase(qName)) {
									// "NotifyReady" goes to the event receivers, every other action is a signal for the RTC controller
									if(action.equalsIgnoreCase("NotifyReady")){
										ontifyWebRtc(json);
									}
									else{
										UcSTARRTCController.getInstance().onReceiveSignal(json);
									}
								}
							}

							@Override
							public void characters(char[] ch, int start, int length) throws SAXException {
								if("json".equalsIgnoreCase(currentTag)) {
									json += new String(ch, start , length);
								}
							}
							
						});	
					}
					
				}
			}
		});
	}
	
	

	static void ontifyWebRtc(String json) {
		// The map is keyed by event class; with no receivers registered for WebRtcEvent the lookup
		// gives null and the json is discarded.
		CopyOnWriteArrayList<EventReceiver> eventReceivers = IxteRoClient.eventReceiversMap.get(WebRtcEvent.class);
		if(eventReceivers!=null){
			// Iterating a CopyOnWriteArrayList walks a snapshot, so receivers added or removed
			// during delivery do not cause a ConcurrentModificationException.
			for(EventReceiver receiver:eventReceivers){
				if(receiver.getMethod() != null){
					WebRtcEvent event = new WebRtcEvent(json);
					try {
						// Reflection errors, including exceptions thrown inside the receiver and
						// wrapped in InvocationTargetException, are printed and the loop moves on
						// to the next receiver.
						receiver.getMethod().invoke(receiver.getReceiver(),event);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	static void notifyAudioVideo(AudioVideo audioVideo) {
		// Same delivery pattern as ontifyWebRtc; every receiver gets its own AudioVideoEvent, all
		// built from the same AudioVideo instance.
		CopyOnWriteArrayList<EventReceiver> eventReceivers = IxteRoClient.eventReceiversMap.get(AudioVideoEvent.class);
		if(eventReceivers!=null){
			for(EventReceiver receiver:eventReceivers){
				if(receiver.getMethod() != null){
					AudioVideoEvent event = new AudioVideoEvent(audioVideo);
					try {
						receiver.getMethod().invoke(receiver.getReceiver(),event);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	

}

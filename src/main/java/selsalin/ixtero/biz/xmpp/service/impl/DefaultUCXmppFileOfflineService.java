/*
 * Asks the server, with synchronous XMPP requests, for the HTTP addresses used to upload or
 * download a file for offline transfer, and returns the text of the httpupload or httpdownload
 * element. The request carries the logged-in user's JID from RXMPPClientManager together with the
 * stream id and file name. The upload query also stores the jid of the reply's serveruser element
 * in this instance, and getSystemOfflineReceiver returns it. That value is null until an upload
 * reply containing serveruser has been parsed, and it is replaced by each later upload reply that
 * has one.
 */
package selsalin.ixtero.biz.xmpp.service.impl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.exception.IxteroClientException;
import selsalin.ixtero.biz.xmpp.service.IUCXmppFileOfflineService;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.utils.IxteroGlobals;

public class DefaultUCXmppFileOfflineService implements IUCXmppFileOfflineService{
	

	private static Logger log = Logger.getLogger(DefaultUCXmppFileOfflineService.class);
	/**
	 * Written only by getFileHttpUploadUrl; the download query leaves it unchanged.
	 */
	private String systemReceiver;

	  /**
	    * 获取文件离线发送地址
	    * @param streamid 文件传输id
	    * @param _filename 待发送的文件名
	    * @return httpupload元素中的上传地址
	  */
	public String getFileHttpUploadUrl(String streamid,String _filename) 
	{
		String packetid=IxteroGlobals.getDefPacketId();
		String userjid = RXMPPClientManager.getInstance().getUserLoginJid();
		String packetstr = DefaultUCXmppProtocolUtils.generateHttpUploadGet(packetid, userjid,streamid, _filename);
		RXMPPPacket resPac=null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket( packetstr);
		} catch (IxteroClientException e) {
			
			log.error("", e);
			// A send failure returns null, while a reply without httpupload text returns an empty
			// string.
			return null;
		}
		log.debug("\u6536\u8fd4\u56de\u7ed3\u679c:"+resPac);
		final StringBuffer httpupload = new StringBuffer();
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler(){
			private String currenttag=null;
			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				currenttag=qName;
				if("serveruser".equalsIgnoreCase(currenttag)){
					DefaultUCXmppFileOfflineService.this.systemReceiver = attributes.getValue("jid");
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName)throws SAXException {
				// Clearing the tag on every end tag keeps whitespace that follows a closing tag
				// from being appended to the address.
				currenttag=null;
			}

			@Override
			public void characters(char[] ch, int start, int length)throws SAXException 
			{
				// The parser may split text into several characters calls, so the chunks are
				// appended into the buffer to rebuild the full address.
				if("httpupload".equalsIgnoreCase(currenttag)){
					httpupload.append(new String(ch,start,length));;
				}
			}
			
		});
		
		return httpupload.toString();
		
	}
	  /**
	    * 获取文件离线下载地址
	    * @param streamid 文件传输id
	    * @param _filename 待下载的文件名
	    * @return httpdownload元素中的下载地址
	  */
	public String getFileHttpDownloadUrl(String streamid,String _filename) {
		final String userjid = RXMPPClientManager.getInstance().getUserLoginJid();
		String packetid=IxteroGlobals.getDefPacketId();
		String packetstr = DefaultUCXmppProtocolUtils.generateHttpDownloadGet(packetid, userjid,streamid, _filename);
		RXMPPPacket resPac=null;

		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket( packetstr);
		} catch (IxteroClientException e) {
			
			log.error("", e);
			return null;
		}
		log.debug("\u6536\u8fd4\u56de\u7ed3\u679c:"+resPac);
		final StringBuffer httpdownload = new StringBuffer();
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler(){
			private String currenttag=null;
			@Override
			public void startElement(String uri, String localName,
					String qName, Attributes attributes) throws SAXException {
				currenttag=qName;
			}

			@Override
			public void endElement(String uri, String localName, String qName)throws SAXException {
				currenttag=null;
			}

			@Override
			public void characters(char[] ch, int start, int length)throws SAXException 
			{
				if("httpdownload".equalsIgnoreCase(currenttag)){
					// Same chunk-joining as the upload query. No serveruser handling is done here.
					httpdownload.append(new String(ch,start,length));
				}
			}
			
		});
		
		return httpdownload.toString();
	}

	public String getSystemOfflineReceiver() 
	{
		return this.systemReceiver;
	
	}
	
}

/*
 * Reads and updates the user's vCard photo. Reading asks the vCard service obtained from
 * UCXmppServiceFactory. Writing builds an iq set packet whose vCard holds a PHOTO element, then
 * sends it synchronously through RXMPPClientManager. setVcardImage hex-encodes raw bytes first,
 * while setVcardImageNew sends the given string unchanged. Both report success whenever any reply
 * packet comes back, without inspecting it.
 */
package selsalin.ixtero.biz.manager;

import selsalin.ixtero.biz.exception.IxteroClientException;
import selsalin.ixtero.biz.xmpp.service.UCXmppServiceFactory;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * 管理VC
 */
public class IxteroVcardManager {
	private static volatile IxteroVcardManager instance = null;
	private static Logger log = Logger.getLogger(IxteroVcardManager.class);
	private UCXmppServiceFactory xmppServiceFactory = UCXmppServiceFactory.getInstance();
	private IxteroVcardManager(){
		_init();
	}
	private void _init(){
		
	}
	/**
	 * Double-checked locking: because instance is volatile, threads that skip the lock still see a
	 * fully constructed object.
	 */
	public static IxteroVcardManager getInstance(){
		if(instance==null){
			synchronized (IxteroVcardManager.class) {
				if(instance==null){
					instance = new IxteroVcardManager();
				}
			}
		}
		return instance;
	}
	/**
	 * 
	 * @param _username
	 * @return
	 */
	public String getVcardImage(String _username){
		return xmppServiceFactory.getVcardService().getVcardCreateImage(_username);
	}
	/**
	 * <iq id=PAC_ID type="set">
	 * 		<vCard xmlns="vcard-temp">
	 * 			<PHOTO> 
	 * 				<TYPE>image/jpeg</TYPE> 
	 * 				<BINVAL>   图片字符 </BINVAL>  
	 * 			</PHOTO>
	 * 		</vCard>
	 * </iq>
	 * @param _username
	 * @param src
	 * @return
	 */
	public boolean setVcardImage(String _username,byte[] src){
		boolean result = false;
		// Returns false without sending only when both arguments are null; with a non-null
		// username and a null src, bytesToHexString yields null and the packet carries an empty
		// vCard with no PHOTO.
		if(_username==null && src==null){
			return result;
		}
		String packetid = IxteroGlobals.getDefPacketId();
		String imgstr = bytesToHexString(src);
		String packetstr = generateSetVcard(packetid, imgstr);
		try {
			// Waits for a reply with a timeout of 15000L; a non-null reply of any kind counts as
			// success, and a client exception is logged and leaves the result false.
			RXMPPPacket resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr, 15000L);
			if(resPac!=null){
				result = true;
			}
		} catch (IxteroClientException e) {
			log.error("",e);
		}
		return result;
	}
	
	/**
	 * Puts src into BINVAL as given, so the caller must supply the image already encoded; it sends
	 * whenever either argument is non-null.
	 */
	public boolean setVcardImageNew(String _username,String src){
		boolean result = false;
		if(_username!=null || src!=null){
			String packetid = IxteroGlobals.getDefPacketId();
			String packetstr = generateSetVcard(packetid, src);
			try {
				RXMPPPacket resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr, 15000L);
				if(resPac!=null){
					result = true;
				}
			} catch (IxteroClientException e) {
				log.error("",e);
			}
		}
		
		return result;
	}
	/**
	 * 拼装SET消息
	 * <iq id=PAC_ID type="set">
	 * 		<vCard xmlns="vcard-temp">
	 * 			<PHOTO> 
	 * 				<TYPE>image/jpeg</TYPE> 
	 * 				<BINVAL>   图片字符 </BINVAL>  
	 * 			</PHOTO>
	 * 		</vCard>
	 * </iq>
	 * @param _pacid
	 * @param _imghex
	 * @return
	 */
	public static String generateSetVcard(String _pacid,String _imghex){
		// Concatenates the packet by hand: _pacid is inserted as given and must already be valid
		// attribute text, while the image text is escaped. A null _imghex omits PHOTO and leaves
		// an empty vCard element.
		String xmppstr = "<iq id=\""+_pacid+"\" "+" type=\"set\">";
		xmppstr +="<vCard xmlns=\"vcard-temp\"";
		xmppstr +=">";
		if(_imghex!=null){
			xmppstr +="<PHOTO>";
			xmppstr +="<TYPE>image/jpeg</TYPE>";
			xmppstr +="<BINVAL>";
			xmppstr +=escapeXml(_imghex);
			xmppstr +="</BINVAL>";
			xmppstr +="</PHOTO>";
		}
		
		xmppstr +="</vCard>";
		xmppstr +="</iq>";
		return xmppstr;
	}
	/**
	 * Replaces the five XML special characters with entities; _str must not be null, which
	 * generateSetVcard ensures by checking first.
	 */
	private static String escapeXml(String _str){
		StringBuilder sb = new StringBuilder(_str.length());
		for(int i=0;i<_str.length();i++){
			char c = _str.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * Encodes each byte as two lowercase hex digits, masking with 0xFF so negative bytes map to 80
	 * to ff; for example {0x0A, (byte)0xFF} gives "0aff". Null or empty input returns null.
	 */
	public static String bytesToHexString(byte[] src){     
	    StringBuilder stringBuilder = new StringBuilder("");     
	    if (src == null || src.length <= 0) {     
	        return null;     
	    }     
	    for (int i = 0; i < src.length; i++) {     
	        int v = src[i] & 0xFF;     
	        String hv = Integer.toHexString(v);     
	        // toHexString gives one digit for values below 16, so a zero is prepended: 10 becomes
	        // "a" and then "0a".
	        if (hv.length() < 2) {     
	            stringBuilder.append(0);     
	        }     
	        stringBuilder.append(hv);     
	    }     
	    return stringBuilder.toString();     
	}    
	
}

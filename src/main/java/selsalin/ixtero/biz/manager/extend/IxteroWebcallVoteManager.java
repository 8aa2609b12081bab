/*
 * Sends a session rating to the server as a fire-and-forget XML packet, using a lazily created
 * singleton. The rating values are XML-escaped before they go into the packet, and nothing is sent
 * unless the client is logged in.
 */
package selsalin.ixtero.biz.manager.extend;

import selsalin.ixtero.biz.exception.IxteroClientException;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.utils.IxteroGlobals;

/**
*会话评价
*/
public class IxteroWebcallVoteManager {

	private static Logger log = Logger.getLogger(IxteroWebcallVoteManager.class);
	
	/**
	 * Volatile so that the double-checked lazy creation in getInstance publishes a fully built
	 * instance to other threads.
	 */
	private volatile static IxteroWebcallVoteManager instance=null;
	
	public static IxteroWebcallVoteManager getInstance(){
		if(instance==null){
			// The lock is taken only while no instance exists yet; the second null check stops two
			// threads from both creating one.
			synchronized (IxteroWebcallVoteManager.class) {
				if(instance==null){
					instance=new IxteroWebcallVoteManager();
				}
			}
		}
		return instance;
	}
	
	private IxteroWebcallVoteManager(){
		_init();
	}
	
	private void _init(){
		
	}
	
	/*
	* 转义XML特殊字符, null 仍写作 "null"
	*/
	private static String escapeXml(String value){
		if(value==null){
			// A null argument is written as the literal text null, not as an empty value.
			return "null";
		}
		// The ampersand is replaced first so entities added by the later replacements are not
		// escaped again; e.g. a<b becomes a&lt;b.
		return value.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;").replace("'","&apos;");
	}
	
	/*
	* 生成评价报文
	*/
    private static String genVote(String suggestion,String point,String cibext1,String sessionid){
    	// The packet wraps sessionid and an empty vote element carrying suggestion, point and
    	// cibext1 as attributes.
    	String loginstr = "<iq id=\"" + IxteroGlobals.getDefPacketId() + "\" type=\"set\">";
    	loginstr+="<x xmlns=\"jabber:iq:vote\">";
    	loginstr+="<sessionid>"+escapeXml(sessionid)+"</sessionid>";
    	loginstr+="<vote";
		loginstr+=" suggestion=\""+escapeXml(suggestion)+"\"";
		loginstr+=" point=\""+escapeXml(point)+"\"";
		loginstr+=" cibext1=\""+escapeXml(cibext1)+"\"";
		loginstr+=">";
    	
		loginstr+="</vote>";
		loginstr+="</x>";
		loginstr += "</iq>";
	    return loginstr;
    }

    /**
     * 发送会话评价
     */
    public void vote(String suggestion,String point,String cibext1,String sessionid){
    	// Without a login the rating is dropped and an error is logged.
    	if(!RXMPPClientManager.getInstance().isLogined()){
    		log.error("用户没有登录");
    		return;
    	}
    	
    	try {
    		String packetstr=genVote(suggestion,point,cibext1,sessionid);
			try {
				// sendPacket does not wait for a reply, so the caller gets no confirmation; send
				// errors are only logged.
				RXMPPClientManager.getInstance().sendPacket(packetstr);
			} catch (IxteroClientException e) {
				log.error("", e);
			}
		} catch (Exception e) {
			log.error("", e);
		}
    }
}

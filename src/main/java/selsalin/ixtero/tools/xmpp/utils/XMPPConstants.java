package selsalin.ixtero.tools.xmpp.utils;

/**
 * 通用常量值
 *
 */
public class XMPPConstants
{
	/** 绑定组 */
	public static final String NAMESPACE_BINDGROUP = "jabber:iq:bindgroup";

	/** 消息撤销 */
	public static final String NAMESPACE_CHEXIAO = "jabber:iq:withdrowmsg";

	/** 视频 */
	public static final String NAMESPACE_VIDEO = "jabber:iq:video";
	
	/** webRTC */
	public static final String NAMESPACE_WEBRTC = "jabber:iq:webrtc";	
}

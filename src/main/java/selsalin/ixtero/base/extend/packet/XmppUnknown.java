/*
 * Keeps an unrecognised packet's XML as given, under the tag name "unknown".
 */
package selsalin.ixtero.base.extend.packet;

public class XmppUnknown extends ARXMPPPacket {

	public final static  String TAG = "unknown";
	
	/**构造方法.
	 * @param _xml
	 */
	public XmppUnknown(String _xml) {
		super(_xml);
	}

}

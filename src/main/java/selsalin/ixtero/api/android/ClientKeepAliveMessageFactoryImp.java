package selsalin.ixtero.api.android;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;

import selsalin.ixtero.api.service.IxteroLoginService;
import selsalin.ixtero.tools.xmpp.base.RXMPPProtocolUtils;
import selsalin.ixtero.utils.IxteroConstants;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * MINA心跳: 读空闲时发送 m01 时间同步包(id 以 ping_ 开头), 服务器单独返回的
 * &lt;iq type="result" id="ping_..."&gt;&lt;x xmlns="m01" .../&gt;&lt;/iq&gt; 为心跳回应.
 * 客户端不应答服务器的心跳请求.
 */
public class ClientKeepAliveMessageFactoryImp implements KeepAliveMessageFactory {

	private static final String PING_PREFIX = "ping_";

	private static final Charset UTF8 = Charset.forName("UTF-8");

	@Override
	public boolean isRequest(IoSession session, Object message) {
		return false;
	}

	@Override
	public boolean isResponse(IoSession session, Object message) {
		String str = _getString(message);
		boolean res = str != null && str.indexOf("id=\"" + PING_PREFIX) >= 0
				&& str.indexOf("xmlns=\"" + IxteroConstants.XMPP_IQ_MOBILESYNCTIME + "\"") >= 0;
		if (res) {
			IxteroLoginService.setLatestBeatheatTime(System.currentTimeMillis());
		}
		return res;
	}

	@Override
	public Object getRequest(IoSession session) {
		byte[] bys = RXMPPProtocolUtils.getSyncTimeProtocol(PING_PREFIX + IxteroGlobals.getDefPacketId())
				.getBytes(UTF8);
		IoBuffer buf = IoBuffer.allocate(bys.length);
		buf.put(bys);
		buf.flip();
		return buf;
	}

	@Override
	public Object getResponse(IoSession session, Object request) {
		return null;
	}

	// 读取内容但不移动原缓冲区的位置
	private String _getString(Object message) {
		if (!(message instanceof IoBuffer)) {
			return null;
		}
		IoBuffer dup = ((IoBuffer) message).duplicate();
		byte[] bys = new byte[dup.remaining()];
		dup.get(bys);
		return new String(bys, UTF8);
	}
}

/*
 * Produces display text from a received message body. It first decodes the body's decimal
 * character codes, then turns placeholders back into their characters, then replaces each image
 * block with a fixed marker. A single lazily created instance is shared, and it holds no state.
 */
package selsalin.ixtero.biz.xmpp.utils;

import selsalin.ixtero.utils.IxteroGlobals;
import selsalin.ixtero.utils.UcStringUtils;

/**
 * 把收到的消息体转成可显示的纯文本: 还原 &#十进制; 编码和占位符, 图片块显示为 [图片]
 */
public class MessageFormatUtil {

	/**
	 * volatile so that the double-checked creation in getInstance never hands another thread a
	 * half-built instance.
	 */
	private static volatile MessageFormatUtil instance = null;

	private MessageFormatUtil() {
	}

	public static MessageFormatUtil getInstance() {
		if (instance == null) {
			synchronized (MessageFormatUtil.class) {
				if (instance == null) {
					instance = new MessageFormatUtil();
				}
			}
		}
		return instance;
	}

	public String formatMessage(String _body) {
		if (IxteroGlobals.isEmpty(_body)) {
			return "";
		}
		// Decoding runs before placeholder restoring, so the image patterns below match against
		// fully decoded text.
		String result = UcStringUtils.Placeholders2SpecialChars(IxteroGlobals.decodeDecimalUnicode(_body));
		// 图片消息的内容为图片数据, 不作为文本显示
		result = result.replaceAll("(?s)<imageblock>.*?</imageblock>", "[图片]");
		// (?s) lets the dot span line breaks, and the lazy .*? stops at the first closing tag. So
		// "a<image>x</image>b<image>y</image>" becomes "a[图片]b[图片]" instead of one marker
		// swallowing the b.
		result = result.replaceAll("(?s)<image>.*?</image>", "[图片]");
		return result;
	}
}

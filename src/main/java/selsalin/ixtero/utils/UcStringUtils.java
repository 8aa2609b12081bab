/*
 * String helpers for the XMPP client: full-width to half-width conversion, random digit strings,
 * splitting a JID of the form name@server/resource into its parts, XML entity escaping and hex
 * decoding. The JID parsers follow one pattern: null in gives null out, the node ends at the last
 * '@', and the resource starts at the first '/'. Most parsers return the whole input or an empty
 * string when a separator is missing, rather than throwing.
 */
package selsalin.ixtero.utils;

import java.util.Random;

/**
 * 字符串工具类
 *
 */
public class UcStringUtils
{
	/**
	 * 全角转半角
	 * 
	 * @param input
	 *           String.
	 * @return 半角字符串
	 */
	public static String ToDBC(String input)
	{
		// A null input throws NullPointerException here.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++)
		{
			// 12288 is U+3000, the ideographic space, which maps to an ASCII space.
			if (c[i] == 12288)
			{
				c[i] = (char) 32;
				continue;
			}

			// Full-width forms U+FF01 to U+FF5E sit 65248 above ASCII '!' to '~'; for example
			// 65313 (full-width A) minus 65248 gives 65 ('A').
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * 生成指定长度的随机数字字符串
	 * 
	 * @param length
	 *           长度
	 * @return 随机字符串
	 */
	public static String getRandomString(int length)
	{
		// Only the digits 1 to 9 are used, so the result never contains a zero.
		String base = "123456789";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++)
		{
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}

	/**
	 * XMPPAddress 用户名
	 * 
	 * @param XMPPAddress
	 * @return String
	 */
	public static String parseName(String XMPPAddress)
	{
		if (XMPPAddress == null)
		{
			return null;
		}

		// Node is everything before the last '@'.
		int atIndex = XMPPAddress.lastIndexOf("@");

		// An '@' at index 0, or no '@' at all, leaves the input unchanged with its resource:
		// "a@b/c" gives "a", but "host/r" gives "host/r".
		if (atIndex > 0)
		{
			XMPPAddress = XMPPAddress.substring(0, atIndex);
		}

		return XMPPAddress;
	}

	/**
	 * 解析XMPPAddress中的服务器地址
	 * 
	 * @param XMPPAddress
	 * @return String
	 */
	public static String parseServer(String XMPPAddress)
	{
		if (XMPPAddress == null)
		{
			return null;
		}

		// With no '@', atIndex is -1 and the server is read from index 0; the slash counts only
		// when it follows the '@', so "u@s/r" gives "s".
		int atIndex = XMPPAddress.lastIndexOf("@");

		if (atIndex + 1 > XMPPAddress.length())
		{
			return "";
		}
		else
		{
			int slashIndex = XMPPAddress.indexOf("/");
			if (slashIndex > 0 && slashIndex > atIndex)
			{
				return XMPPAddress.substring(atIndex + 1, slashIndex);
			}
			else
			{
				return XMPPAddress.substring(atIndex + 1);
			}
		}

	}

	/**
	 * 解析XMPPAddress中的resource资源
	 * 
	 * @param XMPPAddress
	 * @return String
	 */
	public static String parseResource(String XMPPAddress)
	{
		if (XMPPAddress == null)
		{
			return null;
		}

		int slashIndex = XMPPAddress.indexOf("/");
		// No slash gives ""; a trailing slash also gives "", because the substring starts at the
		// end of the string.
		if (slashIndex + 1 > XMPPAddress.length() || slashIndex < 0)
		{
			return "";
		}
		else
		{
			return XMPPAddress.substring(slashIndex + 1);
		}
	}

	/**
	 * 解析XMPPAddress中不含resource的地址
	 * 
	 * @param XMPPAddress
	 * @return String
	 */
	public static String parseBareAddress(String XMPPAddress)
	{
		if (XMPPAddress == null)
		{
			return null;
		}

		int slashIndex = XMPPAddress.indexOf("/");

		// A slash at index 0 leaves no bare part, so "" is returned.
		if (slashIndex < 0)
		{
			return XMPPAddress;
		}
		else if (slashIndex == 0)
		{
			return "";
		}
		else
		{
			return XMPPAddress.substring(0, slashIndex);
		}
	}

	/**
	 * 解析消息ID(取用户名中第一个'_'之后的部分,如 group_abc@server/res -- abc)
	 * 
	 * @param XMPPAddress
	 * @return String
	 */
	public static String parseTargetID(String XMPPAddress)
	{
		if (XMPPAddress == null)
		{
			return null;
		}

		String fullID = parseName(XMPPAddress);

		// An underscore at index 0 is ignored; "group_abc@s" gives "abc" and "a_b_c@s" gives
		// "b_c".
		int underscoreIndex = fullID.indexOf("_");
		if (underscoreIndex > 0)
		{
			fullID = fullID.substring(underscoreIndex + 1);
		}

		return fullID;
	}

	/**
	 * 解析消息 (若存在绑定组全局或多人全局取对应的全局值,否则就取from的值)
	 * 
	 * @param from
	 *           String
	 * @param to
	 *           String
	 * @return 消息ID
	 */
	public static String parseTargetID(String from, String to)
	{
		String XMPPAddress;
		// The order of preference is bind-group from, bind-group to, room from, room to, and
		// otherwise from; each room candidate must also contain "conference".
		if (from != null && from.startsWith(IxteroConstants.XMPP_MUCROOM_BINDGROUPPRE) && from.contains("conference"))
		{
			XMPPAddress = from;
		}
		else if (to != null && to.startsWith(IxteroConstants.XMPP_MUCROOM_BINDGROUPPRE) && to.contains("conference"))
		{
			XMPPAddress = to;
		}
		else if (from != null && from.startsWith(IxteroConstants.XMPP_MUCROOM_MULTIPRE) && from.contains("conference"))
		{
			XMPPAddress = from;
		}
		else if (to != null && to.startsWith(IxteroConstants.XMPP_MUCROOM_MULTIPRE) && to.contains("conference"))
		{
			XMPPAddress = to;
		}
		else
		{
			XMPPAddress = from;
		}

		if (XMPPAddress == null)
		{
			return null;
		}

		String fullID = parseName(XMPPAddress);

		int underscoreIndex = fullID.indexOf("_");
		if (underscoreIndex > 0)
		{
			fullID = fullID.substring(underscoreIndex + 1);
		}

		return fullID;
	}

	/**
	 * 解析多人全路径地址(多人通信时,消息中有一个FROM字段) 如：mucroom_xxx@conference.server/app3@server
	 * 是返回app3@server
	 * 
	 * @param XMPPAddress
	 * @return String
	 */
	public static String parseSenderByMultiFrom(String XMPPAddress)
	{
		if (XMPPAddress == null)
		{
			return null;
		}
		String fullID = XMPPAddress;
		int slashIndex = fullID.lastIndexOf("/");
		// Cuts at the last slash; no slash, or only one at index 0, gives "".
		if (slashIndex <= 0)
		{
			return "";
		}

		return fullID.substring(slashIndex + 1);
	}

	/**
	 * 验证是否是合法的Full JID: 如:name@server/resource
	 * 
	 * @param jid
	 * @return boolean
	 */
	public static boolean isFullJID(String jid)
	{
		// A null jid makes parseName return null, and the length call then throws.
		return parseName(jid).length() > 0 && parseServer(jid).length() > 0 && parseResource(jid).length() > 0;
	}

	/**
	 * 判断JID是否相等(不判断服务名)
	 * 
	 * @param jid1
	 * @param jid2
	 * @return 是否相等
	 */
	public static boolean isEqualJID(String jid1, String jid2)
	{
		if (jid1 != null && jid2 != null)
		{
			// Compares only the node parts, ignoring case and server.
			return parseName(jid1).equalsIgnoreCase(parseName(jid2));
		}
		return false;
	}

	/** 生成随机字符串,带USERNAME(jid中的name) */
	public static String generateRandomIdByJID(String jid)
	{
		String username = parseName(jid);
		String rondom = UcStringUtils.getRandomString(10);
		rondom = rondom.toLowerCase();
		return username + "_" + rondom;
	}

	/** 将特殊字符替换成占位符 */
	public static String SpecialChars2Placeholders(String strIn)
	{
		if (!IxteroGlobals.isEmpty(strIn))
		{
			// '&' is escaped first so that the ampersands added by the later replacements are not
			// escaped again.
			strIn = strIn.replaceAll("&", "&amp;");
			strIn = strIn.replaceAll("<", "&lt;");
			strIn = strIn.replaceAll(">", "&gt;");
			strIn = strIn.replaceAll("'", "&apos;");
			strIn = strIn.replaceAll("\"", "&quot;");
		}
		return strIn;
	}

	/** 将占位符还原成特殊字符 */
	public static String Placeholders2SpecialChars(String strIn)
	{
		if (!IxteroGlobals.isEmpty(strIn))
		{
			strIn = strIn.replaceAll("&lt;", "<");
			strIn = strIn.replaceAll("&gt;", ">");
			strIn = strIn.replaceAll("&apos;", "'");
			strIn = strIn.replaceAll("&quot;", "\"");
			// &amp; 最后还原,避免二次还原
			strIn = strIn.replaceAll("&amp;", "&");
		}
		return strIn;
	}

	/** 十六进制文本(如图片数据)还原为字节 */
	public static byte[] hexToBytes(String hex)
	{
		// Each byte takes two hex digits, and a trailing odd digit is ignored; for example "ff0a"
		// gives {-1, 10}, and a non-hex pair throws NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}

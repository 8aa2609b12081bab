/*
 * Builds the image message body as one string and escapes only the filename attribute; the hex
 * block and the scaled flag go in as given.
 */
package selsalin.ixtero.api.service;

/**
 * 图片消息体：图片数据（十六进制）放在 imageblock 中
 */
public class UcMessageRichText
{
    /**
     * 例：&lt;image name="a.jpg" scaled="true"&gt;&lt;imageblock&gt;FFD8...&lt;/imageblock&gt;&lt;/image&gt;
     */
    public static String encodeImageBody(String filename, String imgBlockHex, boolean scaled)
    {
        return "<image name=\"" + escapeAttr(filename) + "\" scaled=\"" + scaled + "\"><imageblock>" + imgBlockHex + "</imageblock></image>";
    }

    private static String escapeAttr(String s)
    {
        if (s == null) return null;
        // The ampersand is replaced first, so the entities added by the later replaces are not
        // escaped a second time.
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

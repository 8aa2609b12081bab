/*
 * Builds outgoing XMPP XML text by plain string concatenation: a jabber:iq:auth login, two
 * department queries, a presence stanza, a time-sync iq and the opening stream header. Each method
 * is static and stateless, and every caller value passes through escapeXml before it lands in
 * element text or a double-quoted attribute. Optional values are added only when present, so the
 * shape of the output changes with the input.
 */
package selsalin.ixtero.tools.xmpp.base;

import selsalin.ixtero.utils.IxteroGlobals;

public class RXMPPProtocolUtils {
    public static String getLoginProtocol(String _pacid, String _username, String _password, String _version, String _resource) {
        // The id is put inside double quotes, so escapeXml turning " into &quot; stops a value
        // such as a"b from ending the attribute early.
        String loginstr = "<iq id=\"" + escapeXml(_pacid) + "\" type=\"set\"><query xmlns=\"jabber:iq:auth\">";
        loginstr += ("<username>" + escapeXml(_username) + "</username>");
        loginstr += ("<password>" + escapeXml(_password) + "</password>");
        // The encryptpassword and hostinfo elements are always sent empty, whatever the arguments
        // are.
        loginstr += ("<encryptpassword></encryptpassword>");
        loginstr += ("<ucstarversion>" + escapeXml(_version) + "</ucstarversion>");
        loginstr += ("<resource>" + escapeXml(_resource) + "</resource>");
        loginstr += ("<hostinfo></hostinfo>");
        loginstr += "</query></iq>";

        return loginstr;
    }

    /**
     * 获取部门信息命令
     *
     * @param _pacid  数据包id
     * @param _deptid 部门id
     * @param _userid 用户id
     */
    public static String getMBGetDepart(String _pacid, String _deptid, String _userid) {
        String loginstr = "<iq id=\"" + escapeXml(_pacid) + "\" type=\"get\"><query xmlns=\"jabber:iq:mbgetdepart\">";
        // The did and uid children are each added only when IxteroGlobals.isEmpty reports the
        // value non-empty. If it reports the user id empty, the query carries only <did>.
        if (IxteroGlobals.isEmpty(_deptid) == false) {
            loginstr += ("<did>" + escapeXml(_deptid) + "</did>");
        }
        if (IxteroGlobals.isEmpty(_userid) == false) {
            loginstr += ("<uid>" + escapeXml(_userid) + "</uid>");
        }
        loginstr += "</query></iq>";

        return loginstr;
    }

    public static String getMBGetDepartecontact(String _pacid, String _deptid, String _userid) {
        // This has the same optional did/uid layout as getMBGetDepart and differs only in the
        // query namespace jabber:iq:mbgetaddrbookdepart.
        String loginstr = "<iq id=\"" + escapeXml(_pacid) + "\" type=\"get\"><query xmlns=\"jabber:iq:mbgetaddrbookdepart\">";
        if (IxteroGlobals.isEmpty(_deptid) == false) {
            loginstr += ("<did>" + escapeXml(_deptid) + "</did>");
        }
        if (IxteroGlobals.isEmpty(_userid) == false) {
            loginstr += ("<uid>" + escapeXml(_userid) + "</uid>");
        }
        loginstr += "</query></iq>";

        return loginstr;
    }

    public static String genSinglePresence(String _servername, String _packetid, String _userjid, String _statue, String _showstr) {
        String result = "";
        result += "<presence";
        result += (" xmlns=\"jabber:client\"");
        result += (" id=\"" + escapeXml(_packetid) + "\"");
        result += (" from=\"" + escapeXml(_userjid) + "\"");
        result += (" to=\"" + escapeXml(_servername) + "\"");
        // Offline adds type="unavailable" and then still falls to the final else. For example,
        // "Offline" yields type="unavailable" together with <show>Offline</show>.
        if ("offline".equalsIgnoreCase(_statue)) {
            result += " type=\"unavailable\"";
        }
        result += ">";
        // _showstr is used only in this branch. For example, away with "In a meeting" gives
        // <show>away</show><status>In a meeting</status>. The comparisons ignore case.
        if ("away".equalsIgnoreCase(_statue)) {
            result += "<show>";
            result += "away";
            result += "</show>";
            result += "<status>";
            result += escapeXml(_showstr);
            result += "</status>";
        } else if ("online".equalsIgnoreCase(_statue)) {
            result += "<show>";
            result += "chat";
            result += "</show>";
        } else {
            // Any other status text is echoed, escaped, as the show value.
            result += "<show>";
            result += escapeXml(_statue);
            result += "</show>";
        }

        result += "</presence>";

        return result;
    }

    public static String getSyncTimeProtocol(String _pacid) {
        // Sends an empty x element in the m01 namespace as a get request.
        String loginstr = "<iq id=\"" + escapeXml(_pacid) + "\" type=\"get\"><x xmlns=\"m01\">";

        loginstr += "</x></iq>";

        return loginstr;
    }

    /**
     * 获取流协议
     */
    public static String getStreamProtocol(String _ip, String _res, String _oldstreamid) {
        String resStr = "<stream:stream to=\"" + escapeXml(_ip) + "\"";
        resStr += (" res=\"" + escapeXml(_res) + "\"");
        // The sid attribute is written only when the previous stream id is non-null and has at
        // least one character. An empty string leaves it out.
        if (_oldstreamid != null) {
            if (_oldstreamid.length() > 0) {
                resStr += (" sid=\"" + escapeXml(_oldstreamid) + "\"");
            }
        }
        // The tag is left unclosed, because an XMPP stream header stays open while the session's
        // stanzas follow it.
        resStr += " xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\">";

        return resStr;
    }

    /**
     * Replaces the five XML predefined characters and returns null for null. Example: a"b<c
     * becomes a&quot;b&lt;c.
     */
    private static String escapeXml(String _value) {
        if (_value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(_value.length());
        for (int i = 0; i < _value.length(); i++) {
            char c = _value.charAt(i);
            // Each character is handled on its own, so text that is already escaped gets escaped
            // again: "&amp;" becomes "&amp;amp;".
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}

/*
 * Builds the request iq stanzas sent to the server as plain strings and keeps no state. Every
 * builder opens the iq through _iq, and every attribute passes through _attr, the one place where
 * values are escaped and nulls are dropped. Most requests use _iqx, which wraps pre-rendered
 * attributes in an empty x element. Offline-message requests share _offline, room invites assemble
 * id sections through _items, and two builders hand off entirely to IxteroExtendBizManager and
 * IxteroSyncServerMsgManager.
 */
package selsalin.ixtero.biz.xmpp.service.impl;

import java.util.List;

import selsalin.ixtero.biz.manager.extend.IxteroExtendBizManager;
import selsalin.ixtero.biz.manager.extend.IxteroSyncServerMsgManager;
import selsalin.ixtero.tools.xmpp.utils.XMPPConstants;
import selsalin.ixtero.utils.IxteroConstants;

/**
 * Default*Service 使用的请求报文. 第一个参数都是包id, 值都做xml转义, 为null的属性不写.
 * 命名空间写在iq的第一个子元素上.
 */
public class DefaultUCXmppProtocolUtils {

	private static final String NS_OFFLINE = "http://jabber.org/protocol/offline";
	private static final String NS_MUCROOM = "jabber:iq:mucroom";

	// <iq id="ID" type="TYPE"[ to="TO"][ from="FROM"]>
	private static String _iq(String _id, String _type, String _to, String _from) {
		// Leaves the iq element open, so each caller must append its child element and the closing
		// </iq>. For example, _iq("7", "get", null, null) gives <iq id="7" type="get">.
		return "<iq" + _attr("id", _id) + _attr("type", _type) + _attr("to", _to) + _attr("from", _from) + ">";
	}

	// <iq id="ID" type="TYPE"><x xmlns="NS"ATTRS></x></iq>
	private static String _iqx(String _id, String _type, String _xmlns, String _attrs) {
		// _attrs is appended raw with no further escaping, so it must be either empty or built
		// from _attr calls, each of which begins with a space.
		return _iq(_id, _type, null, null) + "<x" + _attr("xmlns", _xmlns) + _attrs + "></x></iq>";
	}

	private static String _attr(String _name, String _value) {
		// A null value drops the whole attribute, but an empty string still writes name="". For
		// example, _attr("jid", "a&b") gives jid="a&amp;b" preceded by a space.
		return _value == null ? "" : " " + _name + "=\"" + escapeXml(_value) + "\"";
	}

	/**
	 * Calling replace on null throws NullPointerException, so callers that may hold null text
	 * substitute "" first, as generateRobot and generateSearchUser do.
	 */
	private static String escapeXml(String _value) {
		// & 必须最先替换
		return _value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	// ===================== 配置 / 名片 / 机器人 / 公众号 / 文件 =====================

	public static String generateSystemConfig(String _id) {
		return _iqx(_id, "get", "jabber:iq:systemconfig", "");
	}

	public static String generateGetVcard(String _id, String _userjid) {
		// The target user's jid goes in the iq's to attribute, so the vCard query is addressed to
		// that user and the vCard child carries no jid.
		return _iq(_id, "get", _userjid, null) + "<vCard xmlns=\"vcard-temp\"></vCard></iq>";
	}

	public static String generateRobot(String _id, String _question) {
		// The question is element text, not an attribute, so it is escaped directly. A null
		// question becomes an empty question element instead of failing inside escapeXml.
		return _iq(_id, "get", null, null) + "<x xmlns=\"jabber:iq:robot\"><question>"
				+ escapeXml(_question == null ? "" : _question) + "</question></x></iq>";
	}

	public static String generateGongZhongGetMunuAddress(String _id, String _account) {
		return _iqx(_id, "get", "jabber:iq:gongzhong", _attr("action", "getmenu") + _attr("username", _account));
	}

	public static String generateHttpUploadGet(String _id, String _userjid, String _streamid, String _filename) {
		return _httpFile(_id, _userjid, "httpupload", _streamid, _filename);
	}

	public static String generateHttpDownloadGet(String _id, String _userjid, String _streamid, String _filename) {
		return _httpFile(_id, _userjid, "httpdownload", _streamid, _filename);
	}

	private static String _httpFile(String _id, String _userjid, String _action, String _streamid, String _filename) {
		// Upload and download requests differ only in the action attribute. The user's jid goes in
		// the iq's from attribute, not in to.
		return _iq(_id, "get", null, _userjid) + "<x" + _attr("xmlns", IxteroConstants.XMPP_TAG_OFFLINEFILE)
				+ _attr("action", _action) + _attr("streamid", _streamid) + _attr("filename", _filename) + "></x></iq>";
	}

	// ===================== 绑定组 / 搜索 / 部门 =====================

	public static String generateBindGroupGet(String _id, String _action, String _userjid, String _bgid, String _type) {
		// Each of the four attributes is left out when its value is null, so one builder serves
		// several bind-group queries that differ by action.
		return _iqx(_id, "get", XMPPConstants.NAMESPACE_BINDGROUP,
				_attr("action", _action) + _attr("jid", _userjid) + _attr("groupid", _bgid) + _attr("type", _type));
	}

	public static String generateBindGroupUserProfile(String _id, String _action, String _bgid, String _userjid,
			String _type) {
		// A set request with the group id and type on the x element and a single self-closing user
		// child that carries the member jid and the action.
		return _iq(_id, "set", null, null) + "<x" + _attr("xmlns", XMPPConstants.NAMESPACE_BINDGROUP)
				+ _attr("groupid", _bgid) + _attr("type", _type) + "><user" + _attr("jid", _userjid)
				+ _attr("action", _action) + "/></x></iq>";
	}

	public static String generateSearchUser(String _id, String _key, int _start, int _size) {
		// Both ints are turned into strings, so they are always written; for example, start 0 and
		// size 20 give start="0" size="20". A null key is sent as an empty key element.
		return _iq(_id, "get", null, null) + "<x xmlns=\"jabber:iq:searchcontract\"" + _attr("start", "" + _start)
				+ _attr("size", "" + _size) + "><key>" + escapeXml(_key == null ? "" : _key) + "</key></x></iq>";
	}

	public static String generateDepartUpdate(String _id, String _pid, String _uptime) {
		return _iqx(_id, "get", "jabber:iq:departupdate", _attr("pid", _pid) + _attr("updatetime", _uptime));
	}

	public static String generateBaogangAddFriend(String _id, String _from, String _to) {
		return _iqx(_id, "set", "jabber:iq:adduseroftenmobile", _attr("fromuser", _from) + _attr("touser", _to));
	}

	public static String generateBaogangGetFriend(String _id, String _user, String _uid) {
		return _iqx(_id, "get", "jabber:iq:isfriend", _attr("username", _user) + _attr("userid", _uid));
	}

	// ===================== 离线消息 / 同步 =====================

	private static String _offline(String _id, String _attrs) {
		// Offline requests use an offline element in NS_OFFLINE instead of x. The callers below
		// differ only in the action and in their one filter attribute.
		return _iq(_id, "get", null, null) + "<offline" + _attr("xmlns", NS_OFFLINE) + _attrs + "></offline></iq>";
	}

	public static String generateGetOfflineCount(String _id) {
		return _offline(_id, _attr("action", "count"));
	}

	public static String generateGetOfflineList(String _id) {
		return _offline(_id, _attr("action", "list"));
	}

	public static String generateGetOfflineMessageByChat(String _id, String _senderjid) {
		return _offline(_id, _attr("action", "fetch") + _attr("sender", _senderjid));
	}

	public static String generateGetOfflineMessageByGroupchat(String _id, String _roomjid) {
		// The room jid goes in conid, not in sender, which is the only difference from the
		// one-to-one fetch above.
		return _offline(_id, _attr("action", "fetch") + _attr("conid", _roomjid));
	}

	public static String generateGetOfflineMessageByType(String _id, String _type) {
		return _offline(_id, _attr("action", "fetch") + _attr("msgtype", _type));
	}

	public static String generateGetOfflineListNew(String _id) {
		// The whole stanza comes from IxteroExtendBizManager; nothing here shapes it.
		return IxteroExtendBizManager.generateGetOfflineListNew(_id);
	}

	public static String generateGetOfflineCountNew(String _id) {
		return _iqx(_id, "get", "jabber:iq:mbofflinemessage", _attr("action", "getcount"));
	}

	public static String generateGetMessageSync(String _id, long _time) {
		// The whole stanza, including how the time is written, comes from
		// IxteroSyncServerMsgManager.
		return IxteroSyncServerMsgManager.getSyncMsgProtocol(_id, _time);
	}

	// ===================== 签到 / 服务窗 / 邀请 / 应用 / 社群 / 撤销 =====================

	public static String signusers(String _id, String _user, String _date, String _add, String _lat, String _lng,
			String _remark) {
		// Longitude is written under the attribute name long. Any null argument is omitted rather
		// than sent empty.
		return _iqx(_id, "set", "jabber:iq:signusers", _attr("user", _user) + _attr("date", _date)
				+ _attr("address", _add) + _attr("lat", _lat) + _attr("long", _lng) + _attr("remark", _remark));
	}

	public static String getServiceWicket(String _id, String _groupType, String _userjid) {
		return _iqx(_id, "get", "jabber:iq:servicewicket", _attr("type", _groupType) + _attr("jid", _userjid));
	}

	public static String invite(String _id, String _userjid, String _name, String _phone) {
		return _iqx(_id, "set", "jabber:iq:invite", _attr("jid", _userjid) + _attr("name", _name)
				+ _attr("phone", _phone));
	}

	public static String getappstate(String _id, String _userjid) {
		return _iqx(_id, "get", "jabber:iq:appstate", _attr("jid", _userjid));
	}

	public static String getShequnList(String _id, String _userjid) {
		return _iqx(_id, "get", "jabber:iq:shequn", _attr("action", "list") + _attr("jid", _userjid));
	}

	public static String getShequnListUser(String _id, String _shequnuri) {
		return _iqx(_id, "get", "jabber:iq:shequn", _attr("action", "users") + _attr("shequnuri", _shequnuri));
	}

	public static String generateCheXiaoMessage(String _id, String _from, String _to, String _msguri,
			String _sessionkey, String _roomtype, String _streamid) {
		// Produces the same stanza as jiaoJianCheXiaoMessage without a msgid attribute, because
		// passing a null message id makes _attr write nothing.
		return jiaoJianCheXiaoMessage(_id, _from, _to, _msguri, _sessionkey, _roomtype, _streamid, null);
	}

	/**
	 * 撤销消息, 带原消息id
	 */
	public static String jiaoJianCheXiaoMessage(String _id, String _from, String _to, String _msguri,
			String _sessionkey, String _roomtype, String _streamid, String _msgId) {
		// from and to sit on the iq itself, and the x element carries the message reference in the
		// CHEXIAO namespace.
		return _iq(_id, "set", _to, _from) + "<x" + _attr("xmlns", XMPPConstants.NAMESPACE_CHEXIAO)
				+ _attr("msguri", _msguri) + _attr("sessionkey", _sessionkey) + _attr("roomtype", _roomtype)
				+ _attr("streamid", _streamid) + _attr("msgid", _msgId) + "></x></iq>";
	}

	// ===================== 多人会话 / 状态 =====================

	public static String generateCreateMucRoom(String _id, String _roomid) {
		// Unlike the other room requests, this one has no to address; the room id travels as an
		// attribute.
		return _iqx(_id, "set", NS_MUCROOM, _attr("action", "create") + _attr("roomid", _roomid));
	}

	public static String generateGetMucRoom(String _id, String _roomjid) {
		// Addressed to the room jid through the iq's to attribute, with no room id attribute.
		return _iq(_id, "get", _roomjid, null) + "<x" + _attr("xmlns", NS_MUCROOM) + _attr("action", "get")
				+ "></x></iq>";
	}

	/**
	 * 邀请成员, 三个列表都可为null
	 */
	public static String generateMucRoomInvite(String _id, String _roomjid, List<String> _users, List<String> _depts,
			List<String> _bgs) {
		// Sections always appear in the order users, departments, bind groups. A null list leaves
		// its section out, but an empty list still yields an empty section element.
		return _iq(_id, "set", _roomjid, null) + "<x" + _attr("xmlns", NS_MUCROOM) + _attr("action", "invite") + ">"
				+ _items(IxteroConstants.XMPP_TAG_NAME_USER, _users)
				+ _items(IxteroConstants.XMPP_TAG_NAME_DEPART, _depts) + _items("bindgroup", _bgs) + "</x></iq>";
	}

	// <section><item id="ID"/>...</section>
	private static String _items(String _section, List<String> _ids) {
		if (_ids == null) {
			return "";
		}
		String res = "<" + _section + ">";
		for (String theid : _ids) {
			// Each id becomes one self-closing item element, so two ids give two items inside one
			// section. A null id in the list gives an item with no id attribute.
			res += "<" + IxteroConstants.XMPP_TAG_NAME_ITEM + _attr("id", theid) + "/>";
		}
		return res + "</" + _section + ">";
	}

	/**
	 * 查询(并订阅)状态; userjids(逗号分隔), pid, bgid 只有一个不为null
	 */
	public static String generateGetPresence(String _id, boolean _subscribe, String _userjids, String _pid,
			String _bgid) {
		// subscribe is always written, as "true" or "false", because the boolean becomes a
		// non-null string. The three selectors are not checked here, so any that are non-null are
		// all sent.
		return _iqx(_id, "get", "jabber:iq:mbgetpresence", _attr("subscribe", "" + _subscribe)
				+ _attr("jids", _userjids) + _attr("pid", _pid) + _attr("bgid", _bgid));
	}
}

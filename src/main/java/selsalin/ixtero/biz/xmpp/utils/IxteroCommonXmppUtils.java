/*
 * Turns the attribute sets of server elements, as delivered by a SAX parser, into the app's data
 * objects. Each analyse method builds a new object and copies attributes by name. Numeric flags
 * are turned into ints through IxteroGlobals.nullToInt, and bare ids are cut from jids through
 * IxteroGlobals.getIDFromJID. The user parser comes in two forms, one filling a caller's
 * IxteroUser and one wrapping it with a new object, and the bind-group member parser reuses it
 * when the element also carries user details.
 */
package selsalin.ixtero.biz.xmpp.utils;

import org.xml.sax.Attributes;

import selsalin.ixtero.biz.pojo.IxteroBindGroup;
import selsalin.ixtero.biz.pojo.IxteroBindGroupUser;
import selsalin.ixtero.biz.pojo.IxteroDepart;
import selsalin.ixtero.biz.pojo.IxteroPresence;
import selsalin.ixtero.biz.pojo.IxteroUser;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * 解析服务器返回元素的属性:
 * <g id pid name type priority/>, <user username(或jid) name nick label type mobile phone email sex priority
 * voipphone voipphonepass duty dutylevel/>, <bindgroup groupid name description type ismanager/>,
 * 群成员 <user jid creator manager/>, <presence jid statue showstr/>
 */
public class IxteroCommonXmppUtils {

	public static IxteroBindGroup analyseBindGroupEle(Attributes _attrs) {
		IxteroBindGroup bg = new IxteroBindGroup();
		// The group id comes from the groupid attribute, not id, and the description attribute is
		// stored as desc.
		bg.setId(_attrs.getValue("groupid"));
		bg.setName(_attrs.getValue("name"));
		bg.setDesc(_attrs.getValue("description"));
		bg.setType(_attrs.getValue("type"));
		bg.setIsmanager(IxteroGlobals.nullToInt(_attrs.getValue("ismanager")));
		return bg;
	}

	/**
	 * 群成员; 带有name属性时同时带回用户信息
	 */
	public static IxteroBindGroupUser analyseBindGroupUserEle(Attributes _attrs, String _bgid) {
		IxteroBindGroupUser bgUser = new IxteroBindGroupUser();
		bgUser.setBindgroupid(_bgid);
		// The member is stored under the bare id cut from its jid, and the group id is taken from
		// the caller, not from the element.
		bgUser.setUsername(IxteroGlobals.getIDFromJID(_attrs.getValue("jid")));
		bgUser.setCreator(IxteroGlobals.nullToInt(_attrs.getValue("creator")));
		bgUser.setManager(IxteroGlobals.nullToInt(_attrs.getValue("manager")));
		// The name attribute serves only as the sign that user details are present. The nested
		// parse then reads all user attributes from this same element, taking the username from
		// the jid node when username is empty.
		if (_attrs.getValue("name") != null) {
			bgUser.setUser(analyseUserMobileEle(_attrs));
		}
		return bgUser;
	}

	public static IxteroDepart analyseDepartEle(Attributes _attrs) {
		IxteroDepart depart = new IxteroDepart();
		depart.setId(_attrs.getValue("id"));
		depart.setPid(_attrs.getValue("pid"));
		depart.setName(_attrs.getValue("name"));
		depart.setType(_attrs.getValue("type"));
		// Only priority is converted; the other department attributes are copied as strings and
		// stay null when absent.
		depart.setPriority(IxteroGlobals.nullToInt(_attrs.getValue("priority")));
		return depart;
	}

	public static IxteroUser analyseUserMobileEle(Attributes _attrs) {
		IxteroUser user = new IxteroUser();
		analyseUserMobileEle(_attrs, user);
		return user;
	}

	/**
	 * 填充到已有的用户对象; 用户名取 username, 没有时取 jid 的节点
	 */
	public static void analyseUserMobileEle(Attributes _attrs, IxteroUser _user) {
		String username = _attrs.getValue("username");
		// An empty username falls back to the jid just as a missing one does. For example, with no
		// username attribute, the id cut from the jid attribute becomes the username.
		if (IxteroGlobals.isEmpty(username)) {
			username = IxteroGlobals.getIDFromJID(_attrs.getValue("jid"));
		}
		// Every field set below is overwritten even when its attribute is absent. A user filled in
		// place therefore loses its old value and gets null, or an int from nullToInt, while
		// action, ext1 and ext3 stay untouched.
		_user.setUsername(username);
		_user.setName(_attrs.getValue("name"));
		_user.setNick(_attrs.getValue("nick"));
		_user.setLabel(_attrs.getValue("label"));
		_user.setType(_attrs.getValue("type"));
		_user.setMobile(_attrs.getValue("mobile"));
		_user.setPhone(_attrs.getValue("phone"));
		_user.setEmail(_attrs.getValue("email"));
		_user.setSex(IxteroGlobals.nullToInt(_attrs.getValue("sex")));
		_user.setPriority(IxteroGlobals.nullToInt(_attrs.getValue("priority")));
		_user.setVoipphone(_attrs.getValue("voipphone"));
		_user.setVoipphonepass(_attrs.getValue("voipphonepass"));
		// ext2 为职务, ext4 为职务级别
		_user.setExt2(_attrs.getValue("duty"));
		_user.setExt4(_attrs.getValue("dutylevel"));
	}

	/**
	 * 没有statue时为离线
	 */
	public static IxteroPresence analysePresenceMobileEle(Attributes _attrs) {
		String jid = _attrs.getValue("jid");
		// The username is cut from the jid, so a presence element needs no separate username
		// attribute.
		IxteroPresence presence = new IxteroPresence(jid, IxteroGlobals.getIDFromJID(jid));
		String statue = _attrs.getValue("statue");
		// An absent or empty status keeps the constructor's "offline" instead of overwriting it
		// with null or "".
		if (!IxteroGlobals.isEmpty(statue)) {
			presence.setStatue(statue);
		}
		// Copied as is; this is null when the attribute is absent.
		presence.setShowstr(_attrs.getValue("showstr"));
		return presence;
	}
}

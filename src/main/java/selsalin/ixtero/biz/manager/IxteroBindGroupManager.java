/*
 * Manages chat binding groups by keeping a local database copy in step with an XMPP server. Read
 * methods query the database first; when it is empty they fetch from the server, store the result,
 * then query again, locking on the id so concurrent callers do not fetch twice. Write methods
 * (create, delete, leave, rename, add or remove a member) send a request to the server first and
 * change the database only when the server did not report an error. Because the database acts as a
 * cache, initBindGroup clears it once so later reads refill it from the server.
 */
package selsalin.ixtero.biz.manager;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.dao.service.UCDaoServiceFactory;
import selsalin.ixtero.biz.exception.IxteroClientException;
import selsalin.ixtero.biz.pojo.IxteroBindGroup;
import selsalin.ixtero.biz.pojo.IxteroBindGroupUser;
import selsalin.ixtero.biz.pojo.IxteroUser;
import selsalin.ixtero.biz.xmpp.service.UCXmppServiceFactory;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.utils.IxteroGlobals;

public class IxteroBindGroupManager {

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private volatile static IxteroBindGroupManager instance = null;

	/**
	 * Both factories are shared by all methods: the XMPP one reaches the server, the DAO one
	 * reaches the local database cache.
	 */
	private static UCXmppServiceFactory xmppServiceFactory = UCXmppServiceFactory.getInstance();
	private static UCDaoServiceFactory daoServiceFactory = UCDaoServiceFactory.getInstance();

	private static Logger log = Logger.getLogger(IxteroBindGroupManager.class);
	
	/**
	 * Set after the first initBindGroup call so the database is wiped at most once for this
	 * singleton.
	 */
	private boolean isinitbindgroup = false ;
	
	private IxteroBindGroupManager() {
		_init();
	}

	private void _init() {

	}

	public static IxteroBindGroupManager getInstance() {
		// The first check skips locking once the instance exists; the second, inside the lock,
		// stops two threads that both saw null from each building one.
		if (instance == null) {
			synchronized (IxteroBindGroupManager.class) {
				if (instance == null) {
					instance = new IxteroBindGroupManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Clears every stored group before first use, so data left from an earlier session is not
	 * served as cache; later calls do nothing.
	 */
	public void initBindGroup(){
		if(!isinitbindgroup){
			deleteAll();
			isinitbindgroup = true ;
		}
	}
	/**
	 * 获取指定组织结构id的群组列表
	 * 
	 * @param _pid
	 * @return
	 */
	public List<IxteroBindGroup> getBindGroupList(String _pid) {
		// An empty parent id yields null rather than an empty list.
		if (IxteroGlobals.isEmpty(_pid)) {
			return null;
		}

		// 首先查询数据库中的群组数据
		List<IxteroBindGroup> bgList = daoServiceFactory.getBindGroupService().getBindGroupsByPid(_pid);
		// A non-empty database result is taken as complete; an empty list is treated the same as a
		// missing one and triggers a server fetch.
		if (bgList != null && bgList.size() > 0) {
			return bgList;
		}

		// 数据库没有数据，需要从服务器获取所有数据
		// 多线程情况下数据的处理顺序
		synchronized (_pid.intern()) {
			// 加锁后再次检查，有数据直接返回
			bgList = daoServiceFactory.getBindGroupService().getBindGroupsByPid(_pid);
			// Another thread holding the same interned id may have filled the table while this one
			// waited, so the database is checked again before going to the server.
			if (bgList != null && bgList.size() > 0) {
				return bgList;
			}

			// 获取全部群组信息
			List<IxteroBindGroup> allGroups = xmppServiceFactory.getBindGroupService().getBindGroupList();
			// A server failure returns null without touching the database, so the next call tries
			// the server again.
			if (allGroups == null) {
				return null;
			}

			// 群组信息入库
			daoServiceFactory.getBindGroupService().insertIntoBindGroups(allGroups);

			// 重新查询数据
			bgList = daoServiceFactory.getBindGroupService().getBindGroupsByPid(_pid);

		}
		// The server call loads groups for every parent id, so this one fetch also fills the cache
		// for other ids; the result is whatever the database now holds for _pid, possibly empty.
		return bgList;
	}

	
	
	/**
	 * 获取所有群组列表
	 * @return
	 */
	public List<IxteroBindGroup> getAllBindGroupsFromServer(){
		// 获取全部群组信息
		List<IxteroBindGroup> allGroups = xmppServiceFactory.getBindGroupService().getBindGroupList();
		// Always goes to the server and stores nothing, unlike getBindGroupList.
		return allGroups;
	}
	
	/**
	 * 获取指定组织结构id的群组列表
	 * 
	 * @param _pid
	 * @return
	 */
	public List<IxteroBindGroup> getBindGroupListCache(String _pid) {
		// 重新查询数据
		List<IxteroBindGroup> bgList = daoServiceFactory.getBindGroupService().getBindGroupsByPid(_pid);
		// Reads only the database and never falls back to the server, so it returns an empty or
		// null result before the cache is filled.
		return bgList;
	}

	/**
	 * 通过缓存获取指定群组id的群组对象
	 * 
	 * @param _bgid
	 * @return
	 */
	public IxteroBindGroup getBindGroupByCache(String _bgid) {
		// 重新查询数据
		IxteroBindGroup bg = daoServiceFactory.getBindGroupService().getBindGroup(_bgid);
		return bg;
	}

	/**
	 * 获取当前用户的没有放入群组的联系人列表
	 * 
	 * @param _username
	 * @return
	 */
	public IxteroBindGroup getMycontactsBindGroup(String _username) {
		if (IxteroGlobals.isEmpty(_username)) {
			return null;
		}
		// The contacts group id is derived from the user name, e.g. "alice" gives
		// "alice_mycontactgroup".
		String bgid = _username + "_mycontactgroup";
		IxteroBindGroup bg = this.getBindGroupByCache(bgid);
		// On a cache miss the user's own group list is fetched from the server and stored; unlike
		// getBindGroupList this path takes no lock.
		if (bg == null) {
			// 获取全部群组信息
			List<IxteroBindGroup> allGroups = xmppServiceFactory.getBindGroupService().getMybindgroupList();
			if (allGroups == null) {
				return null;
			}

			// 群组信息入库
			daoServiceFactory.getBindGroupService().insertIntoBindGroups(allGroups);

			// Still null if the server list held no group with this derived id.
			bg = this.getBindGroupByCache(bgid);
		}
		return bg;
	}

	/**
	 * 添加群组中的用户
	 * 
	 * @param _bgid
	 * @param _username
	 * @return
	 */
	public IxteroUser addBindGroupUser(String _bgid, String _username) {

		if (IxteroGlobals.isEmpty(_bgid)) {
			return null;
		}

		if (IxteroGlobals.isEmpty(_username)) {
			return null;
		}

		// 在服务器上向群组添加用户
		boolean flag = xmppServiceFactory.getBindGroupService().addUser(_bgid, _username);

		// A server refusal returns null and leaves the database untouched.
		if (!flag) {
			return null;
		}

		IxteroUser theUser = IxteroDepartManager.getInstance().getUserByUsername(_username);
		// The server has already added the member here; if no user record is found locally, null
		// is returned and nothing is stored.
		if (theUser == null) {
			return theUser;
		}

		List<IxteroUser> userList = new ArrayList<IxteroUser>();
		userList.add(theUser);
		
		// 用户入库
		daoServiceFactory.getBindGroupService().insertIntoBindGroupUserObjs(_bgid, userList);
		return theUser;
	}

	/**
	 * 删除群组中的用户
	 * 
	 * @param _bgid
	 * @param _username
	 * @return
	 */
	public boolean deleteBindGroupUser(String _bgid, String _username) {

		if (IxteroGlobals.isEmpty(_bgid)) {
			return false;
		}

		if (IxteroGlobals.isEmpty(_username)) {
			return false;
		}

		// 在服务器上从群组删除用户
		boolean flag = xmppServiceFactory.getBindGroupService().deleteUser(_bgid, _username);

		// The local membership row is removed only after the server confirms, so a failed delete
		// keeps cache and server the same.
		if (flag) {
			// 群组用户列表删除该用户
			daoServiceFactory.getBindGroupService().deleteBindGroupUser(_bgid, _username);
		}

		return flag;
	}

	/**
	 * 获取指定群组id的用户列表
	 * 
	 * @param _bgid
	 * @return
	 */
	public List<IxteroBindGroupUser> getBindGroupUser(String _bgid) {

		if (IxteroGlobals.isEmpty(_bgid)) {
			return null;
		}

		// The list starts as null, so control goes on to the locked block that loads members from
		// the server.
		List<IxteroBindGroupUser> bgList = null;

		if (bgList != null && bgList.size() > 0) {
			for (IxteroBindGroupUser bgUser : bgList) {
				IxteroUser user = daoServiceFactory.getUserService().getUserByUsername(bgUser.getUsername());
				if (user != null) {
					bgUser.setUser(user);
				}
			}
			return bgList;
		}

		// Serialises concurrent loads for the same group so members are not fetched and inserted
		// twice.
		synchronized (_bgid) {
			if (bgList != null && bgList.size() > 0) {
				return bgList;
			}

			// Each missing service is reported to standard output and yields null.
			if (xmppServiceFactory == null) {
				System.out.println("xmpp service factory null");
				return null;
			}

			if (xmppServiceFactory.getBindGroupService() == null) {
				System.out.println("bindgroup service null");
				return null;
			}
			// 获取本群组用户信息
			bgList = xmppServiceFactory.getBindGroupService().getBindGroupUserList(_bgid);
			// A null server result returns null with nothing stored.
			if (bgList == null) {
				return null;
			}

			// 群组用户入库
			daoServiceFactory.getBindGroupService().insertIntoBindGroupUsers(_bgid, bgList);
			// Besides the membership rows, each member's embedded user object is saved in the user
			// table; members without one are skipped.
			List<IxteroUser> ixteroUserList = new ArrayList<IxteroUser>();
			for (IxteroBindGroupUser theUser : bgList) {
				if (theUser.getUser() != null)
					ixteroUserList.add(theUser.getUser());
			}
			daoServiceFactory.getUserService().insertIntoUsersAndCheck(ixteroUserList);
			return bgList;
		}
	}

	/**
	 * 得到指定群组id的用户数量
	 * 
	 * @param _bgid
	 * @return
	 */
	public int getBindGroupUserCount(String _bgid) {
		if (IxteroGlobals.isEmpty(_bgid)) {
			return 0;
		}

		// A stored count of zero is treated as not loaded, so a group with no members is asked for
		// again on every call.
		int userCount = daoServiceFactory.getBindGroupService().getBindGroupUserCount(_bgid);
		if (userCount > 0) {
			return userCount;
		}

		// Locks on the interned id so every caller for the same group id shares one lock object
		// and only one of them goes to the server.
		synchronized (_bgid.intern()) {
			userCount = daoServiceFactory.getBindGroupService().getBindGroupUserCount(_bgid);
			if (userCount > 0) {
				return userCount;
			}

			// 获取本群组用户信息
			List<IxteroBindGroupUser> bgList = xmppServiceFactory.getBindGroupService().getBindGroupUserList(_bgid);
			if (bgList == null) {
				return 0;
			}

			// The count is the server list size, taken before storing, so it is returned even if
			// storage drops some rows.
			userCount = bgList.size();

			// 群组用户入库
			daoServiceFactory.getBindGroupService().insertIntoBindGroupUsers(_bgid, bgList);
			List<IxteroUser> ixteroUserList = new ArrayList<IxteroUser>();
			for (IxteroBindGroupUser theUser : bgList) {
				if (theUser.getUser() != null)
					ixteroUserList.add(theUser.getUser());
			}
			daoServiceFactory.getUserService().insertIntoUsersAndCheck(ixteroUserList);

			return userCount;
		}

	}

	/**
	 * 删除数据库中所有群组数据
	 */
	public void deleteAll() {
		// Removes every group row from the local database; the server is not contacted.
		daoServiceFactory.getBindGroupService().deleteAll();
	}

	/**
	 * 获取指定群组id名称路径,最多往上查询20级
	 * 
	 * @param _id
	 * @return
	 */
	public String getBindGroupPathName(String _id) {

		// The path is built from the leaf upwards by prefixing each name: group "Dev" with pid
		// "B", then "B" named "Eng" with pid "0", gives "/Dev/" then "/Eng/Dev/".
		String path = "/";
		String theid = _id;
		// At most 20 levels are read, which also ends the walk if parent ids ever form a loop.
		for (int i = 0; i < 20; i++) {
			// 如果id为根节点id，则跳出
			if (theid == null || "0".equalsIgnoreCase(theid)) {
				// A null id or the root id "0" ends the walk; an unknown id ends it as well,
				// keeping the path built so far.
				break;
			}
			// 获取父群组对象
			IxteroBindGroup bgobj = daoServiceFactory.getBindGroupService().getBindGroup(theid);
			if (bgobj == null) {
				break;
			}
			// 跟新群组名称路径
			path = "/" + bgobj.getName() + path;
			// 设置查询父id为当前对象的父id
			theid = bgobj.getPid();
		}
		return path;
	}

	/**
	 * 创建群组
	 * 
	 * @param _bgid
	 * @param _name
	 * @return
	 */
	public boolean createBindGroup(String _bgid, String _name) {
		if (IxteroGlobals.isEmpty(_bgid)) {
			return false;
		}
		if (IxteroGlobals.isEmpty(_name)) {
			return false;
		}
		// 设置操作成功flag
		Boolean flag = Boolean.TRUE;

		// 群组id
		String bgid = _bgid;
		// 获得packet id
		String packetid = IxteroGlobals.getDefPacketId();

		// Builds the add request with this packet id and the group id chosen by the caller.
		String bgscript = genenrateAddBindGroupScript(packetid, bgid, _name);
		// 同步发送添加群组请求
		RXMPPPacket resPac = null;
		try {
			// The request waits for the server's reply; a client exception is logged and reported
			// as failure.
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(bgscript);
		} catch (IxteroClientException e) {
			log.error("", e);
			return false;
		}

		log.debug("收到添加群组返回结果:" + resPac);
		final StringBuffer str = new StringBuffer();
		// The reply is parsed with SAX; the handler appends "error" to the buffer whenever it
		// meets an element named error, in any letter case.
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				if ("error".equalsIgnoreCase(qName)) {
					str.append("error");
				}
			}

			public void endElement(String uri, String localName, String qName) throws SAXException {
			}

			public void characters(char ch[], int start, int length) throws SAXException {
			}
		});
		// The flag turns false when the buffer equals "error"; a reply with no error element keeps
		// it true.
		if ("error".equalsIgnoreCase(str.toString())) {
			flag = false;
		}
		if (flag) {
			// On success the new group is stored locally with ismanager 2, along with one member
			// row for the logged-in user marked as creator 1.
			IxteroBindGroup bg = new IxteroBindGroup();
			bg.setId(bgid);
			bg.setName(_name);
			bg.setIsmanager(2);
			IxteroBindGroupUser bgUser = new IxteroBindGroupUser();
			bgUser.setBindgroupid(bgid);
			bgUser.setCreator(1);
			bgUser.setUsername(RXMPPClientManager.getInstance().getLoginUsername());
			List<IxteroBindGroupUser> bgUsers = new ArrayList<IxteroBindGroupUser>();
			bgUsers.add(bgUser);
			UCDaoServiceFactory.getInstance().getBindGroupService().insertIntoBindGroup(bg);
			UCDaoServiceFactory.getInstance().getBindGroupService().insertIntoBindGroupUsers(bgid, bgUsers);
		}
		return flag.booleanValue();
	}

	/**
	 * 删除群组
	 * 
	 * @param _bgid
	 * @return
	 */
	public boolean deleteMyManagerBindGroup(String _bgid) {
		if (IxteroGlobals.isEmpty(_bgid)) {
			return false;
		}
		// 设置操作成功flag
		Boolean flag = Boolean.TRUE;

		// 群组id
		String bgid = _bgid;
		// 获得packet id
		String packetid = IxteroGlobals.getDefPacketId();

		// Same request, reply and error-check sequence as createBindGroup, using a delete request.
		String bgscript = genenrateDelBindGroupScript(packetid, bgid);
		// 同步发送删除群组请求
		RXMPPPacket resPac = null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(bgscript);
		} catch (IxteroClientException e) {
			log.error("", e);
			return false;
		}

		log.debug("收到删除群组返回结果:" + resPac);
		final StringBuffer str = new StringBuffer();
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				if ("error".equalsIgnoreCase(qName)) {
					str.append("error");
				}
			}

			public void endElement(String uri, String localName, String qName) throws SAXException {
			}

			public void characters(char ch[], int start, int length) throws SAXException {
			}
		});
		if ("error".equalsIgnoreCase(str.toString())) {
			flag = false;
		}
		if (flag) {
			// On success both the group and all its member rows are removed from the local
			// database.
			UCDaoServiceFactory.getInstance().getBindGroupService().deleteBindGroupAndUser(_bgid);
		}
		return flag.booleanValue();
	}

	/**
	 * 主动退出群组
	 * 
	 * @param _bgid
	 * @param _name
	 * @return
	 */
	public boolean deleteMyJoinBindGroup(String _bgid, String _name) {
		if (IxteroGlobals.isEmpty(_bgid)) {
			return false;
		}
		if (IxteroGlobals.isEmpty(_name)) {
			return false;
		}
		// 设置操作成功flag
		Boolean flag = Boolean.TRUE;

		// 群组id
		String bgid = _bgid;

		// The server is sent a room id made of "group_" plus the group id, e.g. "group_abc" for
		// group "abc".
		String bgroomid = "group_" + _bgid;

		// The bare user name becomes a full jid by adding "@" and the server domain of the current
		// client connection.
		String name = _name + "@" + RXMPPClientManager.getInstance().getServerdomain();
		// 获得packet id
		String packetid = IxteroGlobals.getDefPacketId();

		String bgscript = genenrateDelJoinBindGroupScript(packetid, bgid, bgroomid, name);
		// 同步发送退出群组请求
		RXMPPPacket resPac = null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(bgscript);
		} catch (IxteroClientException e) {
			log.error("", e);
			return false;
		}

		log.debug("收到退出群组返回结果:" + resPac);
		final StringBuffer str = new StringBuffer();
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				if ("error".equalsIgnoreCase(qName)) {
					str.append("error");
				}
			}

			public void endElement(String uri, String localName, String qName) throws SAXException {
			}

			public void characters(char ch[], int start, int length) throws SAXException {
			}
		});
		if ("error".equalsIgnoreCase(str.toString())) {
			flag = false;
		}
		if (flag) {
			// Only the current user's membership is removed locally; the group itself stays
			// cached.
			UCDaoServiceFactory.getInstance().getBindGroupService().deleteJoinBindGroupUser(_bgid, _name);
		}
		return flag.booleanValue();
	}

	/**
	 * 编辑群组名称
	 * 
	 * @param _bgid
	 * @param _bgname
	 * @return
	 */
	public boolean editBindGroupName(String _bgid, String _bgname) {
		if (IxteroGlobals.isEmpty(_bgid)) {
			return false;
		}
		if (IxteroGlobals.isEmpty(_bgname)) {
			return false;
		}
		// 设置操作成功flag
		Boolean flag = Boolean.TRUE;

		// 群组id
		String bgid = _bgid;
		// 获得packet id
		String packetid = IxteroGlobals.getDefPacketId();

		// Same request and error-check sequence as the other write methods, using an update
		// request.
		String bgscript = genenrateEditBindGroupScript(packetid, bgid, _bgname);
		// 同步发送修改群组名称请求
		RXMPPPacket resPac = null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(bgscript);
		} catch (IxteroClientException e) {
			log.error("", e);
			return false;
		}

		log.debug("收到退出群组返回结果:" + resPac);
		final StringBuffer str = new StringBuffer();
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				if ("error".equalsIgnoreCase(qName)) {
					str.append("error");
				}
			}

			public void endElement(String uri, String localName, String qName) throws SAXException {
			}

			public void characters(char ch[], int start, int length) throws SAXException {
			}
		});
		if ("error".equalsIgnoreCase(str.toString())) {
			flag = false;
		}
		if (flag) {
			// The cached name changes only after the server accepts the rename.
			UCDaoServiceFactory.getInstance().getBindGroupService().editBindGroupName(_bgid, _bgname);
		}
		return flag.booleanValue();
	}

	// 转义XML属性值中的特殊字符
	private static String escapeXml(String value) {
		// "&" must be replaced first, or the entities added by the later replacements would be
		// escaped again. For example, "a<b" gives "a&lt;b", not "a&amp;lt;b".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * Builds the add request by string concatenation; a null id or name leaves its attribute out,
	 * and the name is escaped for XML while the id is inserted as given.
	 */
	private String genenrateAddBindGroupScript(String _pacid, String _bgid, String _name) {

		// <iq id="u-1" type="set">
		// <x xmlns="jabber:iq:bindgroup" groupid="b22165a34868499d94cfa910438e70de" action="add">
		// <bindgroup groupid="b22165a34868499d94cfa910438e70de" name="测试群1"/>
		// </x>
		// </iq>

		String xmppstr = "<iq id=\"" + _pacid + "\" type=\"set\">";
		// The group id is sent both on the x element and on the nested bindgroup element.
		xmppstr += "<x xmlns=\"jabber:iq:bindgroup\"";
		if (_bgid != null) {
			xmppstr += " groupid=\"" + _bgid + "\"";
		}

		xmppstr += " action=\"add\"";
		xmppstr += ">";

		xmppstr += "<bindgroup ";
		if (_bgid != null) {
			xmppstr += " groupid=\"" + _bgid + "\"";
		}
		if (_name != null) {
			xmppstr += " name=\"" + escapeXml(_name) + "\"";
		}
		xmppstr += "/>";

		xmppstr += "</x></iq>";

		return xmppstr;
	}

	// 删除群组
	private String genenrateDelBindGroupScript(String _pacid, String _bgid) {
		// <iq id="u-6" type="set">
		// <x xmlns="jabber:iq:bindgroup" groupid="b22165a34868499d94cfa910438e70de" type="0" action="delete">
		// </x>
		// </iq>

		String xmppstr = "<iq id=\"" + _pacid + "\" type=\"set\">";
		// The delete request carries no child elements, only the group id, type 0 and the delete
		// action on the x element.
		xmppstr += "<x xmlns=\"jabber:iq:bindgroup\"";
		if (_bgid != null) {
			xmppstr += " groupid=\"" + _bgid + "\"";
		}

		xmppstr += " type=\"0\"";
		xmppstr += " action=\"delete\"";
		xmppstr += ">";
		xmppstr += "</x></iq>";

		return xmppstr;
	}

	// 退出群组
	private String genenrateDelJoinBindGroupScript(String _pacid, String _bgid, String _bgroomid, String _name) {
		// <iq id="u-3" type="set">
		// <x xmlns="jabber:iq:bindgroup" groupid="b22165a34868499d94cfa910438e70de" type="0" grouproomid="group_b22165a34868499d94cfa910438e70de">
		// <user jid="user1@127.0.0.1" action="delete"/>
		// </x>
		// </iq>
		String xmppstr = "<iq id=\"" + _pacid + "\" type=\"set\">";
		// The leave request names the group and its room on the x element, and the leaving user's
		// jid on a user child whose own action is delete.
		xmppstr += "<x xmlns=\"jabber:iq:bindgroup\"";
		if (_bgid != null) {
			xmppstr += " groupid=\"" + _bgid + "\"";
		}

		xmppstr += " type=\"0\"";

		if (_bgroomid != null) {
			xmppstr += " grouproomid=\"" + _bgroomid + "\"";
		}
		xmppstr += ">";

		xmppstr += "<user ";
		if (_name != null) {
			xmppstr += " jid=\"" + escapeXml(_name) + "\"";
		}

		xmppstr += " action=\"delete\"";
		xmppstr += "/>";

		xmppstr += "</x></iq>";

		return xmppstr;
	}

	/**
	 * Builds the rename request; the description attribute is always sent empty, and only the name
	 * is escaped.
	 */
	private String genenrateEditBindGroupScript(String _pacid, String _bgid, String _bgname) {

		// <iq id="u-4" type="set">
		// <x xmlns="jabber:iq:bindgroup" groupid="b22165a34868499d94cfa910438e70de" type="0" action="update">
		// <bindgroup name="修改群组1" groupid="b22165a34868499d94cfa910438e70de" description=""/>
		// </x>
		// </iq>

		String xmppstr = "<iq id=\"" + _pacid + "\" type=\"set\">";
		xmppstr += "<x xmlns=\"jabber:iq:bindgroup\"";
		if (_bgid != null) {
			xmppstr += " groupid=\"" + _bgid + "\"";
		}

		xmppstr += " type=\"0\" action=\"update\"";
		xmppstr += ">";

		xmppstr += "<bindgroup ";
		if (_bgname != null) {
			xmppstr += " name=\"" + escapeXml(_bgname) + "\"";
		}
		xmppstr += " groupid=\"" + _bgid + "\"";
		xmppstr += " description=\"\"";
		xmppstr += "/>";

		xmppstr += "</x></iq>";

		return xmppstr;
	}
	
	
	
	/**
	 * 获取群组信息
	 * @param groupid
	 * @return
	 */
	public IxteroBindGroup getBindgroupInfo(String groupid){
		// Database first; on a miss the group is fetched from the server and cached when found, so
		// later calls are served locally. Null when neither has it.
		IxteroBindGroup bg = daoServiceFactory.getBindGroupService().getBindGroup(groupid) ;
		if(bg == null){
			bg = xmppServiceFactory.getBindGroupService().getBindgroupInfo(groupid);
			if(bg != null){
				daoServiceFactory.getBindGroupService().insertIntoBindGroup(bg);
			}
		}
		return bg ;
	}


}

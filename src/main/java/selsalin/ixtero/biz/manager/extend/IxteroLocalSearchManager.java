/*
 * Runs local database searches over stored messages and contacts, building each SQL statement as a
 * string and mapping result rows into message or user objects. Every query method follows one
 * pattern: build the SQL with quoted values escaped, get a database from the shared database
 * manager, walk the cursor, and close both in finally. Errors are logged, and any rows read before
 * a failure are still returned. A missing database gives an empty list or a count of zero.
 */
package selsalin.ixtero.biz.manager.extend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import selsalin.ixtero.base.extend.database.IxteroDatabaseManager;
import selsalin.ixtero.base.extend.database.WrapCursor;
import selsalin.ixtero.base.extend.database.WrapDatabase;
import selsalin.ixtero.base.extend.database.WrapRow;
import selsalin.ixtero.biz.dao.service.impl.DefaultUCDaoMessageService;
import selsalin.ixtero.biz.database.IxteroDbScript;
import selsalin.ixtero.biz.pojo.IxteroMessage;
import selsalin.ixtero.biz.pojo.IxteroMessageRecent;
import selsalin.ixtero.biz.pojo.IxteroUser;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * 本地搜索管理器
 * 
 */
public class IxteroLocalSearchManager {
	private static Logger log = Logger.getLogger(IxteroLocalSearchManager.class);

	/**
	 * 转义SQL字符串中的单引号，null原样返回
	 */
	private static String escapeSql(String _value) {
		// Doubling each single quote keeps the value inside its SQL string literal: it's becomes
		// it''s.
		if (_value == null) {
			return null;
		}
		return _value.replace("'", "''");
	}

	/**
	 * 转义LIKE通配符，配合 escape '\' 使用
	 */
	private static String escapeLike(String _value) {
		// Backslash must be replaced first, because doing it later would double the backslashes
		// just added before % and _. For example, 5%_a becomes 5\%\_a, which LIKE with escape '\'
		// then matches literally. The input must not be null.
		return _value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}

	/**
	 * 根据消息内容查询消息列表
	 */
	public List<IxteroMessageRecent> getMessageListByContent(String _content, int _pagesize, int _offset) {
		log.info("根据内容查询消息列表:" + _pagesize + ":" + _offset);
		if (IxteroGlobals.isEmpty(_content)) {
			return new ArrayList<IxteroMessageRecent>();
		}
		// Quotes are doubled first and wildcards escaped second. The two steps touch different
		// characters, and the one result is used in both LIKE clauses below.
		String content = escapeLike(escapeSql(_content));
		// Returns one row per confid whose messages contain the text, newest first. allcount is
		// the number of matching messages in that same confid, counted by the correlated subquery
		// on m1.
		String sql = "select msgtitle,mediatype,msgid,confid,msgcontent,sendtime, msgtype,(select count(*) from ucmessage m1 where m1.confid = m2.confid";
		sql += (" and m1.msgcontent like '%" + content + "%' escape '\\'");
		sql += ") as allcount from ucmessage m2";
		sql += (" where m2.msgcontent like '%" + content + "%' escape '\\'");
		sql += (" group by confid order by sendtime desc");
		// Paging works by rows: _pagesize 20 with _offset 40 returns rows 41 to 60, which is the
		// third page.
		sql += (" Limit " + _pagesize + " Offset " + _offset);
		List<IxteroMessageRecent> theList = new ArrayList<IxteroMessageRecent>();
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				cur = db.executeQueryWrap(sql);
				while (cur.next()) {
					WrapRow r = cur.getRow();
					// Columns are read by position, so this order must match the select list
					// above, including allcount as the eighth column.
					int offset = 0;
					String msgtitle = r.getString(offset++);
					int mediatype = r.getInteger(offset++);
					String msgid = r.getString(offset++);
					String confid = r.getString(offset++);
					String msgcontent = r.getString(offset++);
					String sendtime = r.getString(offset++);
					String msgtype = r.getString(offset++);
					int allcount = r.getInteger(offset++);

					// Search results carry no unread count, so it is always 0.
					int unreaded = 0;
					IxteroMessageRecent recent = new IxteroMessageRecent();
					recent.setMsgid(msgid);
					recent.setMsgtitle(msgtitle);
					recent.setMediatype(mediatype);
					recent.setMsgtype(msgtype);
					recent.setTarget(confid);
					recent.setMsgcontent(msgcontent);
					recent.setSendtime(sendtime);
					recent.setUnreaded(unreaded);
					recent.setAllcount(allcount);
					theList.add(recent);
				}
			} else {
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("", e);
		} finally {
			// Runs on every path, including when getDatabase returned null or the query threw, so
			// db and cur may still be null here.
			IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
		}

		return theList;
	}

	/**
	 * 根据消息内容和confid查询消息列表
	 */
	public List<IxteroMessageRecent> getMessageListByContentConfid(String _content, String _confid) {
		log.info("根据内容查询消息列表:" + _content + ":" + _confid);
		if (IxteroGlobals.isEmpty(_content)) {
			return new ArrayList<IxteroMessageRecent>();
		}
		// Applies the same content match, limited to one confid and without grouping or paging, so
		// every matching message in that conversation comes back.
		String sql = "select msgtitle,mediatype,msgid,confid,msgcontent,sendtime, msgtype from ucmessage m2";
		sql += (" where m2.msgcontent like '%" + escapeLike(escapeSql(_content)) + "%' escape '\\'");
		sql += (" and confid = '" + escapeSql(_confid) + "'");
		sql += (" order by sendtime desc");
		List<IxteroMessageRecent> theList = new ArrayList<IxteroMessageRecent>();
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				cur = db.executeQueryWrap(sql);
				while (cur.next()) {
					WrapRow r = cur.getRow();
					int offset = 0;
					String msgtitle = r.getString(offset++);
					int mediatype = r.getInteger(offset++);
					String msgid = r.getString(offset++);
					String confid = r.getString(offset++);
					String msgcontent = r.getString(offset++);
					String sendtime = r.getString(offset++);
					String msgtype = r.getString(offset++);

					int unreaded = 0;
					IxteroMessageRecent recent = new IxteroMessageRecent();
					recent.setMsgid(msgid);
					recent.setMsgtitle(msgtitle);
					recent.setMediatype(mediatype);
					recent.setMsgtype(msgtype);
					recent.setTarget(confid);
					recent.setMsgcontent(msgcontent);
					recent.setSendtime(sendtime);
					recent.setUnreaded(unreaded);
					theList.add(recent);
				}
			} else {
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("", e);
		} finally {
			IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
		}

		return theList;
	}

	/**
	 * 根据时间和confid查询消息列表
	 */
	public List<IxteroMessage> getMessageListData(String _sendtime, String _confid) {
		log.info("根据时间查询消息列表:" + _sendtime + ":" + _confid);
		// Returns every message of the confid from _sendtime on, oldest first, with sendtime
		// compared against a quoted string literal. The DAO service's row parser turns each row
		// into a message.
		String sql = "select * from ucmessage m2";
		sql += (" where m2.sendtime >= '" + escapeSql(_sendtime) + "'");
		sql += (" and confid = '" + escapeSql(_confid) + "'");
		sql += (" order by sendtime asc");
		List<IxteroMessage> theMsgList = new ArrayList<IxteroMessage>();
		DefaultUCDaoMessageService msgService = new DefaultUCDaoMessageService();
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				cur = db.executeQueryWrap(sql);
				while (cur.next()) {
					WrapRow r = cur.getRow();
					theMsgList.add(msgService._analyseMessageRow(r));
				}
			} else {
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("", e);
		} finally {
			IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
		}
		return theMsgList;
	}

	/**
	 * 查询消息列表大小
	 */
	public int getMessageListSize(String _sendtime, String _confid) {
		log.info("根据时间查询消息数量:" + _sendtime + ":" + _confid);
		// Uses the same filter as getMessageListData, so it counts the rows that method would
		// return for the same arguments.
		String sql = "select count(*) from ucmessage m2";
		sql += (" where m2.sendtime >= '" + escapeSql(_sendtime) + "'");
		sql += (" and confid = '" + escapeSql(_confid) + "'");
		int count = 0;
		new DefaultUCDaoMessageService();
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				cur = db.executeQueryWrap(sql);
				// count(*) yields a single row. count stays 0 if no row is read or the database is
				// missing.
				if (cur.next()) {
					WrapRow r = cur.getRow();
					count = r.getInteger(0);
				}
			} else {
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("", e);
		} finally {
			IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
		}
		return count;
	}

	/**
	 * 获取本地联系人列表
	 */
	public List<IxteroUser> getMycontractUser(String _currentusername, String _searchName) {
		log.info("获取本地联系人列表:" + _currentusername + " like " + _searchName);
		if (IxteroGlobals.isEmpty(_searchName)) {
			return new ArrayList<IxteroUser>();
		}
		// Joins group bindings to users and keeps the users in the current user's contact group
		// whose name contains _searchName. For current user u1, the group id is u1_mycontactgroup.
		String sql = "SELECT u.* FROM ";
		sql += IxteroDbScript.TABLENAME_BINDGROUPUSER;
		sql += " bgu, ";
		sql += IxteroDbScript.TABLENAME_USER;
		sql += " u ";
		sql += " where bgu.username = u.username";
		sql += (" and u.name like '%" + escapeSql(_searchName) + "%'");
		sql += " and bindgroupid = '";
		sql += (escapeSql(_currentusername) + "_mycontactgroup");
		sql += "'";
		List<IxteroUser> userList = new ArrayList<IxteroUser>();
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				cur = db.executeQueryWrap(sql);
				while (cur.next()) {
					WrapRow r = cur.getRow();
					IxteroUser u = this._analyseUserRow(r);
					if (u != null) {
						userList.add(u);
					}
				}
			} else {
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("", e);
		} finally {
			IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
		}
		return userList;
	}

	/**
	 * Reads sixteen columns by position from u.*, so it depends on the user table's column order,
	 * and any change to that table must be mirrored here.
	 */
	private IxteroUser _analyseUserRow(WrapRow r) throws IOException {
		int offset = 0;
		String username = r.getString(offset++);
		String name = r.getString(offset++);
		String nick = r.getString(offset++);
		String label = r.getString(offset++);
		String type = r.getString(offset++);
		String mobile = r.getString(offset++);
		String phone = r.getString(offset++);
		String email = r.getString(offset++);
		int sex = r.getInteger(offset++);
		int priority = r.getInteger(offset++);
		String voipphone = r.getString(offset++);
		String voipphonepass = r.getString(offset++);
		String ext1 = r.getString(offset++);
		String ext2 = r.getString(offset++);
		String ext3 = r.getString(offset++);
		String ext4 = r.getString(offset++);
		IxteroUser user = new IxteroUser();
		user.setUsername(username);
		user.setName(name);
		user.setNick(nick);
		user.setLabel(label);
		user.setType(type);
		user.setMobile(mobile);
		user.setPhone(phone);
		user.setEmail(email);
		user.setSex(sex);
		user.setPriority(priority);
		user.setVoipphone(voipphone);
		user.setVoipphonepass(voipphonepass);
		user.setExt1(ext1);
		user.setExt2(ext2);
		user.setExt3(ext3);
		user.setExt4(ext4);
		return user;
	}
}

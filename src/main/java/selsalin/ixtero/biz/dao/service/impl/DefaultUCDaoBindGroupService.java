/*
 * Reads and writes bind groups and their group-user relation rows through the shared
 * IxteroDatabaseManager, turning each result row into an IxteroBindGroup or IxteroBindGroupUser by
 * column position. Every public method fetches its own database handle, runs one statement or one
 * batch, and hands the handle (and cursor) back to the manager in a finally block, so no
 * connection state is kept between calls. Lookups and deletes splice escaped values into SQL text,
 * while inserts bind values to positional placeholders inside a transaction. Failures are logged
 * and swallowed, so callers see an empty list, null or zero rather than an exception.
 */
package selsalin.ixtero.biz.dao.service.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import selsalin.ixtero.base.extend.database.IxteroDatabaseManager;
import selsalin.ixtero.base.extend.database.WrapCursor;
import selsalin.ixtero.base.extend.database.WrapDatabase;
import selsalin.ixtero.base.extend.database.WrapRow;
import selsalin.ixtero.biz.dao.service.IUCDaoBindGroupService;
import selsalin.ixtero.biz.dao.service.IUCDaoUserService;
import selsalin.ixtero.biz.database.IxteroDbScript;
import selsalin.ixtero.biz.pojo.IxteroBindGroup;
import selsalin.ixtero.biz.pojo.IxteroBindGroupUser;
import selsalin.ixtero.biz.pojo.IxteroUser;
import selsalin.ixtero.log4j.Logger;

public class DefaultUCDaoBindGroupService implements IUCDaoBindGroupService {
	private static Logger	log					= Logger.getLogger(DefaultUCDaoBindGroupService.class);
	private IUCDaoUserService userService		= null;

	public DefaultUCDaoBindGroupService() {
	}

	public IUCDaoUserService getUserService() {
		return userService;
	}

	public void setUserService(IUCDaoUserService userService) {
		this.userService = userService;
	}

	/*
	 * Doubles single quotes so a value can be placed inside a quoted SQL literal
	 */
	private static String _escapeSql(String _value) {
		// For example O'Neil becomes O''Neil, which stays one literal inside the quotes; a null
		// input stays null, and concatenating it into a query puts the text null between the
		// quotes.
		return _value == null ? null : _value.replace("'", "''");
	}

	@Override
	public List<IxteroBindGroup> getBindGroupsByPid(String _pid) {
		log.info("查询群组数据:" + _pid);
		// Filters on pid, so the result is every group under one parent value; an empty list can
		// mean either no match or a failure that was logged below.
		String sql = "SELECT * FROM " + IxteroDbScript.TABLENAME_BINDGROUP;
		sql += " where pid = '" + _escapeSql(_pid) + "'";

		List<IxteroBindGroup> theList = new ArrayList<IxteroBindGroup>();
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			// The manager may hand back null, in which case nothing is queried and the empty list
			// is returned.
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				cur = db.executeQueryWrap(sql);
				while(cur.next()) {
					WrapRow r = cur.getRow();
					theList.add(_analyseBindGroupRow(r));
				}
			} else {
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("", e);
		} finally {
			// Runs on success, on failure and on the null-handle path alike; the handle and the
			// cursor passed here may each still be null.
			IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
		}
		
		log.info("查询群组数据结果:" + theList.size());
		return theList;
	}

	@Override
	public List<IxteroBindGroup> getBindGroups() {
		log.info("获取所有群组");
		// No filter, so every row of the group table is mapped and returned.
		String sql = "SELECT * FROM " + IxteroDbScript.TABLENAME_BINDGROUP;
		List<IxteroBindGroup> theList = new ArrayList<IxteroBindGroup>();
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				cur = db.executeQueryWrap(sql);
				while(cur.next()) {
					WrapRow r = cur.getRow();
					theList.add(_analyseBindGroupRow(r));
				}
			} else {
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("", e);
		} finally {
			IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
		}
		
		log.info("查询群组数据结果:" + theList.size());
		return theList;
	}
	
	/**
	 * Reads columns by position as id, pid, name, type, desc, ismanager, ext1, ext2; the table's
	 * column order must match this and the placeholder order in insertIntoBindGroups. An
	 * IOException from a getter reaches the caller's catch, which stops reading but keeps the rows
	 * already added.
	 */
	private IxteroBindGroup _analyseBindGroupRow(WrapRow r) throws IOException {
		String id = r.getString(0);
		String pid = r.getString(1);
		String name = r.getString(2);
		String type = r.getString(3);
		String desc = r.getString(4);
		int ismanager = r.getInteger(5);
		String ext1 = r.getString(6);
		String ext2 = r.getString(7);
		IxteroBindGroup bg = new IxteroBindGroup();
		bg.setId(id);
		bg.setPid(pid);
		bg.setName(name);
		bg.setType(type);
		bg.setIsmanager(ismanager);
		bg.setDesc(desc);
		bg.setExt1(ext1);
		bg.setExt2(ext2);
		return bg;
	}
	
	/**
	 * Positional mapping for the relation table: group id, username, creator flag, manager flag,
	 * ext1, ext2, matching the six placeholders written by insertIntoBindGroupUsers.
	 */
	private IxteroBindGroupUser _analyseBindGroupUserRow(WrapRow r) throws IOException {
		String bgid = r.getString(0);
		String username = r.getString(1);
		int creator = r.getInteger(2);
		int manager = r.getInteger(3);
		String ext1 = r.getString(4);
		String ext2 = r.getString(5);
		IxteroBindGroupUser bgUser = new IxteroBindGroupUser();
		bgUser.setBindgroupid(bgid);
		bgUser.setUsername(username);
		bgUser.setCreator(creator);
		bgUser.setManager(manager);
		bgUser.setExt1(ext1);
		bgUser.setExt2(ext2);
		return bgUser;
	}

	@Override
	public void insertIntoBindGroup(IxteroBindGroup _bg) {
		// Wraps the single group in a list so it goes through the same transactional path as a
		// batch.
		List<IxteroBindGroup> bgList = new ArrayList<IxteroBindGroup>();
		bgList.add(_bg);
		
		insertIntoBindGroups(bgList);
	}
	
	@Override
	public void insertIntoBindGroups(List<IxteroBindGroup> _bgList) {
		log.info("插入群组数据:" + _bgList.size());
		WrapDatabase db = null;
		boolean allWritten = false;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				// All rows of the list are written inside one transaction that is committed in the
				// finally block only when every row was written.
				db.beginTransaction();
				
				String sql = "insert into " + IxteroDbScript.TABLENAME_BINDGROUP;
				// Eight positional placeholders, filled in the same order that
				// _analyseBindGroupRow reads the columns back.
				sql += " values(?,?,?,?,?,?,?,?)";
				
				for (IxteroBindGroup _bg : _bgList) {
					List paramsList = new ArrayList();
					paramsList.add(_bg.getId());
					paramsList.add(_bg.getPid());
					paramsList.add(_bg.getName());
					paramsList.add(_bg.getType());
					paramsList.add(_bg.getDesc());
					paramsList.add(_bg.getIsmanager());
					paramsList.add(_bg.getExt1());
					paramsList.add(_bg.getExt2());
					db.execute(sql, paramsList.toArray());
				}
				// Reached only if no execute threw; any exception skips this, leaving allWritten
				// false so the finally block rolls back.
				allWritten = true;
			} else {
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("", e);
		} finally {
			if (db != null) {
				try {
					if (allWritten) {
						db.commitTransaction();
					} else {
						// For a list of five where the third insert fails, the first two rows are
						// undone here, so the table never keeps a partial batch.
						db.rollbackTransaction();
					}
				} catch (IOException e) {
					log.error("", e);
				}
			}
			
			// No cursor is opened for inserts, hence null.
			IxteroDatabaseManager.getInstance().closeDatabase(db, null);
		}
	}

	@Override
	public void insertIntoBindGroupUsers(String _bgid, List<IxteroBindGroupUser> _userList) {
		// A null group id or list returns at once without logging; an empty list still opens and
		// commits a transaction with no rows.
		if (_bgid == null || _userList == null) {
			return;
		}
		
		log.info("插入群组用户关系数据:" + _bgid + ":" + _userList.size());
		WrapDatabase db = null;
		boolean allWritten = false;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				db.beginTransaction();
				
				String sql = "insert into " + IxteroDbScript.TABLENAME_BINDGROUPUSER;
				sql += " values(?,?,?,?,?,?)";
				
				for (IxteroBindGroupUser bgUser : _userList) {
					List paramsList = new ArrayList();
					// The group id always comes from the argument, not from each element's own
					// bindgroupid.
					paramsList.add(_bgid);
					paramsList.add(bgUser.getUsername());
					paramsList.add(bgUser.getCreator());
					paramsList.add(bgUser.getManager());
					// Both ext columns are written as empty strings whatever the element holds.
					paramsList.add("");
					paramsList.add("");
					db.execute(sql, paramsList.toArray());
				}
				allWritten = true;
			} else {
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("", e);
		} finally {
			if (db != null) {
				try {
					if (allWritten) {
						db.commitTransaction();
					} else {
						db.rollbackTransaction();
					}
				} catch (IOException e) {
					log.error("", e);
				}
			}
			
			IxteroDatabaseManager.getInstance().closeDatabase(db, null);
		}
	}

	@Override
	public int getBindGroupCountByPid(String _pid) {
		log.info("查询群组数量:" + _pid);
		String sql = "SELECT count(*) FROM " + IxteroDbScript.TABLENAME_BINDGROUP;
		sql += " where pid = '" + _escapeSql(_pid) + "'";
		
		int count = 0;
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				cur = db.executeQueryWrap(sql);
				// count(*) yields a single row; if none comes back, or the query fails, the result
				// stays 0.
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

	@Override
	public IxteroBindGroup getBindGroup(String _id) {
		log.info("获取单个群组数据:" + _id);
		String sql = "SELECT * FROM " + IxteroDbScript.TABLENAME_BINDGROUP;
		sql += " where id = '" + _escapeSql(_id) + "'";

		IxteroBindGroup bg = null;
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				cur = db.executeQueryWrap(sql);
				// Only the first matching row is mapped; if several rows share the id, the rest
				// are ignored, and null means no match or a failure.
				if (cur.next()) {
					WrapRow r = cur.getRow();
					bg = _analyseBindGroupRow(r);
				}
			} else {
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("", e);
		} finally {
			IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
		}
		
		return bg;
	}

	@Override
	public void insertIntoBindGroupUserObjs(String _bgid, List<IxteroUser> _userList) {
		// Only the group id and username are copied from each IxteroUser; creator and manager keep
		// whatever values a new IxteroBindGroupUser starts with and are inserted as they stand.
		List<IxteroBindGroupUser> usernameList = new ArrayList<IxteroBindGroupUser>(); 
		for (IxteroUser user : _userList) {
			IxteroBindGroupUser bgUser = new IxteroBindGroupUser();
			bgUser.setBindgroupid(_bgid);
			bgUser.setUsername(user.getUsername());
			usernameList.add(bgUser);
		}

		this.insertIntoBindGroupUsers(_bgid, usernameList);
	}

	@Override
	public List<IxteroBindGroupUser> getBindGroupUserRelas(String _bgid) {
		log.info("获取群组关系列表:" + _bgid);
		String sql = "SELECT * FROM " + IxteroDbScript.TABLENAME_BINDGROUPUSER;
		sql += " where bindgroupid = '" + _escapeSql(_bgid) + "'";

		List<IxteroBindGroupUser> bguserList = new ArrayList<IxteroBindGroupUser>();
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				cur = db.executeQueryWrap(sql);
				while(cur.next()) {
					WrapRow r = cur.getRow();
					IxteroBindGroupUser bguser = _analyseBindGroupUserRow(r);
					bguserList.add(bguser);
				}
			} else {
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("", e);
		} finally {
			IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
		}
		
		return bguserList;
	}

	@Override
	public IxteroBindGroupUser getBindGroupUserRela(String _bgid, String _username) {
		log.info("获取单个群组关系数据:" + _bgid + ":" + _username);
		String sql = "SELECT * FROM " + IxteroDbScript.TABLENAME_BINDGROUPUSER;
		sql += " where bindgroupid = '" + _escapeSql(_bgid) + "'";
		sql += " and username = '" + _escapeSql(_username) + "'";

		IxteroBindGroupUser bguser = null;
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				cur = db.executeQueryWrap(sql);
				if (cur.next()) {
					WrapRow r = cur.getRow();
					bguser = _analyseBindGroupUserRow(r);
				}
			} else {
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("", e);
		} finally {
			IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
		}
		
		return bguser;
	}
	
	/**
	 * Used for statements that return no rows; each call gets and releases its own handle and
	 * begins no transaction, so each statement stands on its own. cur is never assigned, so
	 * closeDatabase receives null for it.
	 */
	private void _executeSql(String _sql) {
		log.info("执行sql:" + _sql);
		
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				db.execute(_sql);
			} else {
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("", e);
		} finally {
			IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
		}
	}

	@Override
	public void deleteAll() {
		log.warn("清理群组架构");
		// Keeps the group row whose id is '0' and removes every other one, then clears every
		// relation row. The two deletes are separate calls, so a failure in the first is logged
		// and the second still runs.
		String sql = "delete from " + IxteroDbScript.TABLENAME_BINDGROUP + " where id <> '" + "0" + "'";
		_executeSql(sql);
		
		sql = "delete from " + IxteroDbScript.TABLENAME_BINDGROUPUSER;
		_executeSql(sql);
	}

	@Override
	public void deleteBindGroupUser(String _bgid, String _username) {
		log.info("删除群组用户");
		String sql = "delete from " + IxteroDbScript.TABLENAME_BINDGROUPUSER;
		sql += " where bindgroupid = '" + _escapeSql(_bgid) + "'";
		sql += " and username = '" + _escapeSql(_username) + "'";
		_executeSql(sql);
	}
	
	public void deleteBindGroupAndUsers(String _bgid, List<IxteroBindGroupUser> bguList) {
		log.info("删除我管理的群组及群组用户");
		String usernames = "";
		String sql = "delete from " + IxteroDbScript.TABLENAME_BINDGROUPUSER;
		sql += " where bindgroupid = '" + _escapeSql(_bgid) + "'";
		
		for (IxteroBindGroupUser bgu : bguList) {
			// Example: users a and b build 'a','b', and the trailing comma is cut below, giving
			// username in ('a','b'); each name is escaped like the other values.
			usernames += "'" + _escapeSql(bgu.getUsername()) + "',";
		}
		if (usernames.length() > 0) {
			usernames = usernames.substring(0, usernames.length() - 1);
		}
		sql += " and username in (" + usernames + ")";
		// The relation rows go first, then the group row; each is its own _executeSql call, so the
		// group delete still runs if the first one fails.
		_executeSql(sql);
		
		sql = "delete from " + IxteroDbScript.TABLENAME_BINDGROUP + " where id = '" + _escapeSql(_bgid) + "'";
		_executeSql(sql);
	}

	@Override
	public void deleteJoinBindGroupUser(String _bgid, String _username) {
		log.info("退出我参与的群组及群组用户");
		
		this.deleteBindGroupUser(_bgid, _username);
		
		// After this user's relation row is removed, the group row with this id is deleted as
		// well; relation rows of other users in the group are not touched here.
		String sql = "delete from " + IxteroDbScript.TABLENAME_BINDGROUP + " where id = '" + _escapeSql(_bgid) + "'";
		_executeSql(sql);
	}

	@Override
	public void editBindGroupName(String _bgid, String _bgname) {
		log.info("编辑群组名称");
		String sql = "update " + IxteroDbScript.TABLENAME_BINDGROUP + " set name = '" + _escapeSql(_bgname) 
			+ "' where id = '" + _escapeSql(_bgid) + "'";
		_executeSql(sql);
	}

	@Override
	public void deleteBindGroupAndUser(String _bgid) {
		// Collects the group's current relation rows first so their usernames can scope the
		// relation delete in deleteBindGroupAndUsers.
		List<IxteroBindGroupUser> bguList = this.getBindGroupUserRelas(_bgid);
		this.deleteBindGroupAndUsers(_bgid, bguList);
	}

	@Override
	public int getBindGroupUserCount(String _bgid) {
		log.info("获取群组用户数:" + _bgid);
		String sql = "SELECT COUNT(*) FROM " + IxteroDbScript.TABLENAME_BINDGROUPUSER;
		sql += " where bindgroupid = '" + _escapeSql(_bgid) + "'";

		int userCount = 0;
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				cur = db.executeQueryWrap(sql);
				// The loop reads the single count row; if none arrives the result stays 0, which
				// is also what a failure returns.
				while(cur.next()) {
					WrapRow r = cur.getRow();
					userCount = r.getInteger(0);
				}
			} else {
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("", e);
		} finally {
			IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
		}
		
		return userCount;
	}

}

/*
 * Reads and writes user records, their department and group memberships, and per-user key/value
 * properties through the shared IxteroDatabaseManager. Every method that opens a database follows
 * the same pattern: get a database, run SQL, log and swallow any exception raised inside the try
 * block, and close the database and cursor in finally. Failures therefore reach callers only as an
 * empty list, null, zero or a missing write. Lookups and updates build SQL text with quotes
 * doubled by _escape, while inserts pass parameter arrays. saveUser and setUserProperty read first
 * to choose between insert and update, and insertIntoUsersAndCheck gathers existing usernames
 * before handing the list to the shared insert routine.
 */
package selsalin.ixtero.biz.dao.service.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import selsalin.ixtero.base.extend.database.IxteroDatabaseManager;
import selsalin.ixtero.base.extend.database.WrapCursor;
import selsalin.ixtero.base.extend.database.WrapDatabase;
import selsalin.ixtero.base.extend.database.WrapRow;
import selsalin.ixtero.biz.dao.service.IUCDaoUserService;
import selsalin.ixtero.biz.database.IxteroDbScript;
import selsalin.ixtero.biz.pojo.IxteroUser;
import selsalin.ixtero.log4j.Logger;

public class DefaultUCDaoUserService implements IUCDaoUserService {
	private static Logger log = Logger.getLogger(DefaultUCDaoUserService.class);
	
	/**
	 * Doubles single quotes so a value can be embedded in a quoted SQL literal.
	 */
	private static String _escape(String _value){
		// String.valueOf turns a null argument into the four-letter text null, so a null id or
		// value becomes that literal rather than failing; for example O'Neil becomes O''Neil.
		return String.valueOf(_value).replace("'", "''");
	}
	
	@Override
	public List<IxteroUser> getUserListByPid(String _pid){
		log.info("根据部门ID查询用户数据:"+_pid);
		// Joins the department-user link table to the user table and selects only t2.*, so result
		// columns keep the user table's order, which _analyseUserRow reads by position.
		String sql = "SELECT t2.* FROM "+IxteroDbScript.TABLENAME_DEPARTUSER+" t1, "+IxteroDbScript.TABLENAME_USER+" t2 ";
		sql += " where t1.deptid = '"+_escape(_pid)+"'";
		sql += " and t1.username = t2.username";
		List<IxteroUser> theList = new ArrayList<IxteroUser>();
		
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if(db!=null){
				cur = db.executeQueryWrap(sql);
				// Each row becomes one IxteroUser; with no matches, a null database or an error
				// the list simply stays empty and is never null.
				while(cur.next()){
					WrapRow r = cur.getRow();
					theList.add(_analyseUserRow(r));
				}
			}else{
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("",e);
		} finally{
			// Either argument may still be null here if getDatabase failed or returned null, or
			// the query threw before a cursor existed.
			IxteroDatabaseManager.getInstance().closeDatabase(db,cur);
		}
		return theList;
	}
	
	@Override
	public List<IxteroUser> getUserListByBindgroupid(String _bgid){
		log.info("根据群组ID查询用户数据:"+_bgid);
		// Same shape as the department lookup, but membership comes from the bind-group link
		// table.
		String sql = "SELECT t2.* FROM "+IxteroDbScript.TABLENAME_BINDGROUPUSER+" t1, "+IxteroDbScript.TABLENAME_USER+" t2 ";
		sql += " where t1.bindgroupid = '"+_escape(_bgid)+"'";
		sql += " and t1.username = t2.username";
		List<IxteroUser> theList = new ArrayList<IxteroUser>();
		
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if(db!=null){
				cur = db.executeQueryWrap(sql);
				while(cur.next()){
					WrapRow r = cur.getRow();
					theList.add(_analyseUserRow(r));
				}
			}else{
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("",e);
		} finally{
			IxteroDatabaseManager.getInstance().closeDatabase(db,cur);
		}
		return theList;
	}
	
	
	/**
	 * Reads columns 0 to 15 by position, the same order the 16 insert placeholders use, so adding
	 * or reordering user table columns breaks both places; sex and priority are read as integers.
	 */
	private IxteroUser _analyseUserRow(WrapRow r) throws IOException {
		String username = r.getString(0);
		String name = r.getString(1);
		String nick = r.getString(2);
		String label = r.getString(3);
		String type = r.getString(4);
		String mobile = r.getString(5);
		String phone = r.getString(6);
		String email = r.getString(7);
		int sex = r.getInteger(8);
		int priority = r.getInteger(9);
		String voipphone = r.getString(10);
		String voipphonepass = r.getString(11);
		String ext1 = r.getString(12);
		String ext2 = r.getString(13);
		String ext3 = r.getString(14);
		String ext4 = r.getString(15);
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
	
	@Override
	public IxteroUser getUserByUsername(String _username){
		log.info("获取用户数据:"+_username);
		// SELECT * again relies on the table's column order for _analyseUserRow.
		String sql = "SELECT * FROM "+IxteroDbScript.TABLENAME_USER+" t2 ";
		sql += " where username = '"+_escape(_username)+"'";
		
		IxteroUser user = null;
		
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if(db!=null){
				cur = db.executeQueryWrap(sql);
				// Only the first matching row is used; no match or any error leaves user as null.
				if(cur.next()){
					WrapRow r = cur.getRow();
					user = _analyseUserRow(r);
				}
			}else{
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("",e);
		} finally{
			IxteroDatabaseManager.getInstance().closeDatabase(db,cur);
		}
		return user;
	}
	
	@Override
	public void insertIntoUser(IxteroUser _user){
		// A null user is ignored without logging.
		if(_user!=null){
			List<IxteroUser> userList=new ArrayList<IxteroUser>();
			userList.add(_user);
			
			insertIntoUsers(userList);
		}
	}
	
	@Override
	public void insertIntoUsers(List<IxteroUser> _userList){
		// A null existing-user map means no row is skipped.
		_insertIntoUsers(_userList, null);
	}
	
	/**
	 * 
	 * @param _userList
	 * @param _exitsUser 已经存在的用户、key-value相同，value无效
	 */
	private void _insertIntoUsers(List<IxteroUser> _userList, Map<String, String> _exitsUser){
		// This call sits outside the try block, so a null list throws to the caller instead of
		// being logged.
		log.info("插入用户数据:"+_userList.size());
		WrapDatabase db = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if(db!=null){
				// All rows of one call share a single transaction, committed in finally.
				db.beginTransaction();
				String sql = "insert into "+IxteroDbScript.TABLENAME_USER;
				// Sixteen placeholders, filled in the same column order that _analyseUserRow
				// reads.
				sql += " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				for(IxteroUser user:_userList){
					if(_exitsUser!=null){
						// Membership is tested by a non-null value, which holds because
						// insertIntoUsersAndCheck stores the username as both key and value.
						if(_exitsUser.get(user.getUsername())!=null){
							log.info("已存在的用户不进行插入:"+user.getUsername());
							continue;
						}
					}
					List paramsList = new ArrayList();
					paramsList.add(user.getUsername());
					paramsList.add(user.getName());
					paramsList.add(user.getNick());
					paramsList.add(user.getLabel());
					paramsList.add(user.getType());
					paramsList.add(user.getMobile());
					paramsList.add(user.getPhone());
					paramsList.add(user.getEmail());
					paramsList.add(user.getSex());
					paramsList.add(user.getPriority());
					paramsList.add(user.getVoipphone());
					paramsList.add(user.getVoipphonepass());
					paramsList.add(user.getExt1());
					paramsList.add(user.getExt2());
					paramsList.add(user.getExt3());
					paramsList.add(user.getExt4());
					// An exception on one row ends the loop, so later users in the list are not
					// attempted.
					db.execute(sql, paramsList.toArray());
				}
			}else{
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("",e);
		} finally{
			if(db!=null){
				try {
					// Commit runs even after a caught exception, so rows inserted before the
					// failure are kept.
					db.commitTransaction();
				} catch (IOException e) {
					log.error("",e);
				}
			}
			// No cursor was opened here, so only the database is passed.
			IxteroDatabaseManager.getInstance().closeDatabase(db,null);
		}
	}
	
	@Override
	public int getUserCountByPid(String _pid){
		log.info("查询用户数量(根据部门ID):"+_pid);
		// Counts link rows only; it does not join to the user table.
		String sql = "SELECT count(*) FROM "+IxteroDbScript.TABLENAME_DEPARTUSER;
		sql += " where deptid = '"+_escape(_pid)+"'";
		int count = 0;
		
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if(db!=null){
				cur = db.executeQueryWrap(sql);
				if(cur.next()){
					// Count stays 0 for an empty result, a null database or an error.
					count=cur.getRow().getInteger(0);
				}
			}else{
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("",e);
		} finally{
			IxteroDatabaseManager.getInstance().closeDatabase(db,cur);
		}
		return count;
	}
	
	/**
	 * Runs one statement outside any transaction; cur is never assigned and stays null.
	 */
	private void _executeSql(String _sql){
		log.info("执行sql:"+_sql);
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if(db!=null){
				db.execute(_sql);
			}else{
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("",e);
		} finally{
			IxteroDatabaseManager.getInstance().closeDatabase(db,cur);
		}
	}
	
	@Override
	public void updateUser(IxteroUser _user){
		log.info("更新数据:"+_user);
		WrapDatabase db = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if(db!=null){
				db.beginTransaction();
				String sql = "update "+IxteroDbScript.TABLENAME_USER;
				sql += " set ";
				// Setting username to itself gives SET a first clause, so every optional clause
				// below can begin with a comma; without it an update of only name would produce
				// "set ,name".
				sql += " username = '"+_escape(_user.getUsername())+"'";
				// Null fields are left out and keep their stored value, so this method cannot
				// clear a column to null.
				if(_user.getName()!=null){
					sql += " ,name = '"+_escape(_user.getName())+"'";
				}
				if(_user.getNick()!=null){
					sql += " ,nick = '"+_escape(_user.getNick())+"'";
				}
				if(_user.getType()!=null){
					sql += " ,type = '"+_escape(_user.getType())+"'";
				}
				if(_user.getLabel()!=null){
					sql += " ,label = '"+_escape(_user.getLabel())+"'";
				}
				if(_user.getMobile()!=null){
					sql += " ,mobile = '"+_escape(_user.getMobile())+"'";
				}
				if(_user.getPhone()!=null){
					sql += " ,phone = '"+_escape(_user.getPhone())+"'";
				}
				if(_user.getEmail()!=null){
					sql += " ,email = '"+_escape(_user.getEmail())+"'";
				}
				// Priority and sex are appended unquoted and unconditionally, so they are always
				// overwritten.
				sql += ", priority = "+_user.getPriority();
				sql += ", sex = "+_user.getSex();
				if(_user.getVoipphone()!=null){
					sql += " ,voipphone = '"+_escape(_user.getVoipphone())+"'";
				}
				if(_user.getVoipphonepass()!=null){
					sql += " ,voipphonepass = '"+_escape(_user.getVoipphonepass())+"'";
				}
				if(_user.getExt1()!=null){
					sql += " ,ext1 = '"+_escape(_user.getExt1())+"'";
				}
				if(_user.getExt2()!=null){
					sql += " ,ext2 = '"+_escape(_user.getExt2())+"'";
				}
				if(_user.getExt3()!=null){
					sql += " ,ext3 = '"+_escape(_user.getExt3())+"'";
				}
				if(_user.getExt4()!=null){
					sql += " ,ext4 = '"+_escape(_user.getExt4())+"'";
				}
				sql += " where username = '"+_escape(_user.getUsername())+"'";
				db.execute(sql);
			}else{
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("",e);
		} finally{
			if(db!=null){
				try {
					db.commitTransaction();
				} catch (IOException e) {
					log.error("",e);
				}
			}
			IxteroDatabaseManager.getInstance().closeDatabase(db,null);
		}
	}
	
	@Override
	public void saveUser(IxteroUser _user){
		// Chooses update or insert from a lookup; a failed lookup also returns null and leads to
		// an insert attempt.
		IxteroUser exitUser = getUserByUsername(_user.getUsername());
		if(exitUser!=null){
			updateUser(_user);
		}else{
			insertIntoUser(_user);
		}
	}
	
	@Override
	public void deleteUser(String _username){
		// The user row and the department links are deleted in two separate calls, each on its own
		// database and without a shared transaction.
		_executeSql("delete from "+IxteroDbScript.TABLENAME_USER+" where username = '"+_escape(_username)+"'");
		_executeSql("delete from "+IxteroDbScript.TABLENAME_DEPARTUSER+" where username = '"+_escape(_username)+"'");
	}
	
	/**
	 * 进行已有数据的效验，将已存在的数据忽略更新
	 * @param _userList
	 */
	@Override
	public void insertIntoUsersAndCheck(List<IxteroUser> _userList){
		// Key and value are both the username, as _insertIntoUsers expects.
		Map<String, String> exitsUser = new HashMap<String, String>();
		
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if(db!=null){
				// One existence query per user in the list.
				for(IxteroUser u:_userList){
					String sql = "select username from "+IxteroDbScript.TABLENAME_USER+" where username = '"+_escape(u.getUsername())+"'";
					cur = db.executeQueryWrap(sql);
					if(cur.next()){
						exitsUser.put(u.getUsername(), u.getUsername());
					}
					// Passing a null database closes only the cursor, so the same database is
					// reused for the next user; resetting cur keeps finally from closing it a
					// second time.
					IxteroDatabaseManager.getInstance().closeDatabase(null,cur);
					cur = null;
				}
			}else{
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("",e);
		} finally{
			IxteroDatabaseManager.getInstance().closeDatabase(db,cur);
		}
		
		// Runs even if the check failed; for example, with a null database the map stays empty and
		// every user is attempted.
		_insertIntoUsers(_userList, exitsUser);
	}
	
	@Override
	public String getUserProperty(String _username, String _key){
		log.info("获取用户属性:"+_username+":"+_key);
		String sql = "SELECT value FROM "+IxteroDbScript.TABLENAME_USER_PROP+" t2 ";
		sql += " where username = '"+_escape(_username)+"'";
		// Matches on both username and key; only the first row's value is returned.
		sql += " and key = '"+_escape(_key)+"'";
		String resValue = null;
		
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if(db!=null){
				cur = db.executeQueryWrap(sql);
				if(cur.next()){
					resValue = cur.getRow().getString(0);
				}
			}else{
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("",e);
		} finally{
			IxteroDatabaseManager.getInstance().closeDatabase(db,cur);
		}
		// Null here means no row, a stored null value, or an error.
		return resValue;
	}
	
	@Override
	public void setUserProperty(String _username, String _key, String _value){
		log.info("更新数据:"+_username+":"+_key+":"+_value);
		// Any null result, including one caused by a failed lookup, leads to an insert.
		String resValue = getUserProperty(_username, _key);
		if(resValue==null){
			WrapDatabase db = null;
			try {
				db = IxteroDatabaseManager.getInstance().getDatabase();
				if(db!=null){
					db.beginTransaction();
					String sql = "insert into "+IxteroDbScript.TABLENAME_USER_PROP;
					// Seven columns: username, key and value, followed by four empty strings.
					sql += " values(?,?,?,?,?,?,?)";
					List paramsList = new ArrayList();
					paramsList.add(_username);
					paramsList.add(_key);
					paramsList.add(_value);
					paramsList.add("");
					paramsList.add("");
					paramsList.add("");
					paramsList.add("");
					db.execute(sql, paramsList.toArray());
				}else{
					log.error("db is null");
				}
			} catch (Exception e) {
				log.error("",e);
			} finally{
				if(db!=null){
					try {
						db.commitTransaction();
					} catch (IOException e) {
						log.error("",e);
					}
				}
				IxteroDatabaseManager.getInstance().closeDatabase(db,null);
			}
		}else{
			// An equal value skips the write; a null _value differing from the stored one is
			// written as the text null by _escape.
			if(!resValue.equals(_value)){
				WrapDatabase db = null;
				try {
					db = IxteroDatabaseManager.getInstance().getDatabase();
					if(db!=null){
						db.beginTransaction();
						String sql = "update "+IxteroDbScript.TABLENAME_USER_PROP;
						sql += " set ";
						sql += " value = '"+_escape(_value)+"'";
						sql += " where username = '"+_escape(_username)+"'";
						sql += " and key = '"+_escape(_key)+"'";
						db.execute(sql);
					}else{
						log.error("db is null");
					}
				} catch (Exception e) {
					log.error("",e);
				} finally{
					if(db!=null){
						try {
							db.commitTransaction();
						} catch (IOException e) {
							log.error("",e);
						}
					}
					IxteroDatabaseManager.getInstance().closeDatabase(db,null);
				}
			}
		}
	}
}

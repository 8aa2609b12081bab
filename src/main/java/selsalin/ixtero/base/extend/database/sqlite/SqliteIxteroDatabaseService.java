/*
 * Opens the SQLite database of the logged-in user and makes sure its tables exist. getDatabase
 * names the file db_<username>.rdb, resolves its path through SqliteDatabaseImpl and opens a new
 * connection on each call. The first time a path is seen, it runs the DefaultIxteroDbScript script
 * of each table that sqlite_master does not list. checkTableExists and executeSql both work on the
 * freshly opened wrapper.
 */
package selsalin.ixtero.base.extend.database.sqlite;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;

import selsalin.ixtero.base.extend.database.DefaultIxteroDbScript;
import selsalin.ixtero.base.extend.database.IIxteroDatabaseService;
import selsalin.ixtero.base.extend.database.IxteroDatabaseManager;
import selsalin.ixtero.base.extend.database.WrapCursor;
import selsalin.ixtero.base.extend.database.WrapDatabase;
import selsalin.ixtero.biz.exception.IxteroDatabaseException;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;

public class SqliteIxteroDatabaseService implements IIxteroDatabaseService {
	private static Logger log = Logger.getLogger(SqliteIxteroDatabaseService.class);
	/**
	 * Path of the database most recently set up. It is static, so it is shared by every service
	 * instance.
	 */
	private static String initdb = null;
	private IxteroDatabaseManager dbMgr= IxteroDatabaseManager.getInstance();
	/**
	 * Name from the latest getDatabase call; empty before any call.
	 */
	private String dbname = "";

	public SqliteIxteroDatabaseService() {}

	public WrapDatabase getDatabase() throws IxteroDatabaseException {
		String username = RXMPPClientManager.getInstance().getLoginUsername();
		// Without a logged-in user there is no file name to build, so the call fails with code 1.
		if (null == username) {
			log.warn("用户未登录,数据获取失败");
			throw new IxteroDatabaseException("1","用户未登录，数据库获取失败");
		}
		dbname = "db_" + username + ".rdb";

		SqliteDatabaseImpl db = null;
		String path = null;
		try {

			path = new SqliteDatabaseImpl(null).getDatabasePathImpl(dbname);
			log.info("路径:" + path);
			// Loads the SQLite JDBC driver by class name before asking DriverManager for a
			// jdbc:sqlite: connection to the path.
			Class.forName("org.sqlite.JDBC").newInstance();
			Connection conn = DriverManager.getConnection("jdbc:sqlite:" + path);

			db = new SqliteDatabaseImpl(conn);

		} catch (Exception e) {

			// A failure while opening is only logged. db stays null, setup is skipped, and null is
			// returned.
			log.error(e.getMessage());
		}

		// initdb holds the path of the last database set up, so table setup runs again when
		// another user's database, or one in another directory, is opened.
		if ((null != db) && (!path.equals(initdb))) {
			// Interning makes equal path strings share one monitor, so concurrent callers for the
			// same file are serialized here.
			synchronized (path.intern()) {

				// Rechecked inside the lock so a second caller for the same path does not repeat
				// setup.
				if (path.equals(initdb)) {
					return db;
				}

				log.info("初始化数据库-开始");
				Map<String, String> theMap = DefaultIxteroDbScript.getTableScript();
				if (theMap.size() > 0)
					for (String tablename : theMap.keySet()) {
						// Only missing tables run their script. A failed script is logged, the
						// loop goes on, and initdb is still set.
						boolean flag = checkTableExists(db, tablename);
						if (flag) {
							log.info("表已存在，不需要初始化:" + tablename);
						} else {
							log.info("表不存在，需要初始化:" + tablename);
							boolean initFlag = executeSql(db, theMap.get(tablename));
							if (initFlag) {
								log.info("表数据初始化成功:" + tablename);
							} else {
								log.error("表数据初始化失败:" + tablename);
							}
						}
					}
				log.info("初始化数据库-结束");
				initdb = path;
			}
		}
		return db;
	}

	private boolean executeSql(WrapDatabase db, String _sql) {
		boolean flag = false;
		if (null == db)
			return flag;
		try {
			// Each script runs in its own transaction. commitTransaction sits in finally, so the
			// transaction begun here is ended even when execute failed.
			db.beginTransaction();
			db.execute(_sql);
			flag = true;
		} catch (Exception e1) {
			log.error("", e1);
		} finally {
			if (null != db)
				try {
					db.commitTransaction();
				} catch (IOException e) {
					log.error("", e);
				}
		}
		return flag;
	}

	public String getDbname() {
		return this.dbname;
	}

	private boolean checkTableExists(WrapDatabase db, String _tablename) {
		boolean flag = false;
		// A count above 0 means the table exists. Any error leaves flag false, so the table is
		// treated as missing and its script runs.
		String sqlSelectTable = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='" + _tablename + "'";
		int tablecount = 0;
		if (null == db)
			return flag;
		WrapCursor cur = null;
		try {
			cur = db.executeQueryWrap(sqlSelectTable);
			if (cur.next()) {
				tablecount = cur.getRow().getInteger(0);
			}
			if (tablecount > 0)
				flag = true;
		} catch (Exception e1) {
			log.error("", e1);
		} finally {
			// The cursor, which is null if the query failed, is handed to the manager's
			// closeDatabase with no database.
			this.dbMgr.closeDatabase(null, cur);
		}
		return flag;
	}
}

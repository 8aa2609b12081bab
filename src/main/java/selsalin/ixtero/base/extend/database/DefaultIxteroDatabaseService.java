/*
 * Opens the logged-in user's database and, once per database name, brings its tables in line with
 * the scripts from DefaultIxteroDbScript. getDatabase builds the name and a WrapDatabase, then for
 * each scripted table calls checkTableExists. It either creates the table with executeSql or
 * rebuilds it with reCreateTableIfNeed, which reads columns through getTableCols and copies the
 * shared ones found by retainAll and listed by join. The static initdb is shared by all instances
 * and updated under a lock on the interned name, so setup is skipped while the same database stays
 * current. Cursors are released through IxteroDatabaseManager.closeDatabase, which leaves the
 * database open.
 */
package selsalin.ixtero.base.extend.database;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import selsalin.ixtero.biz.exception.IxteroDatabaseException;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;

/**
 * 默认的数据库服务
 *
 */
public class DefaultIxteroDatabaseService implements IIxteroDatabaseService {

    private static Logger log = Logger.getLogger(DefaultIxteroDatabaseService.class);

    /**
     * Name of the last database set up, so table setup runs again when another user's database
     * is opened.
     */
    private static String initdb = null;

    /***
     * 数据库管理类
     */
    private IxteroDatabaseManager dbMgr = IxteroDatabaseManager.getInstance();

    // db_" + user + ".rdb
    private String dbname = "";

    @Override
    public WrapDatabase getDatabase() throws IxteroDatabaseException {
        // Without a logged-in user there is no name to build, so the call fails with an exception
        // rather than returning null.
        String user = RXMPPClientManager.getInstance().getLoginUsername();
        if (user == null) {
            log.warn("用户未登录,数据获取失败");
            throw new IxteroDatabaseException("1", "用户未登录，数据库获取失败");
        }

        // Kept in a field so getDbname reports the last name built by this instance; for example,
        // user "u1" gives "db_u1.rdb".
        this.dbname = "db_" + user + ".rdb";
        WrapDatabaseImpl db = null;
        try {
            // A throwaway instance resolves the path only for logging. Any exception in this block
            // is logged and leaves db null, so the method returns null and skips table setup.
            String path = new WrapDatabaseImpl(null).getDatabasePathImpl(dbname);
            log.info("路径:" + path);
            db = new WrapDatabaseImpl(null);
        } catch (Exception e) {
            log.error(e.getMessage());
        }

        if (db != null) {
            // The unlocked test skips the lock in the common case, and the repeat inside the lock
            // stops two threads from setting up the same database twice.
            if (!dbname.equals(initdb)) {
                // Interning makes equal names share one lock object, so threads opening the same
                // database wait for each other.
                synchronized (dbname.intern()) {
                    if (!dbname.equals(initdb)) {
                        log.info("初始化数据库-开始");

                        // 创建数据表
                        Map<String, String> theMap = DefaultIxteroDbScript.getTableScript();

                        // An empty script map skips the loop, but the database is still marked as
                        // set up below.
                        if (theMap.size() > 0) {
                            for (String tablename : theMap.keySet()) {
                                // 若表已存在，是否需要更新表结构
                                boolean flag = checkTableExists(db, tablename);
                                // Existing tables go through the rebuild instead of creation;
                                // continue skips the create step for them.
                                if (flag) {
                                    log.info("表已存在，不需要初始化:" + tablename);
                                    // 检查表是否有变更，需要重新生成表结构
                                    reCreateTableIfNeed(db, tablename, theMap.get(tablename));
                                    continue;
                                }

                                log.info("表不存在，需要初始化:" + tablename);
                                // 创建表
                                boolean initFlag = executeSql(db, theMap.get(tablename));
                                // A failed create is only logged, and the loop goes on to the next
                                // table.
                                if (initFlag) {
                                    log.info("表数据初始化成功:" + tablename);
                                } else {
                                    log.error("表数据初始化失败:" + tablename);
                                }
                            }
                        }

                        log.info("初始化数据库-结束");
                        // Set even when some tables failed, so they are not retried for this
                        // database.
                        initdb = dbname;
                    }
                }
            }
        }

        // Null when construction failed above, in which case no setup has run.
        return db;
    }

    @Override
    public String getDbname() {
        // Empty until getDatabase has run on this instance. It keeps the name even when that call
        // failed after building it.
        return this.dbname;
    }

    /***
     * 执行sql语句
     * @param db
     * @param _sql
     * @return
     */
    private boolean executeSql(WrapDatabase db, String _sql) {
        // Returns true only if execute did not throw. A null db returns false without touching
        // transactions.
        boolean flag = false;
        if (db == null) {
            return flag;
        }
        try {
            db.beginTransaction();
            db.execute(_sql);

            flag = true;

        } catch (Exception e) {
            log.error("", e);
        } finally {
            if (db != null) {
                try {
                    // Commit runs in finally, so the transaction opened above is ended whether or
                    // not execute succeeded.
                    db.commitTransaction();

                } catch (IOException e) {
                    log.error("", e);
                }
            }
        }
        return flag;
    }

    /**
     * 查询表是否存在
     *
     * @param db
     * @param _tablename
     * @return
     */
    private boolean checkTableExists(WrapDatabase db, String _tablename) {
        boolean flag = false;
        // Counts sqlite_master rows of type table with exactly this name; a count above zero means
        // the table exists.
        String sqlSelectTable = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='" + _tablename + "'";

        int tablecount = 0;
        if (db == null) {
            return flag;
        }

        WrapCursor cur = null;
        try {
            // Any exception from the query or the row read is logged and leaves the result false,
            // which the caller treats as a missing table and tries to create.
            cur = db.executeQueryWrap(sqlSelectTable);

            if (cur.next()) {
                tablecount = cur.getRow().getInteger(0);
            }

            if (tablecount > 0) {
                flag = true;
            }
        } catch (Exception e) {
            log.error("", e);
        } finally {

            // Passing null as the database closes only the cursor, so db stays open for the
            // caller's next steps.
            this.dbMgr.closeDatabase(null, cur);
        }
        return flag;
    }

    /**
     * 若实体表发生变化，需要重新生成实体表，并将旧数据插入新表
     * 若实体表没有变化，则不处理
     *
     * @param db
     * @param tableName
     * @param targetTableSql
     */
    private void reCreateTableIfNeed(WrapDatabase db, String tableName, String targetTableSql) {
        // The table is always renamed, rebuilt and refilled with the shared columns, whether or
        // not the schema changed. temp_table is a fixed name. Any exception is logged, a renamed
        // table is put back, and the transaction is still committed.
        String reNameTableSql = "ALTER TABLE " + tableName + " RENAME TO temp_table";
        // Tracks whether the rename ran, so the catch block moves temp_table back only when it
        // really holds the old table.
        boolean renamed = false;
        try {
            db.beginTransaction();

            // getTableCols gives an empty list when its query throws. In that case the old table
            // is dropped and recreated from the script, and its rows are not carried over.
            List<String> oldColList = getTableCols(db, tableName);
            if (oldColList.isEmpty()) {
                // 删除当前表，生成新表
                db.execute("DROP TABLE IF EXISTS " + tableName);
                db.execute(targetTableSql);
            } else {
                //修改旧表
                db.execute(reNameTableSql);
                renamed = true;
                //重新生成新表
                db.execute(targetTableSql);

                List<String> newColList = getTableCols(db, tableName);
                // Keeps the new table's columns that also exist in the old one, in the new table's
                // order. For example, old (id,name,age) and new (id,name,email) give id,name.
                List<String> targetCols = retainAll(newColList, oldColList);
                if (!targetCols.isEmpty()) {
                    //将旧表数据，插入到新表中
                    String cols = join(targetCols.toArray(), ",");
                    // The same column list is used on both sides, so each old value lands in the
                    // column of the same name, e.g. INSERT INTO t(id,name) SELECT id,name FROM
                    // temp_table.
                    String insertSql = "INSERT INTO " + tableName + "(" + join(targetCols.toArray(), ",") + ") SELECT " + cols + " FROM temp_table";
                    db.execute(insertSql);
                }
                //删除旧表
                db.execute("DROP TABLE IF EXISTS temp_table  ");
            }

        } catch (Exception e) {
            log.error("", e);
            // The half-built new table is dropped first so the rename back to the original name
            // does not collide with it.
            if (renamed) {
                try {
                    db.execute("DROP TABLE IF EXISTS " + tableName);
                    db.execute("ALTER TABLE temp_table RENAME TO " + tableName);
                } catch (Exception ex) {
                    log.error("", ex);
                }
            }
        } finally {
            if (db != null) {
                try {
                    db.commitTransaction();
                } catch (IOException e) {
                    log.error("", e);
                }
            }
        }
    }

    /**
     * 获取表字段
     *
     * @param db
     * @param tableName
     * @return
     */
    private List<String> getTableCols(WrapDatabase db, String tableName) {

        // limit 1 keeps the query small; only the result's column labels are used, never its rows.
        String sql = "select * from " + tableName + " limit 1 ";

        WrapCursor cur = null;
        List<String> value = new ArrayList<String>();
        try {
            cur = db.executeQueryWrap(sql);
            // If the query throws, value stays the empty list created above.
            value = cur.getLabelList();
        } catch (Exception e) {
            log.error("", e);
        } finally {
            this.dbMgr.closeDatabase(null, cur);
        }
        return value;
    }

    /**
     * 取交集
     *
     * @param collection
     * @param retain
     * @return
     */
    public static <E> List<E> retainAll(Collection<E> collection, Collection<?> retain) {
        // Sized to the smaller collection, which bounds how many elements the result can hold.
        List<E> list = new ArrayList<E>(Math.min(collection.size(), retain.size()));

        for (E obj : collection) {
            // Order and duplicates follow the first collection. The second is only searched with
            // contains, which compares with equals.
            if (retain.contains(obj)) {
                list.add(obj);
            }
        }
        return list;
    }

    /***
     * 拼接字符串
     *
     * @param array
     * @param separator
     * @return
     */
    public static String join(Object[] array, String separator) {
        // null array yields null
        if (array == null) {
            return null;
        }
        int arraySize = array.length;
        int bufSize = 0;
        if (arraySize == 0) {
            bufSize = 0;
        } else {
            // Capacity assumes each element is as long as the first plus a separator. For example,
            // a first element "id" with 3 elements gives (2+1)*3 = 9, or 16 per element when the
            // first is null. It is only a hint, since the buffer grows as needed.
            bufSize = ((array[0] == null ? 16 : array[0].toString().length()) + 1) * arraySize;
        }

        StringBuffer buf = new StringBuffer(bufSize);
        for (int i = 0; i < arraySize; i++) {
            if (i > 0) {
                buf.append(separator);
            }
            // Null elements add no text but still get separators, so {"a",null,"b"} gives "a,,b".
            if (array[i] != null) {
                buf.append(array[i]);
            }
        }
        return buf.toString();
    }
}

/*
 * A singleton front for database access. getDatabase asks the service registered in
 * IxteroDatabaseFactory for a database on each call, so the service must be set before then.
 * closeDatabase closes a cursor, a database or both, and drops the database from the shared
 * synchronized list that addToDbPool fills. initDatabase opens the database and closes it straight
 * away, which triggers the table setup when the service is DefaultIxteroDatabaseService.
 */
package selsalin.ixtero.base.extend.database;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import selsalin.ixtero.biz.exception.IxteroDatabaseException;
import selsalin.ixtero.log4j.Logger;

/**
 * 提供数据库操作的访问接口。
 *
 */
public class IxteroDatabaseManager {

    private static Logger log = Logger.getLogger(IxteroDatabaseManager.class);
    private static volatile IxteroDatabaseManager instance = null;

    /***
     * 数据库服务创建工厂类
     */
    private IxteroDatabaseFactory dbFactory = IxteroDatabaseFactory.getInstance();

    /***
     * 数据库列表
     */
    private List<WrapDatabase> dbList = Collections.synchronizedList(new ArrayList<WrapDatabase>());

    /***
     * 构建数据库操作类
     */
    private IxteroDatabaseManager() {
        _init();
    }

    /***
     * 初始化方法
     */
    private void _init() {
    }

    /***
     * 获取唯一实例
     *
     * @return
     */
    public static IxteroDatabaseManager getInstance() {
        if (instance == null) {
            synchronized (IxteroDatabaseManager.class) {
                if (instance == null) {
                    instance = new IxteroDatabaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * @return the dbList
     */
    public List<WrapDatabase> getDbList() {
        // Returns the live list itself, a synchronized list; iteration must hold its lock.
        return this.dbList;
    }

    /***
     * 添加db实例到缓存
     *
     * @param _db
     */
    public void addToDbPool(WrapDatabase _db) {
        if (_db != null) {
            // Null is ignored, so the list only holds real databases.
            this.dbList.add(_db);
        }
    }

    public void initDatabase() {
        try {
            // Errors such as no logged-in user are logged instead of thrown. closeDatabase ignores
            // the null that comes back when no service is set.
            WrapDatabase db = getDatabase();
            closeDatabase(db);
        } catch (IxteroDatabaseException e) {
            log.error(e.getMessage());
        }
    }

    /***
     * 获取数据库对象
     *
     * @return
     * @throws IxteroDatabaseException
     */
    public WrapDatabase getDatabase() throws IxteroDatabaseException {
        WrapDatabase database = null;
        // A missing service yields null instead of an exception, so callers must check for null as
        // well as catch IxteroDatabaseException.
        if (dbFactory.getDatabaseService() == null) {
            log.error("database service is null");
            return database;
        }
        database = dbFactory.getDatabaseService().getDatabase();
        return database;
    }

    // 关闭数据库
    public void closeDatabase(WrapDatabase db) {
        closeDatabase(db, null);
    }

    // 关闭数据库
    public void closeDatabase(WrapDatabase db, WrapCursor _cur) {

        // 关闭游标对象
        if (_cur != null) {
            try {
                _cur.close();
            } catch (IOException e) {
                log.error("", e);
            }
        }

        // 关闭db连接
        if (db != null) {
            log.debug("关闭数据库");
            try {
                db.close();
            } catch (IOException e) {
                log.error("", e);
            } finally {
                // Removal runs in finally, so a database whose close throws still leaves the list.
                // remove matches by equals, which WrapDatabase redeclares.
                boolean flag = this.dbList.remove(db);
                log.debug("关闭数据库链接结果:" + flag);
            }
        }
    }
}

/*
 * Implements WrapDatabase around a wrapped object that no method reads. The transaction, close and
 * path methods do nothing or return null, and executeQueryWrap returns null. Both execute methods
 * only write SQL to the debug log; the parameter form first merges the values in through
 * IxteroGlobals.getSqlInsertComplete with a single-quote delimiter.
 */
package selsalin.ixtero.base.extend.database;

import java.io.IOException;

import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.utils.IxteroGlobals;

public class WrapDatabaseImpl implements WrapDatabase {

    private Logger log = Logger.getLogger(WrapDatabase.class);

    /**
     * Set when the instance is built, and setCreatetime can overwrite it.
     */
    private long createtime = System.currentTimeMillis();

    private Object db;

    private Throwable th;

    public WrapDatabaseImpl(Object _db) {
        this.db = _db;
        this.th = new Throwable();

    }

    @Override
    public long getCreatetime() {

        return createtime;
    }

    @Override
    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    @Override
    public void beginTransaction() throws IOException {

    }

    @Override
    public void commitTransaction() throws IOException {

    }

    @Override
    public void rollbackTransaction() throws IOException {

    }

    @Override
    public void close() throws IOException {

    }

    @Override
    public void execute(String sql) throws IOException {
        log.debug("execute:" + sql);
    }

    @Override
    public WrapCursor executeQueryWrap(String sql) throws IOException {
        log.debug("executeQuery:" + sql);
        return null;
    }

    @Override
    public void execute(String sql, Object[] params) throws IOException {
        // params is an array, so this line logs its identity string, not its values; the merged
        // SQL is logged two lines below.
        log.debug("executeQuery(obj params):" + sql + ":" + params);
        String sqlcomp = IxteroGlobals.getSqlInsertComplete(sql, params, "'");
        log.debug(sqlcomp);
    }

    /***
     * 获取数据库路径
     */
    @Override
    public String getDatabasePathImpl(String dbname) {
        return null;
    }

}

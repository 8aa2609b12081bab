/*
 * Adapts a shared SQLiteDatabase to WrapDatabase. Transaction calls map onto SQLite's begin,
 * mark-successful and end. SQL errors from queries and executes are rethrown as IOException with
 * the original message, and each statement is logged at debug level first.
 */
package selsalin.ixtero.api.android;

import java.io.IOException;

import android.database.sqlite.SQLiteDatabase;

import selsalin.ixtero.base.extend.database.WrapCursor;
import selsalin.ixtero.base.extend.database.WrapDatabase;
import selsalin.ixtero.log4j.Logger;

/**
 * WrapDatabase 在 Android SQLiteDatabase 上的实现。数据库由服务共用，close 不关闭它；
 * 事务按线程进行（SQLiteDatabase 的事务与当前线程绑定）
 */
public class AndroidDatabaseImpl implements WrapDatabase
{
    private Logger log = Logger.getLogger(AndroidDatabaseImpl.class);

    /**
     * Defaults to construction time; callers may overwrite it through setCreatetime.
     */
    private long createtime = System.currentTimeMillis();

    private SQLiteDatabase db;

    public AndroidDatabaseImpl(SQLiteDatabase db)
    {
        this.db = db;
    }

    @Override
    public void beginTransaction() throws IOException
    {
        db.beginTransaction();
    }

    @Override
    public void commitTransaction() throws IOException
    {
        // Marking success before endTransaction is what makes the end commit. Outside a
        // transaction, this call does nothing.
        if (db.inTransaction())
        {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    @Override
    public void rollbackTransaction() throws IOException
    {
        if (db.inTransaction())
        {
            // Ending without marking success rolls the transaction back.
            db.endTransaction();
        }
    }

    @Override
    public WrapCursor executeQueryWrap(String sql) throws IOException
    {
        log.debug("executeQuery:" + sql);
        try
        {
            // The returned cursor holds database resources until its close is called.
            return new AndroidCursorImpl(db.rawQuery(sql, null));
        }
        catch (Exception e)
        {
            // Only the message is carried into the IOException; callers see I/O failure for any
            // SQL error.
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public void execute(String sql) throws IOException
    {
        log.debug("execute:" + sql);
        try
        {
            db.execSQL(sql);
        }
        catch (Exception e)
        {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public void execute(String sql, Object[] params) throws IOException
    {
        log.debug("execute(obj params):" + sql);
        try
        {
            db.execSQL(sql, params);
        }
        catch (Exception e)
        {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public void close() throws IOException
    {
    }

    @Override
    public long getCreatetime()
    {
        return createtime;
    }

    @Override
    public void setCreatetime(long createtime)
    {
        this.createtime = createtime;
    }

    @Override
    public String getDatabasePathImpl(String dbname)
    {
        // Returns the wrapped database's path whatever dbname is passed.
        return db.getPath();
    }
}

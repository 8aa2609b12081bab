/*
 * Supplies the logged-in user's SQLite database. The file name is built from the login name, and
 * the opened database is cached in a static map keyed by absolute path. Missing tables from
 * DefaultIxteroDbScript are created when a database is opened. Each call returns a fresh
 * AndroidDatabaseImpl wrapping the shared connection.
 */
package selsalin.ixtero.api.android;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import selsalin.ixtero.base.extend.database.DefaultIxteroDbScript;
import selsalin.ixtero.base.extend.database.IIxteroDatabaseService;
import selsalin.ixtero.base.extend.database.WrapDatabase;
import selsalin.ixtero.biz.exception.IxteroDatabaseException;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;

/**
 * Android 的数据库服务：每个用户一个 SQLite 文件（应用数据库目录下的 db_用户名.rdb），
 * 打开一次后共用，首次打开时创建缺少的表
 */
public class AndroidIxteroDatabaseService implements IIxteroDatabaseService
{
    private static Logger log = Logger.getLogger(AndroidIxteroDatabaseService.class);

    /**
     * Static so that every service instance shares one open connection per file; access is
     * synchronized on the map itself.
     */
    private static Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();

    private Context context;

    private String dbname = "";

    public AndroidIxteroDatabaseService(Context context)
    {
        this.context = context;
    }

    @Override
    public WrapDatabase getDatabase() throws IxteroDatabaseException
    {
        String username = RXMPPClientManager.getInstance().getLoginUsername();
        // Without a logged-in user there is no file name to open, so the call fails with code "1".
        if (username == null)
        {
            log.warn("用户未登录,数据获取失败");
            throw new IxteroDatabaseException("1", "用户未登录，数据库获取失败");
        }
        // For user "alice" this is "db_alice.rdb", under the app's database directory. The field
        // keeps the name from the latest call, which getDbname returns.
        dbname = "db_" + username + ".rdb";
        File file = context.getDatabasePath(dbname);
        synchronized (databases)
        {
            SQLiteDatabase db = databases.get(file.getAbsolutePath());
            // A cached database that has been closed is reopened and replaces the map entry.
            if (db == null || !db.isOpen())
            {
                // The directory is created first because opening by File does not create missing
                // parent directories.
                file.getParentFile().mkdirs();
                db = SQLiteDatabase.openOrCreateDatabase(file, null);
                createTables(db);
                databases.put(file.getAbsolutePath(), db);
            }
            return new AndroidDatabaseImpl(db);
        }
    }

    private void createTables(SQLiteDatabase db)
    {
        for (Map.Entry<String, String> table : DefaultIxteroDbScript.getTableScript().entrySet())
        {
            // The table name is bound as a parameter and compared with sqlite_master entries of
            // type table.
            Cursor cur = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", new String[] { table.getKey() });
            boolean exists = cur.moveToNext() && cur.getInt(0) > 0;
            cur.close();
            // Only missing tables are created; existing tables are left as they are, even if the
            // script differs.
            if (!exists)
            {
                log.info("表不存在，需要初始化:" + table.getKey());
                db.execSQL(table.getValue());
            }
        }
    }

    @Override
    public String getDbname()
    {
        // Empty until getDatabase has run at least once.
        return dbname;
    }
}

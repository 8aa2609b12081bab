/*
 * Reads and writes department records and department-to-user link rows through the database handle
 * supplied by the IxteroDatabaseManager singleton. Every method that opens a handle gives it back
 * to the manager, with any cursor, in a finally block, so no handle is kept between calls. Queries
 * turn each row into an IxteroDepart through _analyseDepartRow, while inserts bind values to
 * positional placeholders inside one transaction. Database errors are logged, not thrown, so
 * callers get an empty list, null, zero or no change. The injected user service is used only by
 * getDepartAndUserList.
 */
package selsalin.ixtero.biz.dao.service.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import selsalin.ixtero.base.extend.database.IxteroDatabaseManager;
import selsalin.ixtero.base.extend.database.WrapCursor;
import selsalin.ixtero.base.extend.database.WrapDatabase;
import selsalin.ixtero.base.extend.database.WrapRow;
import selsalin.ixtero.biz.dao.service.IUCDaoDepartService;
import selsalin.ixtero.biz.dao.service.IUCDaoUserService;
import selsalin.ixtero.biz.database.IxteroDbScript;
import selsalin.ixtero.biz.pojo.IxteroDepart;
import selsalin.ixtero.biz.pojo.IxteroUser;
import selsalin.ixtero.log4j.Logger;

public class DefaultUCDaoDepartService implements IUCDaoDepartService
{
    private static Logger log = Logger
            .getLogger(DefaultUCDaoDepartService.class);
    
    /**
     * Optional collaborator set from outside. When it is left null, getDepartAndUserList returns
     * departments only and logs a warning.
     */
    private IUCDaoUserService userService = null;
    
    public IUCDaoUserService getUserService()
    {
        return userService;
    }
    
    public void setUserService(IUCDaoUserService userService)
    {
        this.userService = userService;
    }
    
    /**
     * Doubles single quotes so a value can be placed inside a quoted SQL literal.
     */
    private static String _escape(String _value)
    {
        return _value == null ? null : _value.replace("'", "''");
    }
    
    /**
     * Returns the departments whose pid matches _pid, one object per row. If no handle can be
     * obtained, or the query fails before any row is read, the result is an empty list and never
     * null.
     */
    @Override
    public List<IxteroDepart> getDepartList(String _pid)
    {
        log.info("查询部门数据:" + _pid);
        
        String sql = "SELECT * FROM " + IxteroDbScript.TABLENAME_DEPART;
        // _escape doubles single quotes first, so a pid such as O'Neil appears in the statement as
        // 'O''Neil'.
        sql += " where pid = '" + _escape(_pid) + "'";
        
        List<IxteroDepart> theList = new ArrayList<IxteroDepart>();
        
        WrapDatabase db = null;
        WrapCursor cur = null;
        
        try
        {
            db = IxteroDatabaseManager.getInstance().getDatabase();
            
            if (db == null)
            {
                log.error("db is null");
            }
            else
            {
                // The cursor is kept in the outer variable so that the finally block can still
                // close it if mapping a row throws part way through.
                cur = db.executeQueryWrap(sql);
                
                while (cur.next())
                {
                    WrapRow row = cur.getRow();
                    // If one row fails to map, the exception ends the loop. The rows already added
                    // stay in the list that is returned.
                    theList.add(_analyseDepartRow(row));
                }
                
            }
        }
        catch (Exception e)
        {
            log.error("", e);
        }
        finally
        {
            // This runs on every path, including when getDatabase returned null or threw, so db
            // and cur may both still be null here.
            IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
        }
        
        log.info("查询部门数据结果:" + theList.size());
        return theList;
    }
    
    /**
     * Reads columns by position, so the table's column order must be id, pid, name, type, an
     * unmapped column, priority, ext1, ext2. This is the same order in which insertIntoDeparts
     * binds its eight values. An IOException from a getter reaches the calling query's catch
     * block.
     */
    private IxteroDepart _analyseDepartRow(WrapRow row) throws IOException
    {
        String id = row.getString(0);
        String pid = row.getString(1);
        String name = row.getString(2);
        String type = row.getString(3);
        // column 4 is read but not mapped
        row.getString(4);
        int priority = row.getInteger(5);
        String ext1 = row.getString(6);
        String ext2 = row.getString(7);
        
        IxteroDepart dept = new IxteroDepart();
        
        dept.setId(id);
        dept.setPid(pid);
        dept.setName(name);
        dept.setType(type);
        dept.setPriority(priority);
        dept.setExt1(ext1);
        dept.setExt2(ext2);
        
        return dept;
    }
    
    /**
     * Wraps the single department in a one-element list, so a single insert follows the same
     * transaction path as a batch.
     */
    @Override
    public void insertIntoDepart(IxteroDepart _dept)
    {
        List<IxteroDepart> deptList = new ArrayList<IxteroDepart>();
        deptList.add(_dept);
        insertIntoDeparts(deptList);
    }
    
    /**
     * _deptList must not be null, because its size is logged before the try block. An empty list
     * still begins and commits a transaction that contains no statements.
     */
    @Override
    public void insertIntoDeparts(List<IxteroDepart> _deptList)
    {
        log.info("插入部门数据:" + _deptList.size());
        
        WrapDatabase db = null;
        // Set only after the last row has executed. The finally block uses it to choose between
        // commit and rollback, so one failing row undoes the whole batch.
        boolean succeeded = false;
        
        try
        {
            db = IxteroDatabaseManager.getInstance().getDatabase();
            
            if (db == null)
            {
                log.error("db is null");
            }
            else
            {
                // All rows in the list are inserted inside one transaction, which is committed in
                // the finally block only when every row was inserted.
                db.beginTransaction();
                
                String sql = "insert into "
                        + IxteroDbScript.TABLENAME_DEPART;
                // The eight placeholders line up one-to-one with the eight values added in the
                // loop below.
                sql += " values(?,?,?,?,?,?,?,?)";
                
                for (IxteroDepart _dept : _deptList)
                {
                    List paramsList = new ArrayList();
                    paramsList.add(_dept.getId());
                    paramsList.add(_dept.getPid());
                    paramsList.add(_dept.getName());
                    paramsList.add(_dept.getType());
                    // The fifth column has no field on IxteroDepart, so an empty string is written
                    // to it.
                    paramsList.add("");
                    paramsList.add(_dept.getPriority());
                    paramsList.add(_dept.getExt1());
                    paramsList.add(_dept.getExt2());
                    db.execute(sql, paramsList.toArray());
                }
                succeeded = true;
            }
        }
        catch (Exception e)
        {
            log.error("", e);
        }
        finally
        {
            // Commit or rollback is tried only when a handle was obtained. If it throws, the error
            // is logged and the handle is still closed below.
            if (db != null)
            {
                try
                {
                    if (succeeded)
                    {
                        db.commitTransaction();
                    }
                    else
                    {
                        db.rollbackTransaction();
                    }
                }
                catch (IOException e)
                {
                    log.error("", e);
                }
            }
            // Inserts never open a cursor, so null is passed for it.
            IxteroDatabaseManager.getInstance().closeDatabase(db, null);
        }
    }
    
    /**
     * Returns a raw list holding IxteroDepart objects first, then IxteroUser objects that share
     * the same parent id. Callers must check the element type.
     */
    @Override
    public List getDepartAndUserList(String _pid)
    {
        List theList = new ArrayList();
        
        List<IxteroDepart> deptList = getDepartList(_pid);
        
        List<IxteroUser> userList = null;
        
        if (userService != null)
        {
            userList = userService.getUserListByPid(_pid);
        }
        else
        {
            log.warn("userservice 为空，未注册到departservice中");
        }
        
        theList.addAll(deptList);
        
        if (userList != null)
        {
            theList.addAll(userList);
        }
        
        return theList;
    }
    
    /**
     * Returns at once without logging if either argument is null. Each username becomes one link
     * row, and all rows go in a single transaction. Duplicate usernames are not removed before
     * insert.
     */
    @Override
    public void insertIntoDepartUsers(String _deptid, List<String> _userList)
    {
        if (_deptid == null || _userList == null)
        {
            return;
        }
        
        log.info("插入部门用户关系数据:" + _deptid + ":" + _userList.size());
        
        WrapDatabase db = null;
        boolean succeeded = false;
        
        try
        {
            db = IxteroDatabaseManager.getInstance().getDatabase();
            
            if (db == null)
            {
                log.error("db is null");
            }
            else
            {
                db.beginTransaction();
                
                String sql = "insert into "
                        + IxteroDbScript.TABLENAME_DEPARTUSER;
                sql += " values(?,?,?,?)";
                
                for (String username : _userList)
                {
                    List paramsList = new ArrayList();
                    paramsList.add(_deptid);
                    paramsList.add(username);
                    // The last two columns of the link row have no source value here and are
                    // filled with empty strings.
                    paramsList.add("");
                    paramsList.add("");
                    
                    db.execute(sql, paramsList.toArray());
                }
                succeeded = true;
            }
        }
        catch (Exception e)
        {
            log.error("", e);
        }
        finally
        {
            if (db != null)
            {
                try
                {
                    if (succeeded)
                    {
                        db.commitTransaction();
                    }
                    else
                    {
                        db.rollbackTransaction();
                    }
                }
                catch (IOException e)
                {
                    log.error("", e);
                }
            }
            IxteroDatabaseManager.getInstance().closeDatabase(db, null);
        }
    }
    
    /**
     * Counts the direct children of _pid. The result is 0 when there is no handle, the query
     * fails, or no row comes back.
     */
    @Override
    public int getDepartCount(String _pid)
    {
        log.info("查询部门数量:" + _pid);
        
        String sql = "SELECT count(*) FROM " + IxteroDbScript.TABLENAME_DEPART;
        sql += " where pid = '" + _escape(_pid) + "'";
        
        int count = 0;
        
        WrapDatabase db = null;
        WrapCursor cur = null;
        
        try
        {
            db = IxteroDatabaseManager.getInstance().getDatabase();
            
            if (db == null)
            {
                log.error("db is null");
            }
            else
            {
                cur = db.executeQueryWrap(sql);
                
                if (cur.next())
                {
                    WrapRow row = cur.getRow();
                    // count(*) produces one row whose first column holds the total.
                    count = row.getInteger(0);
                }
            }
        }
        catch (Exception e)
        {
            log.error("", e);
        }
        finally
        {
            IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
        }
        
        return count;
    }
    
    /**
     * Looks up one department by id. Returns null when no row matches or when the query fails. If
     * several rows match, only the first is mapped.
     */
    @Override
    public IxteroDepart getDepart(String _id)
    {
        log.info("获取单个部门数据:" + _id);
        
        String sql = "SELECT * FROM " + IxteroDbScript.TABLENAME_DEPART;
        sql += " where id = '" + _escape(_id) + "'";
        
        IxteroDepart dept = null;
        
        WrapDatabase db = null;
        WrapCursor cur = null;
        
        try
        {
            db = IxteroDatabaseManager.getInstance().getDatabase();
            
            if (db == null)
            {
                log.error("db is null");
            }
            else
            {
                cur = db.executeQueryWrap(sql);
                
                if (cur.next())
                {
                    WrapRow row = cur.getRow();
                    dept = _analyseDepartRow(row);
                }
            }
        }
        catch (Exception e)
        {
            log.error("", e);
        }
        finally
        {
            IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
        }
        
        return dept;
        
    }
    
    /**
     * Takes each user's username and delegates to insertIntoDepartUsers. _userList must not be
     * null here, because it is iterated before that method's null check runs.
     */
    @Override
    public void insertIntoDepartUserObjs(String _deptid, List<IxteroUser> _userList)
    {
        List<String> usernameList = new ArrayList<String>();
        
        for(IxteroUser user:_userList)
        {
            usernameList.add(user.getUsername());
        }
        
        insertIntoDepartUsers(_deptid, usernameList);
    }
    
    /**
     * Runs one statement on its own handle without beginning a transaction. Consecutive calls are
     * therefore independent: if one fails it is logged, and the next still runs.
     */
    private void _executeSql(String _sql)
    {
        log.info("执行sql:" + _sql);
        
        WrapDatabase db = null;
        WrapCursor cur = null;
        
        try
        {
            db = IxteroDatabaseManager.getInstance().getDatabase();
            
            if (db == null)
            {
                log.error("db is null");
            }
            else
            {
                db.execute(_sql);
            }
        }
        catch (Exception e)
        {
            log.error("", e);
        }
        finally
        {
            IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
        }
    }
    
    /**
     * Deletes every department except the row with id '0', then every user, then every
     * department-user link, each as a separate statement.
     */
    @Override
    public void deleteOrg()
    {
        log.warn("清理组织架构");
        
        String sql = "delete from " + IxteroDbScript.TABLENAME_DEPART
                + " where id <> '0'";
        _executeSql(sql);
        
        sql = "delete from " + IxteroDbScript.TABLENAME_USER;
        _executeSql(sql);
        
        sql = "delete from " + IxteroDbScript.TABLENAME_DEPARTUSER;
        _executeSql(sql);
    }
    
    /**
     * Updates one department by id. Only non-null string fields are written, and priority is
     * always written.
     */
    @Override
    public void updateDepartObj(IxteroDepart _dept)
    {
        log.info("更新数据:"+_dept);
        
        WrapDatabase db = null;
        
        try
        {
            db = IxteroDatabaseManager.getInstance().getDatabase();
            
            if (db == null)
            {
                log.error("db is null");
            }
            else
            {
                db.beginTransaction();
                
                String sql = "update "+IxteroDbScript.TABLENAME_DEPART;
                sql += " set ";
                // id is set to its own value first so that every optional assignment after it can
                // start with a comma. For example, id d1, name HR, priority 3 and other fields
                // null give: set id = 'd1' ,name = 'HR' ,priority = 3 where id = 'd1'.
                sql += " id = '"+_escape(_dept.getId())+"'";
                
                if(_dept.getName()!=null)
                {
                    sql += " ,name = '"+_escape(_dept.getName())+"'";
                }
                
                if(_dept.getPid()!=null)
                {
                    sql += " ,pid = '"+_escape(_dept.getPid())+"'";
                }
                
                if(_dept.getType()!=null)
                {
                    sql += " ,type = '"+_escape(_dept.getType())+"'";
                }
                
                // priority is a number, so it is added without quotes.
                sql += " ,priority = " + _dept.getPriority();
                
                if (_dept.getExt1() != null)
                {
                    sql += " ,ext1 = '" + _escape(_dept.getExt1()) + "'";
                }
                
                if (_dept.getExt2() != null)
                {
                    sql += " ,ext2 = '" + _escape(_dept.getExt2())+"'";
                }
                
                sql += " where id = '"+_escape(_dept.getId())+"'";
                
                db.execute(sql);
            }
        }
        catch (Exception e)
        {
            log.error("", e);
        }
        finally
        {
            if (db != null)
            {
                try
                {
                    db.commitTransaction();
                }
                catch (IOException e)
                {
                    log.error("", e);
                }
            }
            IxteroDatabaseManager.getInstance().closeDatabase(db, null);
        }
    }
    
    /**
     * Insert-or-update keyed on id. The existence check and the write each open their own handle.
     * If the lookup fails, getDepart returns null and the call falls through to an insert. _dept
     * must not be null.
     */
    @Override
    public void saveDepartObj(IxteroDepart _dept)
    {
        IxteroDepart exitDept = getDepart(_dept.getId());
        if (exitDept != null)
        {
            updateDepartObj(_dept);
        }
        else
        {
            insertIntoDepart(_dept);
        }
    }
    
    @Override
    public void deleteDepart(String _id)
    {
        // Removes only this department row and then its user links. Child departments and the user
        // rows themselves are left in place.
        String sql = "delete from " + IxteroDbScript.TABLENAME_DEPART + " where id = '"+_escape(_id)+"'";
        _executeSql(sql);
        
        sql = "delete from " + IxteroDbScript.TABLENAME_DEPARTUSER + " where deptid = '"+_escape(_id)+"'";
        _executeSql(sql);
    }
    
    /**
     * Lists the departments linked to username through the link table. A null username returns
     * null rather than an empty list, unlike the other list queries.
     */
    @Override
    public List<IxteroDepart> getDepartListByUser(String username)
    {
        if(username == null)
        {
            return null;
        }
        
        // t2.* selects only the department table's columns in that table's own order, so
        // _analyseDepartRow can map the joined rows unchanged.
        String sql = "SELECT t2.* FROM " + IxteroDbScript.TABLENAME_DEPARTUSER + " t1, "+IxteroDbScript.TABLENAME_DEPART+" t2 ";
        sql += " where t1.username = '" + _escape(username) + "'";
        sql += " and t1.deptid = t2.id";
        
        List<IxteroDepart> theList = new ArrayList<IxteroDepart>();
        
        WrapDatabase db = null;
        WrapCursor cur = null;
        
        try
        {
            db = IxteroDatabaseManager.getInstance().getDatabase();
            
            if (db == null)
            {
                log.error("db is null");
            }
            else
            {
                cur = db.executeQueryWrap(sql);
                
                while (cur.next())
                {
                    WrapRow row = cur.getRow();
                    theList.add(_analyseDepartRow(row));
                }
                
            }
        }
        catch (Exception e)
        {
            log.error("", e);
        }
        finally
        {
            IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
        }
        
        return theList;
    }

    /**
     * Same as deleteOrg, except the department delete has no id filter, so the row with id '0' is
     * removed as well.
     */
    @Override
    public void deleteOrgAll()
    {
        log.warn("清理组织架构");
        
        String sql = "delete from " + IxteroDbScript.TABLENAME_DEPART;
        _executeSql(sql);
        
        sql = "delete from " + IxteroDbScript.TABLENAME_USER;
        _executeSql(sql);
        
        sql = "delete from " + IxteroDbScript.TABLENAME_DEPARTUSER;
        _executeSql(sql);
    }

}

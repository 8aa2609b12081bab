/*
 * Stores and reads multi-user rooms across two tables: a room table with eight columns in a fixed
 * order, and a relation table that links a room id to targets tagged "user", "group" or
 * "bindgroup". Each method gets a connection from the IxteroDatabaseManager singleton, runs its
 * statements, and returns the connection (and any cursor) to closeDatabase in a finally block.
 * createMucRoom first checks isMucroomExit, then writes the room row and the member rows in two
 * separate transactions, and calls deleteMucRoom if the member rows fail. getMucRoom reads the
 * room row, then a join of both tables, to fill the three member lists. Errors are logged and
 * swallowed rather than thrown, so callers see null, false or nothing.
 */
package selsalin.ixtero.biz.dao.service.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import selsalin.ixtero.base.extend.database.IxteroDatabaseManager;
import selsalin.ixtero.base.extend.database.WrapCursor;
import selsalin.ixtero.base.extend.database.WrapDatabase;
import selsalin.ixtero.base.extend.database.WrapRow;
import selsalin.ixtero.biz.dao.service.IUCDaoMucRoomService;
import selsalin.ixtero.biz.database.IxteroDbScript;
import selsalin.ixtero.biz.pojo.IxteroMucRoom;
import selsalin.ixtero.log4j.Logger;

/**
 * 多人房间数据访问接口实现
 *
 */
public class DefaultUCDaoMucRoomService implements IUCDaoMucRoomService {
  private static Logger log = Logger.getLogger(DefaultUCDaoMucRoomService.class);

  // 转义SQL字符串常量中的单引号
  private static String escapeSql(String value) {
    // Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. ab'c
    // becomes ab''c.
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Runs two queries, each on its own connection. It returns null when no room row matches, the
   * database is missing or the first query throws. If the member query fails partway, the room
   * comes back holding only the members read before the failure.
   */
  @Override
  public IxteroMucRoom getMucRoom(String _roomid) {
    log.info("获取多人房间:" + _roomid);
    IxteroMucRoom mucroom = null;
    // 查询房间
    String sql = "SELECT * FROM " + IxteroDbScript.TABLENAME_MUCROOM;
    // The id is spliced into the SQL text rather than bound as a parameter, so it goes through
    // escapeSql first.
    sql += " where roomid = '" + escapeSql(_roomid) + "'";
    WrapDatabase db = null;
    WrapCursor cur = null;
    try {
      db = IxteroDatabaseManager.getInstance().getDatabase();
      if (db == null) {
        log.error("db is null");
        return mucroom;
      }
      cur = db.executeQueryWrap(sql);
      if (cur.next()) {
        WrapRow r = cur.getRow();
        mucroom = _analyseMucRoomRow(r);
      }
    } catch (Exception e) {
      log.error("", e);
    } finally {
      IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
    }
    // Skipping the member query for an absent room also keeps the getUserlist() calls below from
    // running on null.
    if (mucroom == null) {
      return mucroom;
    }
    // 获取成员
    sql = "SELECT b.* FROM " + IxteroDbScript.TABLENAME_MUCROOM + " a,";
    sql += IxteroDbScript.TABLENAME_MUCROOMRELA + " b ";
    sql += " where a.roomid = b.roomid";
    sql += " and a.roomid = '" + escapeSql(_roomid) + "'";
    // Reset so the second finally closes only the connection and cursor opened below; the first
    // pair is already closed.
    db = null;
    cur = null;
    try {
      db = IxteroDatabaseManager.getInstance().getDatabase();
      if (db == null) {
        log.error("db is null");
        return mucroom;
      }
      cur = db.executeQueryWrap(sql);
      while (cur.next()) {
        WrapRow r = cur.getRow();
        // Relation columns are read by position: 0 roomid, 1 target, 2 unused, 3 type, 4 and 5
        // unused. The discarded getString calls only advance offset, so a change to the table's
        // column order breaks this mapping.
        int offset = 0;
        r.getString(offset++);
        String target = r.getString(offset++);
        r.getString(offset++);
        String targettype = r.getString(offset++);
        r.getString(offset++);
        r.getString(offset++);
        // Type matching ignores case, and rows of any other type are silently skipped.
        if ("user".equalsIgnoreCase(targettype)) {
          mucroom.getUserlist().add(target);
        }
        else if ("group".equalsIgnoreCase(targettype)) {
          mucroom.getDeptlist().add(target);
        }
        else if ("bindgroup".equalsIgnoreCase(targettype)) {
          mucroom.getBindgroupList().add(target);
        }
      }
    } catch (Exception e) {
      log.error("", e);
    } finally {
      IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
    }
    return mucroom;
  }

  /**
   * Writes all three lists in one transaction. Null or empty lists are skipped, and an exception
   * on any row rolls back every row already inserted.
   */
  @Override
  public void addMucroomRela(String _roomid, List<String> userlist, List<String> deptlist,
    List<String> bglist) {
    WrapDatabase db = null;
    boolean relaStored = false;
    try {
      db = IxteroDatabaseManager.getInstance().getDatabase();
      if (db == null) {
        log.error("db is null");
        return;
      }
      db.beginTransaction();
      String sql = "insert into " + IxteroDbScript.TABLENAME_MUCROOMRELA;
      // The six placeholders follow the relation table's column order. Columns 2, 4 and 5 are
      // filled with empty strings, and column 3 holds the type tag that getMucRoom switches on.
      sql += " values(?,?,?,?,?,?)";
      if (userlist != null && userlist.size() > 0) {
        for (String t : userlist) {
          List paramsList = new ArrayList();
          paramsList.add(_roomid);
          paramsList.add(t);
          paramsList.add("");
          paramsList.add("user");
          paramsList.add("");
          paramsList.add("");
          db.execute(sql, paramsList.toArray());
        }
      }
      if (deptlist != null && deptlist.size() > 0) {
        for (String t : deptlist) {
          List paramsList = new ArrayList();
          paramsList.add(_roomid);
          paramsList.add(t);
          paramsList.add("");
          paramsList.add("group");
          paramsList.add("");
          paramsList.add("");
          db.execute(sql, paramsList.toArray());
        }
      }

      if (bglist != null && bglist.size() > 0) {
        for (String t : bglist) {
          List paramsList = new ArrayList();
          paramsList.add(_roomid);
          paramsList.add(t);
          paramsList.add("");
          paramsList.add("bindgroup");
          paramsList.add("");
          paramsList.add("");
          db.execute(sql, paramsList.toArray());
        }
      }

      // Reached only after the last insert succeeds; the finally block reads this flag to choose
      // commit or rollback.
      relaStored = true;
    } catch (Exception e) {
      log.error("", e);
    } finally {
      if (db != null) {
        try {
          if (relaStored) {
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

  /**
   * Deletes rows matching both room and target, whatever their type, so a target stored under two
   * types loses both rows. The finally block commits without checking whether the delete
   * succeeded.
   */
  @Override
  public void removeRela(String _roomid, String _target) {
    log.info("删除多人房间关系:" + _roomid + "|" + _target);
    WrapDatabase db = null;
    try {
      db = IxteroDatabaseManager.getInstance().getDatabase();
      if (db == null) {
        log.error("db is null");
        return;
      }
      db.beginTransaction();
      String sql = "delete from " + IxteroDbScript.TABLENAME_MUCROOMRELA;
      sql += " where roomid = ?";
      sql += " and target = ?";
      db.execute(sql, new Object[] { _roomid, _target });
    } catch (Exception e) {
      log.error("", e);
    } finally {
      if (db != null) {
        try {
          db.commitTransaction();
        } catch (IOException e) {
          log.error("", e);
        }
      }
      IxteroDatabaseManager.getInstance().closeDatabase(db, null);
    }
  }

  /**
   * 解析数据库的一行数据
   */
  private IxteroMucRoom _analyseMucRoomRow(WrapRow r) throws Exception {
    IxteroMucRoom room = new IxteroMucRoom();
    // Reads the eight room columns in table order (roomid, roomjid, creator, displayname, ext1 to
    // ext4), the same order createMucRoom binds when inserting. The member lists are left as
    // constructed; getMucRoom fills them afterwards.
    int i = 0;
    String roomid = r.getString(i++);
    String roomjid = r.getString(i++);
    String creator = r.getString(i++);
    String displayname = r.getString(i++);
    String ext1 = r.getString(i++);
    String ext2 = r.getString(i++);
    String ext3 = r.getString(i++);
    String ext4 = r.getString(i++);
    room.setRoomid(roomid);
    room.setRoomjid(roomjid);
    room.setCreator(creator);
    room.setDisplayname(displayname);
    room.setExt1(ext1);
    room.setExt2(ext2);
    room.setExt3(ext3);
    room.setExt4(ext4);
    return room;
  }

  // 是否存在多人房间
  public boolean isMucroomExit(String _roomid) {
    // 判断是否存在
    String sql = "SELECT * FROM " + IxteroDbScript.TABLENAME_MUCROOM;
    // The id is quoted into the SQL text, as in getMucRoom.
    sql += " where roomid = '" + escapeSql(_roomid) + "'";
    WrapDatabase db = null;
    WrapCursor cur = null;
    try {
      db = IxteroDatabaseManager.getInstance().getDatabase();
      if (db == null) {
        log.error("db is null");
        return false;
      }
      cur = db.executeQueryWrap(sql);
      // Returns on the first matching row; finally still closes the cursor and connection. A
      // missing database or a query error also yields false, so it reads the same as an absent
      // room.
      if (cur.next()) {
        return true;
      }
    } catch (Exception e) {
      log.error("", e);
    } finally {
      IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
    }
    return false;
  }

  /**
   * Inserts the room row, then the member rows; if the members cannot be stored, the room is
   * deleted again.
   */
  @Override
  public void createMucRoom(IxteroMucRoom _room) {
    log.info("插入房间数据:" + _room);
    // 首先判断是否已经存在
    if (this.isMucroomExit(_room.getRoomid())) {
      return;
    }
    // 插入
    WrapDatabase db = null;
    // Gates the second phase: members are written only once the room row is committed.
    boolean roomStored = false;
    try {
      db = IxteroDatabaseManager.getInstance().getDatabase();
      if (db != null) {
        db.beginTransaction();
        // 插入房间表
        String sql = "insert into " + IxteroDbScript.TABLENAME_MUCROOM;
        sql += " values(?,?,?,?,?,?,?,?)";
        List paramsList = new ArrayList();
        paramsList.add(_room.getRoomid());
        paramsList.add(_room.getRoomjid());
        paramsList.add(_room.getCreator());
        paramsList.add(_room.getDisplayname());
        paramsList.add(_room.getExt1());
        paramsList.add(_room.getExt2());
        paramsList.add(_room.getExt3());
        paramsList.add(_room.getExt4());
        db.execute(sql, paramsList.toArray());
        roomStored = true;
      } else {
        log.error("db is null");
      }
    } catch (Exception e) {
      log.error("", e);
    } finally {
      if (db != null) {
        try {
          // Commit runs even when the insert threw. A failed commit clears roomStored, so the
          // member phase does not run.
          db.commitTransaction();
        } catch (IOException e) {
          log.error("", e);
          roomStored = false;
        }
      }
      IxteroDatabaseManager.getInstance().closeDatabase(db, null);
    }
    if (!roomStored) {
      return;
    }
    // 插入关系表
    db = null;
    boolean membersStored = false;
    try {
      db = IxteroDatabaseManager.getInstance().getDatabase();
      if (db == null) {
        log.error("db is null");
        return;
      }
      db.beginTransaction();
      String sql = "insert into " + IxteroDbScript.TABLENAME_MUCROOMRELA;
      sql += " values(?,?,?,?,?,?)";
      // 用户
      for (String t : _room.getUserlist()) {
        List paramsList = new ArrayList();
        paramsList.add(_room.getRoomid());
        paramsList.add(t);
        paramsList.add("");
        paramsList.add("user");
        paramsList.add("");
        paramsList.add("");
        db.execute(sql, paramsList.toArray());
      }
      // 部门
      for (String t : _room.getDeptlist()) {
        List paramsList = new ArrayList();
        paramsList.add(_room.getRoomid());
        paramsList.add(t);
        paramsList.add("");
        paramsList.add("group");
        paramsList.add("");
        paramsList.add("");
        db.execute(sql, paramsList.toArray());
      }
      // 绑定群组
      for (String t : _room.getBindgroupList()) {
        List paramsList = new ArrayList();
        paramsList.add(_room.getRoomid());
        paramsList.add(t);
        paramsList.add("");
        paramsList.add("bindgroup");
        paramsList.add("");
        paramsList.add("");
        db.execute(sql, paramsList.toArray());
      }
      membersStored = true;
    } catch (Exception e) {
      log.error("", e);
    } finally {
      if (db != null) {
        try {
          if (membersStored) {
            db.commitTransaction();
          } else {
            db.rollbackTransaction();
          }
        } catch (IOException e) {
          log.error("", e);
          membersStored = false;
        }
      }
      IxteroDatabaseManager.getInstance().closeDatabase(db, null);
    }
    // Removes the room row committed in the first phase, along with any relation rows for that
    // room id.
    if (!membersStored) {
      deleteMucRoom(_room.getRoomid());
    }
  }

  /**
   * Builds the SET clause from the non-null fields only, so null fields keep their stored values.
   * roomid is set to itself first, so every optional clause can start with a comma. With only
   * displayname set, the SQL is "update T set roomid = ? , displayname = ? where roomid = ?" with
   * params [id, name, id]. Member lists are not touched.
   */
  @Override
  public void updateMucRoom(IxteroMucRoom _room) {
    log.info("更新多人房间:" + _room);
    WrapDatabase db = null;
    try {
      db = IxteroDatabaseManager.getInstance().getDatabase();
      if (db == null) {
        log.error("db is null");
        return;
      }
      db.beginTransaction();
      List paramsList = new ArrayList();
      String sql = "update " + IxteroDbScript.TABLENAME_MUCROOM;
      sql += " set roomid = ?";
      paramsList.add(_room.getRoomid());
      if (_room.getRoomjid() != null) {
        sql += " , roomjid = ?";
        paramsList.add(_room.getRoomjid());
      }
      if (_room.getCreator() != null) {
        sql += " , creator = ?";
        paramsList.add(_room.getCreator());
      }
      if (_room.getDisplayname() != null) {
        sql += " , displayname = ?";
        paramsList.add(_room.getDisplayname());
      }
      if (_room.getExt1() != null) {
        sql += " , ext1 = ?";
        paramsList.add(_room.getExt1());
      }
      if (_room.getExt2() != null) {
        sql += " , ext2 = ?";
        paramsList.add(_room.getExt2());
      }
      if (_room.getExt3() != null) {
        sql += " , ext3 = ?";
        paramsList.add(_room.getExt3());
      }
      if (_room.getExt4() != null) {
        sql += " , ext4 = ?";
        paramsList.add(_room.getExt4());
      }
      // roomid is bound twice, once for the SET and once for the WHERE. Parameter order must
      // follow the order in which clauses were appended.
      sql += " where roomid = ?";
      paramsList.add(_room.getRoomid());
      db.execute(sql, paramsList.toArray());
    } catch (Exception e) {
      log.error("", e);
    } finally {
      if (db != null) {
        try {
          db.commitTransaction();
        } catch (IOException e) {
          log.error("", e);
        }
      }
      IxteroDatabaseManager.getInstance().closeDatabase(db, null);
    }
  }

  /**
   * Removes the room row and all its relation rows in one transaction, so a failure on either
   * delete rolls back both.
   */
  @Override
  public void deleteMucRoom(String _roomid) {
    log.info("删除多人房间:" + _roomid);
    WrapDatabase db = null;
    boolean deleted = false;
    try {
      db = IxteroDatabaseManager.getInstance().getDatabase();
      if (db == null) {
        log.error("db is null");
        return;
      }
      db.beginTransaction();
      // 删除房间
      String sql = "delete from " + IxteroDbScript.TABLENAME_MUCROOM;
      sql += " where roomid = ?";
      db.execute(sql, new Object[] { _roomid });
      // 删除关系
      sql = "delete from " + IxteroDbScript.TABLENAME_MUCROOMRELA;
      sql += " where roomid = ?";
      db.execute(sql, new Object[] { _roomid });
      deleted = true;
    } catch (Exception e) {
      log.error("", e);
    } finally {
      if (db != null) {
        try {
          if (deleted) {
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

}

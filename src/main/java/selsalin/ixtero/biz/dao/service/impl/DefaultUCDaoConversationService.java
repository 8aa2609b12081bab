/*
 * Stores and reads conversation records in a single table through the database handle lent by
 * IxteroDatabaseManager. Each public method takes its own handle, runs one statement (or a batch
 * inside one transaction) and returns the handle with closeDatabase in a finally block. Rows come
 * back as IxteroConversation objects through _analyseConversationRow, which reads columns in the
 * same order the twelve-value insert writes them. Exceptions are logged, not thrown. Update and
 * delete methods return -1 when one is caught and 0 otherwise, including when no handle was
 * available.
 */
package selsalin.ixtero.biz.dao.service.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import selsalin.ixtero.base.extend.database.IxteroDatabaseManager;
import selsalin.ixtero.base.extend.database.WrapCursor;
import selsalin.ixtero.base.extend.database.WrapDatabase;
import selsalin.ixtero.base.extend.database.WrapRow;
import selsalin.ixtero.biz.dao.service.IUCDaoConversationService;
import selsalin.ixtero.biz.database.IxteroDbScript;
import selsalin.ixtero.biz.pojo.IxteroConversation;
import selsalin.ixtero.log4j.Logger;

public class DefaultUCDaoConversationService implements IUCDaoConversationService {
    private static Logger log = Logger.getLogger(DefaultUCDaoConversationService.class);


    /**
     * Reads the row by position with a running offset, so the query must return the columns in
     * table order: id, target id, target type, creator, title, latest message id, latest message
     * date, unread count, then four extension strings. Adding or reordering a table column shifts
     * every later read. Only the target type and unread count are read as integers. Any
     * IOException from the row accessors reaches the calling method's catch block.
     */
    public IxteroConversation _analyseConversationRow(WrapRow r) throws IOException {
        int offset = 0;
        String id = r.getString(offset++);
        String targetid = r.getString(offset++);
        int targettype = r.getInteger(offset++);
        String creator = r.getString(offset++);
        String title = r.getString(offset++);
        String latestmsgid = r.getString(offset++);
        String latestmsgdate = r.getString(offset++);
        int unread = r.getInteger(offset++);
        String ext1 = r.getString(offset++);
        String ext2 = r.getString(offset++);
        String ext3 = r.getString(offset++);
        String ext4 = r.getString(offset++);
        IxteroConversation conversation = new IxteroConversation();
        conversation.setId(id);
        conversation.setTargetID(targetid);
        conversation.setTargetType(targettype);
        conversation.setCreator(creator);
        conversation.setTitle(title);
        conversation.setLatestMsgID(latestmsgid);
        conversation.setLatestMsgDate(latestmsgdate);
        conversation.setUnread(unread);
        conversation.setExt1(ext1);
        conversation.setExt2(ext2);
        conversation.setExt3(ext3);
        conversation.setExt4(ext4);
        return conversation;
    }

    @Override
    public void  insertConversation(IxteroConversation conversation) {
        log.info("插入会话数据:" + conversation.getId());
        String sql;
        WrapDatabase db = null;
        try {
            db = IxteroDatabaseManager.getInstance().getDatabase();
            if (db != null) {
                db.beginTransaction();
                // No column list is given, so the twelve parameters must follow the table's column
                // order exactly, the same order that _analyseConversationRow reads back.
                sql = "insert into " + IxteroDbScript.TABLENAME_CONVERSATION;
                sql += " values(?,?,?,?,?,?,?,?,?,?,?,?)";
                List<Object> paramsList = new ArrayList<Object>();
                paramsList.add(conversation.getId());
                paramsList.add(conversation.getTargetID());
                paramsList.add(conversation.getTargetType());
                paramsList.add(conversation.getCreator());
                paramsList.add(conversation.getTitle());
                paramsList.add(conversation.getLatestMsgID());
                paramsList.add(conversation.getLatestMsgDate());
                paramsList.add(conversation.getUnread());
                paramsList.add(conversation.getExt1());
                paramsList.add(conversation.getExt2());
                paramsList.add(conversation.getExt3());
                paramsList.add(conversation.getExt4());
                db.execute(sql,paramsList.toArray());
            } else {
                log.error("db is null");
            }
        } catch (Exception e) {
            log.error("", e);
        } finally {
            // The commit runs whenever a handle was obtained, whether or not the execute
            // succeeded, and it happens before the handle is closed.
            if (db != null) {
                try {
                    db.commitTransaction();
                } catch (IOException e) {
                    log.error("", e);
                }
            }
            // Runs even when no handle was obtained. No cursor was opened, so null is passed for
            // it.
            IxteroDatabaseManager.getInstance().closeDatabase(db, null);
        }
    }

    /** 一次性插入一堆会话 **/
    @Override
    public void insertConversation(List<IxteroConversation> conversations) {
        // The size is read before the try block, so a null list throws to the caller instead of
        // being logged.
        log.info("插入会话数据:" + conversations.size());
        String sql;
        // This flag becomes true only after every row has executed, and the finally block uses it
        // to choose commit or rollback. With three conversations where the second execute throws,
        // the flag stays false and none of the three rows is kept. An empty list skips the loop
        // and commits an empty transaction.
        boolean allInserted = false;
        WrapDatabase db = null;
        try {
            db = IxteroDatabaseManager.getInstance().getDatabase();
            if (db != null) {
                db.beginTransaction();
                sql = "insert into " + IxteroDbScript.TABLENAME_CONVERSATION;
                sql += " values(?,?,?,?,?,?,?,?,?,?,?,?)";
                // The statement text is built once and reused. Only the parameter array is rebuilt
                // for each conversation, in the same column order as the single-row insert.
                for (IxteroConversation conversation:conversations) {
                    List<Object> paramsList = new ArrayList<Object>();
                    paramsList.add(conversation.getId());
                    paramsList.add(conversation.getTargetID());
                    paramsList.add(conversation.getTargetType());
                    paramsList.add(conversation.getCreator());
                    paramsList.add(conversation.getTitle());
                    paramsList.add(conversation.getLatestMsgID());
                    paramsList.add(conversation.getLatestMsgDate());
                    paramsList.add(conversation.getUnread());
                    paramsList.add(conversation.getExt1());
                    paramsList.add(conversation.getExt2());
                    paramsList.add(conversation.getExt3());
                    paramsList.add(conversation.getExt4());
                    db.execute(sql,paramsList.toArray());
                }
                allInserted = true;
            } else {
                log.error("db is null");
            }
        } catch (Exception e) {
            log.error("", e);
        } finally {
            if (db != null) {
                try {
                    if (allInserted) {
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

    /** 获取消息会话对象 **/
    @Override
    public IxteroConversation getConversation(String targetID) {
        log.info("获取会话列表："+targetID);
        String sql = "select * from " + IxteroDbScript.TABLENAME_CONVERSATION;
        // 单引号转义，避免拼接出错
        sql += " where targetid = '"+String.valueOf(targetID).replace("'", "''")+"'";
        IxteroConversation conversation = null;
        WrapDatabase db = null;
        WrapCursor cur = null;
        try {
            db = IxteroDatabaseManager.getInstance().getDatabase();
            if (db != null) {

                cur = db.executeQueryWrap(sql);
                // Only the first returned row is used. If several rows share the target id, the
                // query gives no order among them. With no match, or after a caught exception, the
                // method returns null.
                if (cur.next()) {
                    WrapRow r = cur.getRow();
                    conversation = _analyseConversationRow(r);
                }
            } else {
                log.error("db is null");
            }
        } catch (Exception e) {
            log.error("", e);
        } finally {
            // Closes the cursor together with the handle. When the handle was null, the cursor was
            // never opened and is still null here.
            IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
        }
        return conversation;
    }

    /**
     * 获取所有的消息列会话列表
     */
    @Override
    public List<IxteroConversation> getAllConversations() {
        log.info("获取所有的会话列表");
        String sql = "select * from " + IxteroDbScript.TABLENAME_CONVERSATION;
        // desc applies only to latestmsgdate, so unread sorts ascending. A row with unread 0 comes
        // before one with unread 3 regardless of date, and rows with equal unread counts come
        // newest date first.
        sql += " order by unread,latestmsgdate desc";
        List<IxteroConversation> theList = new ArrayList<IxteroConversation>();
        WrapDatabase db = null;
        WrapCursor cur = null;
        try {
            db = IxteroDatabaseManager.getInstance().getDatabase();
            if (db != null) {
                cur = db.executeQueryWrap(sql);
                while (cur.next()) {
                    WrapRow r = cur.getRow();
                    IxteroConversation conversation = _analyseConversationRow(r);
                    theList.add(conversation);
                }
            } else {
                log.error("db is null");
            }
        } catch (Exception e) {
            log.error("", e);
        } finally {
            IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
        }
        return theList;
    }

    /** 分页获取消息会话列表 **/
    @Override
    public List<IxteroConversation> getConversations(int _pagesize,int _offset) {
        log.info("获取最近的会话列表:"+_pagesize+":"+_offset);
        String sql = "select * from " + IxteroDbScript.TABLENAME_CONVERSATION;
        sql += " order by unread,latestmsgdate desc";
        // Both values are concatenated as integers into the clause. A page size of 20 with offset
        // 40 returns the third page, rows 41 to 60, in the same order as getAllConversations.
        sql += " Limit "+_pagesize+" Offset "+_offset;
        List<IxteroConversation> theList = new ArrayList<IxteroConversation>();
        WrapDatabase db = null;
        WrapCursor cur = null;
        try {
            db = IxteroDatabaseManager.getInstance().getDatabase();
            if (db != null) {
                cur = db.executeQueryWrap(sql);
                while (cur.next()) {
                    WrapRow r = cur.getRow();
                    IxteroConversation conversation = _analyseConversationRow(r);
                    theList.add(conversation);
                }
            } else {
                log.error("db is null");
            }
        } catch (Exception e) {
            log.error("", e);
        } finally {
            IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
        }
        return theList;
    }

    @Override
    public int updateLatestMessage(String targetID, String msgID,String msgDate,int unread) {
        log.info("更新最近消息:" + targetID + ":" + msgID);
        String sql;
        WrapDatabase db = null;
        try {
            db = IxteroDatabaseManager.getInstance().getDatabase();
            if (db != null) {
                db.beginTransaction();
                sql = "update " + IxteroDbScript.TABLENAME_CONVERSATION;
                sql += " set latestmsgid = ?";
                sql += " ,latestmsgdate = ?";
                sql += " ,unread = "+unread;
                sql += " where targetid = ?";
                db.execute(sql, new Object[] { msgID, msgDate, targetID });
            } else {
                log.error("db is null");
            }
        } catch (Exception e) {
            log.error("", e);
            // Returning here still runs the finally block, which commits and closes the handle
            // before -1 reaches the caller.
            return -1;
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
        return 0;
    }

    @Override
    public int updateUnreadStatus(String targetID, int unread) {
        log.info("更新最近消息:" + targetID+":"+targetID);
        String sql;
        WrapDatabase db = null;
        try {
            db = IxteroDatabaseManager.getInstance().getDatabase();
            if (db != null) {
                db.beginTransaction();
                sql = "update " + IxteroDbScript.TABLENAME_CONVERSATION;
                sql += " set unread = "+unread;
                sql += " where targetid = ?";
                db.execute(sql, new Object[] { targetID });
            } else {
                log.error("db is null");
            }
        } catch (Exception e) {
            log.error("", e);
            return -1;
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
        return 0;
    }

    /** 删除会话列表消息 **/
    @Override
    public int deleteConversation(String targetID) {
        log.info("删除会话："+targetID);
        String sql = "delete from " + IxteroDbScript.TABLENAME_CONVERSATION;
        sql += " where targetid = ?";
        WrapDatabase db = null;
        try {
            db = IxteroDatabaseManager.getInstance().getDatabase();
            if (db != null) {
                db.beginTransaction();
                db.execute(sql, new Object[] { targetID });
            } else {
                log.error("db is null");
            }
        } catch (Exception e) {
            log.error("", e);
            return -1;
        } finally {
            if (db != null) {
                try {
                    db.commitTransaction();
                } catch (IOException e) {
                    log.error("", e);
                }
            }
            // This method releases the handle through the one-argument closeDatabase, not the
            // two-argument form the other methods use.
            IxteroDatabaseManager.getInstance().closeDatabase(db);
        }
        return 0;
    }

    @Override
    public int updateConversation(IxteroConversation conversation) {
        log.info("更新会话："+conversation.getTargetID());
        String sql;
        WrapDatabase db = null;
        // If no row matches, this is null, and the first field check below throws. The catch then
        // returns -1 after the finally block commits and closes the handle.
        IxteroConversation hadconversation = getConversation(conversation.getTargetID());
        try {
            db = IxteroDatabaseManager.getInstance().getDatabase();
            if (db != null) {
                db.beginTransaction();
                List<Object> paramsList = new ArrayList<Object>();
                sql = "update " + IxteroDbScript.TABLENAME_CONVERSATION;
                // The parameter list grows in step with the placeholders appended to the SET
                // clause, so each conditional column adds its value exactly where its placeholder
                // sits.
                sql += " set sessionid = ?";
                paramsList.add(conversation.getId());
                // Target id, creator, title and latest message id and date are written only where
                // the stored value is null, so existing non-null values are kept. Example: stored
                // title A with a null creator, incoming title B and creator u1, results in creator
                // u1 with the title still A.
                if(hadconversation.getTargetID() == null) {
                    sql += " ,targetid = ?";
                    paramsList.add(conversation.getTargetID());
                }
                // Target type and unread count are always overwritten and are inlined as integers.
                // Of the extension fields, only ext1 is written.
                sql += " ,targettype = "+conversation.getTargetType();
                if(hadconversation.getCreator() == null) {
                    sql += " ,creator = ?";
                    paramsList.add(conversation.getCreator());
                }
                if(hadconversation.getTitle() == null) {
                    sql += " ,title = ?";
                    paramsList.add(conversation.getTitle());
                }
                if(hadconversation.getLatestMsgID()==null) {
                    sql += " ,latestmsgid = ?";
                    paramsList.add(conversation.getLatestMsgID());
                }
                if(hadconversation.getLatestMsgDate()==null) {
                    sql += " ,latestmsgdate = ?";
                    paramsList.add(conversation.getLatestMsgDate());
                }

                sql += " ,unread = "+conversation.getUnread();
                sql += " ,ext1 = ?";
                paramsList.add(conversation.getExt1());
                // The target id is added last because the WHERE placeholder comes after every SET
                // placeholder.
                sql += " where targetid = ?";
                paramsList.add(conversation.getTargetID());
                db.execute(sql, paramsList.toArray());
            } else {
                log.error("db is null");
            }
        } catch (Exception e) {
            log.error("", e);
            return -1;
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
        return 0;
    }

}

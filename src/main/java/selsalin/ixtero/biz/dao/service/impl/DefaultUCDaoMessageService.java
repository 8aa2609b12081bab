/*
 * Reads and writes chat messages through WrapDatabase, in a message table and a history table.
 * Most statements are built by joining escaped values into SQL text, while the inserts use
 * positional parameters. The list queries filter by msgtype or confid, sort by sendtime newest
 * first and page with LIMIT and OFFSET, then hand the SQL to a shared cursor loop that maps each
 * row with _analyseMessageRow. The counts use a sibling helper that reads the first column of the
 * first row. New messages are written to the message table and then, in a separate transaction, to
 * the history table.
 */
package selsalin.ixtero.biz.dao.service.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import selsalin.ixtero.base.extend.database.IxteroDatabaseManager;
import selsalin.ixtero.base.extend.database.WrapCursor;
import selsalin.ixtero.base.extend.database.WrapDatabase;
import selsalin.ixtero.base.extend.database.WrapRow;
import selsalin.ixtero.biz.dao.service.IUCDaoMessageService;
import selsalin.ixtero.biz.database.IxteroDbScript;
import selsalin.ixtero.biz.pojo.IxteroMessage;
import selsalin.ixtero.biz.pojo.IxteroMessageRecent;
import selsalin.ixtero.biz.pojo.IxteroUnreadInfo;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * Data access for the message table and its history table. Every method opens its own database
 * from IxteroDatabaseManager and closes it in finally. Errors are logged, not thrown. Reads then
 * return an empty list, 0 or null, and writes return -1.
 */
public class DefaultUCDaoMessageService implements IUCDaoMessageService {
	private static Logger log = Logger
			.getLogger(DefaultUCDaoMessageService.class);

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		// For example O'Neil becomes O''Neil, which SQL reads back as O'Neil inside the quotes. A
		// null input returns null, and string concatenation then puts the text null between the
		// quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Pages through every row whose confid equals _confid, with no msgtype filter, so all message
	 * types stored under that id come back. With _pagesize 20 and _offset 40 the query skips the
	 * 40 newest rows and returns rows 41 to 60.
	 */
	@Override
	public List<IxteroMessage> getMessageListByGroupchat(String _confid,
			int _pagesize, int _offset) {
		log.info("根据多人id获取消息列表:" + _confid + ":" + _pagesize + ":" + _offset);

		String sql = "SELECT * FROM " + IxteroDbScript.TABLENAME_MESSAGE;
		sql += " where";
		sql += " confid = '" + escapeSql(_confid) + "'";
		sql += " order by sendtime desc ";
		sql += " Limit " + _pagesize + " Offset " + _offset;
		return _getMessageListBySql(sql);
	}

	/**
	 * Runs any full-row SELECT and maps each row with _analyseMessageRow, so the statement must
	 * return the message table's columns in table order. If a row fails part way through, the rows
	 * already added are still returned, because the catch does not clear the list.
	 */
	private List<IxteroMessage> _getMessageListBySql(String sql) {
		List<IxteroMessage> theList = new ArrayList<IxteroMessage>();
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			// A null database is logged and the empty list is returned, which is the same result
			// as a query that matched nothing.
			if (db != null) {
				cur = db.executeQueryWrap(sql);
				while (cur.next()) {
					WrapRow r = cur.getRow();
					theList.add(_analyseMessageRow(r));
				}
			} else {
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("", e);
		} finally {
			// closeDatabase is called with db and cur even when either one is still null, for
			// example when getDatabase returned null.
			IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
		}
		return theList;
	}

	/**
	 * Reads only column 0 of the first row, so the SQL must put the count first. No row, a null
	 * database or a caught exception all leave the result at 0, which a caller cannot tell apart
	 * from an empty table.
	 */
	private int _getMessageCountBySql(String sql) {
		int count = 0;
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				cur = db.executeQueryWrap(sql);
				if (cur.next()) {
					WrapRow r = cur.getRow();
					count = r.getInteger(0);
				}
			} else {
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("", e);
		} finally {
			IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
		}
		return count;
	}

	/**
	 * Reads 22 columns by position, from id at index 0 to msguri at index 21. It relies on SELECT
	 * * returning the table's columns in exactly this order, so adding or reordering a table
	 * column shifts every later field. Columns after msguri are not read. The declared IOException
	 * passes to the calling method, whose catch logs it.
	 */
	public IxteroMessage _analyseMessageRow(WrapRow r) throws IOException {
		int offset = 0;
		int id = r.getInteger(offset++);
		String msgid = r.getString(offset++);
		String msguser = r.getString(offset++);
		String msgusername = r.getString(offset++);
		String confid = r.getString(offset++);
		String filenpath = r.getString(offset++);
		String filename = r.getString(offset++);
		String msgtype = r.getString(offset++);
		String msgtitle = r.getString(offset++);
		String msgcontent = r.getString(offset++);
		String msgcontent2 = r.getString(offset++);
		String msgurl = r.getString(offset++);
		int mediatype = r.getInteger(offset++);
		int transtype = r.getInteger(offset++);
		int readstatue = r.getInteger(offset++);
		int sendstatue = r.getInteger(offset++);
		String sendtime = r.getString(offset++);
		String ext1 = r.getString(offset++);
		String ext2 = r.getString(offset++);
		String ext3 = r.getString(offset++);
		String ext4 = r.getString(offset++);
		String msguri = r.getString(offset++);

		// 封装
		IxteroMessage msg = new IxteroMessage();
		msg.setId(id);
		msg.setMsgid(msgid);
		msg.setMsguser(msguser);
		msg.setMsgusername(msgusername);
		// The confid column becomes the message's target id. Both inserts write getTargetID back
		// into confid, so reading and writing use the same mapping.
		msg.setTargetID(confid);
		msg.setFilenpath(filenpath);
		msg.setFilename(filename);
		msg.setMsgtype(msgtype);
		msg.setMsgtitle(msgtitle);
		msg.setMsgcontent(msgcontent);
		msg.setMsgcontent2(msgcontent2);
		msg.setMsgurl(msgurl);
		msg.setMediatype(mediatype);
		msg.setTranstype(transtype);
		msg.setReadstatue(readstatue);
		msg.setSendstatue(sendstatue);
		msg.setSendtime(sendtime);
		msg.setExt1(ext1);
		msg.setExt2(ext2);
		msg.setExt3(ext3);
		msg.setExt4(ext4);
		msg.setMsguri(msguri);
		return msg;
	}

	/**
	 * Single-chat rows are those with msgtype '0'. The account is matched against confid, not
	 * msguser, so _msguser must be the conversation id stored in confid. Sorting and paging are
	 * the same as in the group query.
	 */
	@Override
	public List<IxteroMessage> getMessageListBySinglechat(String _msguser,
			int _pagesize, int _offset) {
		log.info("根据单人账号获取消息列表:" + _msguser + ":" + _pagesize + ":" + _offset);

		String sql = "SELECT * FROM " + IxteroDbScript.TABLENAME_MESSAGE;
		sql += " where msgtype = '0'";
		sql += " and confid = '" + escapeSql(_msguser) + "'";
		sql += " order by sendtime desc ";
		sql += " Limit " + _pagesize + " Offset " + _offset;
		return _getMessageListBySql(sql);
	}

	/**
	 * Returns msgtype '3' rows from every source. The overload below can narrow them by ext1.
	 */
	@Override
	public List<IxteroMessage> getMessageListByBroadcast(int _pagesize,
			int _offset) {
		log.info("根据广播类型获取消息列表::" + _pagesize + ":" + _offset);

		String sql = "SELECT * FROM " + IxteroDbScript.TABLENAME_MESSAGE;
		sql += " where msgtype = '3'";
		// Newest first, like the chat pages, so offset 0 is the latest page.
		sql += " order by sendtime desc ";
		sql += " Limit " + _pagesize + " Offset " + _offset;
		return _getMessageListBySql(sql);
	}

	/**
	 * Sorts and pages the same way as the overload above, so both return the same page when
	 * IxteroGlobals.isEmpty reports resource as empty.
	 */
	@Override
	public List<IxteroMessage> getMessageListByBroadcast(int _pagesize,
			int _offset, String resource) {
		log.info("根据广播类型获取消息列表::" + _pagesize + ":" + _offset);

		String sql = "SELECT * FROM " + IxteroDbScript.TABLENAME_MESSAGE;
		// The ext1 filter is added only when IxteroGlobals.isEmpty reports resource as non-empty.
		// Otherwise every broadcast is returned.
		if (!IxteroGlobals.isEmpty(resource))
			sql += " where msgtype = '3' and ext1='" + escapeSql(resource) + "'";
		else
			sql += " where msgtype = '3'";
		sql += " order by sendtime desc ";
		sql += " Limit " + _pagesize + " Offset " + _offset;
		return _getMessageListBySql(sql);
	}

	/**
	 * Pages through the msgtype '4' rows, newest first, with the same LIMIT and OFFSET arithmetic
	 * as the other list queries.
	 */
	@Override
	public List<IxteroMessage> getMessageListBySystem(int _pagesize, int _offset) {
		log.info("根据系统类型获取消息列表::" + _pagesize + ":" + _offset);

		String sql = "SELECT * FROM " + IxteroDbScript.TABLENAME_MESSAGE;
		sql += " where msgtype = '4'";
		sql += " order by sendtime desc ";
		sql += " Limit " + _pagesize + " Offset " + _offset;
		return _getMessageListBySql(sql);
	}

	/**
	 * Counts the same rows that getMessageListByGroupchat pages through, so a caller can combine
	 * the two. For example, 45 rows at page size 20 give three pages, the last one holding 5 rows.
	 */
	@Override
	public int getMessageSizeByGroupchat(String _confid) {
		log.info("统计消息数量:" + _confid);
		String sql = "SELECT count(*) FROM " + IxteroDbScript.TABLENAME_MESSAGE;
		sql += " where";
		sql += " confid = '" + escapeSql(_confid) + "'";
		return _getMessageCountBySql(sql);
	}

	/**
	 * Uses the same filter as getMessageListBySinglechat: msgtype '0' and confid equal to
	 * _msguser.
	 */
	@Override
	public int getMessageSizeBySinglechat(String _msguser) {
		log.info("统计消息数量:" + _msguser);
		String sql = "SELECT count(*) FROM " + IxteroDbScript.TABLENAME_MESSAGE;
		sql += " where msgtype = '0'";
		sql += " and confid = '" + escapeSql(_msguser) + "'";
		return _getMessageCountBySql(sql);
	}

	/**
	 * Counts every msgtype '3' row, ignoring the ext1 filter that the three-argument broadcast
	 * query can add. For one resource, this total can therefore exceed what that query pages
	 * through.
	 */
	@Override
	public int getMessageSizeByBroadcast() {
		log.info("统计消息数量(广播):");
		String sql = "SELECT count(*) FROM " + IxteroDbScript.TABLENAME_MESSAGE;
		sql += " where msgtype = '3'";
		return _getMessageCountBySql(sql);
	}

	@Override
	public int getMessageSizeBySystem() {
		log.info("统计消息数量(系统):");
		String sql = "SELECT count(*) FROM " + IxteroDbScript.TABLENAME_MESSAGE;
		sql += " where msgtype = '4'";
		return _getMessageCountBySql(sql);
	}

	/**
	 * Counts unread rows across every confid and msgtype. getUnreadInfoGroupByTargetID gives the
	 * same rows split per confid.
	 */
	@Override
	public int getMessageSizeUnRead() {
		log.info("统计消息数量(未读):");
		String sql = "SELECT count(*) FROM " + IxteroDbScript.TABLENAME_MESSAGE;
		sql += " where readstatue = '0'";
		return _getMessageCountBySql(sql);
	}

	@Override
	public List<IxteroMessageRecent> getMessageListByRecent(int _pagesize,
			int _offset) {
		log.info("获取最近的消息列表:" + _pagesize + ":" + _offset);

		// The table is named ucmessage literally rather than through IxteroDbScript, so a rename
		// there does not reach this query. The result has one row per confid, each carrying the
		// count of that confid's rows with readstatue 0, newest sendtime first, then paged. With
		// max(sendtime) SQLite takes the other columns from each confid's latest row. The inner
		// select's column order must match the positional reads below.
		String sql = "select *,max(sendtime) from (select msgtitle,mediatype,msgid,confid,msgcontent,sendtime, msgtype,(select count(*) from ucmessage m1 where m1.confid = m2.confid and m1.readstatue = 0 ) as unreaded from ucmessage m2 order by sendtime) group by confid order by sendtime desc";
		sql += " Limit " + _pagesize + " Offset " + _offset;

		List<IxteroMessageRecent> theList = new ArrayList<IxteroMessageRecent>();
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				cur = db.executeQueryWrap(sql);
				while (cur.next()) {
					WrapRow r = cur.getRow();
					// select * returns the inner select's columns at indexes 0 to 7, with unreaded
					// last, followed by max(sendtime) at index 8, which this loop never reads.
					int offset = 0;
					String msgtitle = r.getString(offset++);
					int mediatype = r.getInteger(offset++);
					String msgid = r.getString(offset++);
					String confid = r.getString(offset++);
					String msgcontent = r.getString(offset++);
					String sendtime = r.getString(offset++);
					String msgtype = r.getString(offset++);
					// unreaded is counted over the whole message table for that confid, not only
					// over the current page. It therefore matches what
					// getUnreadInfoGroupByTargetID reports for the same confid.
					int unreaded = r.getInteger(offset++);
					IxteroMessageRecent recent = new IxteroMessageRecent();
					recent.setMsgid(msgid);
					recent.setMsgtitle(msgtitle);
					recent.setMediatype(mediatype);
					recent.setMsgtype(msgtype);
					recent.setTarget(confid);
					recent.setMsgcontent(msgcontent);
					recent.setSendtime(sendtime);
					recent.setUnreaded(unreaded);
					theList.add(recent);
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

	/**
	 * Uses the same grouping as getMessageListByRecent but reads ucmessagehistory, named
	 * literally, and computes no unread count, so setUnreaded is never called here. select * puts
	 * the seven inner columns at indexes 0 to 6 and max(sendtime) at index 7, which the loop does
	 * not read.
	 */
	@Override
	public List<IxteroMessageRecent> getMessageListByRecentHistory(
			int _pagesize, int _offset) {
		log.info("获取最近的消息列表:" + _pagesize + ":" + _offset);

		String sql = "select *,max(sendtime) from (select msgtitle,mediatype,msgid,confid,msgcontent,sendtime, msgtype from ucmessagehistory m2"
				+ " order by sendtime) group by confid order by sendtime desc";
		sql += " Limit " + _pagesize + " Offset " + _offset;

		List<IxteroMessageRecent> theList = new ArrayList<IxteroMessageRecent>();
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				cur = db.executeQueryWrap(sql);
				while (cur.next()) {
					WrapRow r = cur.getRow();
					int offset = 0;
					String msgtitle = r.getString(offset++);
					int mediatype = r.getInteger(offset++);
					String msgid = r.getString(offset++);
					String confid = r.getString(offset++);
					String msgcontent = r.getString(offset++);
					String sendtime = r.getString(offset++);
					String msgtype = r.getString(offset++);
					IxteroMessageRecent recent = new IxteroMessageRecent();
					recent.setMsgid(msgid);
					recent.setMsgtitle(msgtitle);
					recent.setMediatype(mediatype);
					recent.setMsgtype(msgtype);
					recent.setTarget(confid);
					recent.setMsgcontent(msgcontent);
					recent.setSendtime(sendtime);
					theList.add(recent);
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

	/**
	 * Wraps the single message in a list and writes it first to the message table, then to the
	 * history table. The two writes open separate databases and transactions, so a failure in the
	 * second does not undo the first, and neither failure reaches the caller.
	 */
	@Override
	public void insertMessage(IxteroMessage _msg) {
		List<IxteroMessage> msgList = new ArrayList<IxteroMessage>();
		msgList.add(_msg);
		insertMessageList(msgList);

		insertMessageListHistory(msgList);
	}

	/**
	 * Deletes history rows whose sendtime is at or before _sendtime, compared against a quoted
	 * value. Only the history table is touched.
	 */
	@Override
	public void deleteMessageListHistoryBySendtime(String _sendtime) {
		log.info("根据时间删除历史数据:" + _sendtime);
		WrapDatabase db = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				db.beginTransaction();

				String sql = "delete from "
						+ IxteroDbScript.TABLENAME_MESSAGE_HISTORY;

				String cond = "";
				if (_sendtime != null) {
					cond += " and sendtime <= '" + escapeSql(_sendtime) + "'";
				}
				// The leading " and" is cut off, so " and sendtime <= 'x'" becomes " sendtime <=
				// 'x'". With a null _sendtime, cond stays empty and substring(4, 0) throws
				// StringIndexOutOfBoundsException. The catch logs it and nothing is deleted.
				sql += " where " + cond.substring(" and".length(), cond.length());
				db.execute(sql);
			} else {
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("", e);
		} finally {
			// commitTransaction runs in finally whether the delete succeeded or threw. Only a null
			// database skips it.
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
	 * Inserts the messages with one parameterised statement per row, all inside a single
	 * transaction. The history table gets 20 columns, without the msguri and streamid that
	 * insertMessageList writes. A null list throws NullPointerException from the log line before
	 * the try, so it reaches the caller.
	 */
	private void insertMessageListHistory(List<IxteroMessage> _msgList) {
		log.info("插入消息数据(history):" + _msgList.size());
		WrapDatabase db = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				db.beginTransaction();

				String sql = "insert into "
						+ IxteroDbScript.TABLENAME_MESSAGE_HISTORY;
				sql += " (msgid,msguser,msgusername,confid,filepath,filename,msgtype,msgtitle,msgcontent,msgcontent2,msgurl,mediatype,transtype,readstatue,sendstatue,sendtime";
				sql += ",ext1,ext2,ext3,ext4)";
				sql += " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

				for (IxteroMessage msg : _msgList) {
					// A raw List holds both String and int values. toArray hands them to execute
					// in the same order as the column list, so any new column must be added in
					// both places at the same position.
					List paramsList = new ArrayList();
					paramsList.add(msg.getMsgid());
					paramsList.add(msg.getMsguser());
					paramsList.add(msg.getMsgusername());
					paramsList.add(msg.getTargetID());
					paramsList.add(msg.getFilenpath());
					paramsList.add(msg.getFilename());
					paramsList.add(msg.getMsgtype());
					paramsList.add(msg.getMsgtitle());
					paramsList.add(msg.getMsgcontent());
					paramsList.add(msg.getMsgcontent2());
					paramsList.add(msg.getMsgurl());
					paramsList.add(msg.getMediatype());
					paramsList.add(msg.getTranstype());
					paramsList.add(msg.getReadstatue());
					paramsList.add(msg.getSendstatue());
					paramsList.add(msg.getSendtime());
					paramsList.add(msg.getExt1());
					paramsList.add(msg.getExt2());
					paramsList.add(msg.getExt3());
					paramsList.add(msg.getExt4());
					// If one row throws, the loop stops. commitTransaction is still called in
					// finally for the rows executed before it.
					db.execute(sql, paramsList.toArray());
				}
			} else {
				log.error("db is null");
			}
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
	 * Performs the same two-table write as insertMessage, but for a batch: every message goes to
	 * the message table in one transaction, then every message goes to history in another.
	 */
	@Override
	public void inertOfflineMessages(List<IxteroMessage> _msgList) {
		insertMessageList(_msgList);
		insertMessageListHistory(_msgList);
	}

	/**
	 * Writes only to the message table; history receives nothing unless the caller goes through
	 * insertMessage or inertOfflineMessages. It writes 22 columns, with one placeholder for each.
	 * An empty list still opens and commits a transaction, and a null list throws from the log
	 * line before the try.
	 */
	@Override
	public void insertMessageList(List<IxteroMessage> _msgList) {
		log.info("插入消息数据:" + _msgList.size());
		WrapDatabase db = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				db.beginTransaction();

				String sql = "insert into " + IxteroDbScript.TABLENAME_MESSAGE;
				sql += " (msgid,msguser,msgusername,confid,filepath,filename,msgtype,msgtitle,msgcontent,msgcontent2,msgurl,mediatype,transtype,readstatue,sendstatue,sendtime";
				sql += ",ext1,ext2,ext3,ext4,msguri,streamid)";
				sql += " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

				for (IxteroMessage msg : _msgList) {
					List paramsList = new ArrayList();
					paramsList.add(msg.getMsgid());
					paramsList.add(msg.getMsguser());
					paramsList.add(msg.getMsgusername());
					paramsList.add(msg.getTargetID());
					paramsList.add(msg.getFilenpath());
					paramsList.add(msg.getFilename());
					paramsList.add(msg.getMsgtype());
					paramsList.add(msg.getMsgtitle());
					paramsList.add(msg.getMsgcontent());
					paramsList.add(msg.getMsgcontent2());
					paramsList.add(msg.getMsgurl());
					paramsList.add(msg.getMediatype());
					paramsList.add(msg.getTranstype());
					paramsList.add(msg.getReadstatue());
					paramsList.add(msg.getSendstatue());
					paramsList.add(msg.getSendtime());
					paramsList.add(msg.getExt1());
					paramsList.add(msg.getExt2());
					paramsList.add(msg.getExt3());
					paramsList.add(msg.getExt4());
					paramsList.add(msg.getMsguri());
					paramsList.add(msg.getStreamId());
					db.execute(sql, paramsList.toArray());
				}
			} else {
				log.error("db is null");
			}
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
	 * Marks messages as read by confid and msgtype. The result is 0 after execute, after a null
	 * database, or when nothing matched. It is -1 only when the catch runs. The value never
	 * reports how many rows changed.
	 */
	@Override
	public long readedMessage(String _confid, String _msgtype) {
		log.info("更新已读:" + _confid + ":" + _msgtype);
		WrapDatabase db = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				db.beginTransaction();

				String sql = "update " + IxteroDbScript.TABLENAME_MESSAGE;
				sql += " set readstatue = 1 ";

				String cond = "";
				if (_confid != null) {
					cond += " and confid = '" + escapeSql(_confid) + "'";
				}
				// A null _msgtype is written as the text null between the quotes, so only rows
				// storing that text would match.
				cond += " and msgtype = '" + escapeSql(_msgtype) + "'";
				// A null _confid leaves only the msgtype condition, so every row of that type is
				// marked read. For example, " and msgtype = '3'" becomes " msgtype = '3'".
				sql += " where " + cond.substring(" and".length(), cond.length());

				db.execute(sql);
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

	/**
	 * Marks every row carrying this msgid as read. It returns -1 only when an exception is caught,
	 * and 0 otherwise, including when no row matched.
	 */
	@Override
	public long readedMessageByMsgid(String _msgid) {
		log.info("更新已读:" + _msgid);
		WrapDatabase db = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				db.beginTransaction();

				String sql = "update " + IxteroDbScript.TABLENAME_MESSAGE;
				sql += " set readstatue = 1 ";

				sql += " where msgid = '" + escapeSql(_msgid) + "'";

				db.execute(sql);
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

	/**
	 * Matches the id column, which _analyseMessageRow reads at index 0. Because _id is an int, it
	 * is written without quotes.
	 */
	@Override
	public long readedMessageById(int _id) {
		log.info("更新已读:" + _id);
		WrapDatabase db = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				db.beginTransaction();

				String sql = "update " + IxteroDbScript.TABLENAME_MESSAGE;
				sql += " set readstatue = 1 ";

				sql += " where id = " + _id;

				db.execute(sql);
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

	/**
	 * Builds its condition the same way as readedMessage, so a null _confid deletes every message
	 * of _msgtype. History rows are left alone until deleteMessageListHistoryBySendtime removes
	 * them.
	 */
	@Override
	public int deleteMessage(String _confid, String _msgtype) {
		log.info("删除数据:" + _confid + ":" + _msgtype);
		WrapDatabase db = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				db.beginTransaction();

				String sql = "delete from " + IxteroDbScript.TABLENAME_MESSAGE;

				String cond = "";
				if (_confid != null) {
					cond += " and confid = '" + escapeSql(_confid) + "'";
				}
				cond += " and msgtype = '" + escapeSql(_msgtype) + "'";
				sql += " where " + cond.substring(" and".length(), cond.length());
				db.execute(sql);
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

	/**
	 * Rewrites the row matched by msgid, setting each text field only when it is non-null.
	 * transtype, readstatue and sendstatue are always written, so the object must carry their
	 * current values or the stored ones are overwritten. id and msgcontent2 are never changed
	 * here.
	 */
	@Override
	public int updateMessage(IxteroMessage _msg) {
		log.info("更新数据:" + _msg);
		WrapDatabase db = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				db.beginTransaction();

				String sql = "update " + IxteroDbScript.TABLENAME_MESSAGE;
				sql += " set ";

				// msguser is the only assignment written without a leading comma, so a null
				// msguser assigns the column to itself and the statement stays valid.
				if (_msg.getMsguser() != null) {
					sql += " msguser = '" + escapeSql(_msg.getMsguser()) + "'";
				} else {
					sql += " msguser = msguser";
				}
				if (_msg.getMsgusername() != null) {
					sql += " ,msgusername = '" + escapeSql(_msg.getMsgusername()) + "'";
				}
				if (_msg.getTargetID() != null) {
					sql += " ,confid = '" + escapeSql(_msg.getTargetID()) + "'";
				}
				if (_msg.getMsgtype() != null) {
					sql += " ,msgtype = '" + escapeSql(_msg.getMsgtype()) + "'";
				}
				// A negative mediatype leaves the column unchanged, while 0 and above are written.
				if (_msg.getMediatype() >= 0) {
					sql += " ,mediatype = " + _msg.getMediatype();
				}
				if (_msg.getFilename() != null) {
					sql += " ,filename = '" + escapeSql(_msg.getFilename()) + "'";
				}
				if (_msg.getFilenpath() != null) {
					sql += " ,filepath = '" + escapeSql(_msg.getFilenpath()) + "'";
				}
				if (_msg.getMsgtitle() != null) {
					sql += " ,msgtitle = '" + escapeSql(_msg.getMsgtitle()) + "'";
				}
				if (_msg.getMsgurl() != null) {
					sql += " ,msgurl = '" + escapeSql(_msg.getMsgurl()) + "'";
				}
				// These three integers have no skip condition. If a caller filled in only the text
				// fields, whatever the object holds for them still replaces the stored values.
				sql += " ,transtype = " + _msg.getTranstype() + "";
				sql += " ,readstatue = " + _msg.getReadstatue() + "";
				sql += " ,sendstatue = " + _msg.getSendstatue() + "";
				if (_msg.getSendtime() != null) {
					sql += " ,sendtime = '" + escapeSql(_msg.getSendtime()) + "'";
				}
				if (_msg.getExt1() != null) {
					sql += " ,ext1 = '" + escapeSql(_msg.getExt1()) + "'";
				}
				if (_msg.getExt2() != null) {
					sql += " ,ext2 = '" + escapeSql(_msg.getExt2()) + "'";
				}
				if (_msg.getExt3() != null) {
					sql += " ,ext3 = '" + escapeSql(_msg.getExt3()) + "'";
				}
				if (_msg.getExt4() != null) {
					sql += " ,ext4 = '" + escapeSql(_msg.getExt4()) + "'";
				}
				
				if (_msg.getMsguri() != null) {
					sql += " ,msguri = '" + escapeSql(_msg.getMsguri()) + "'";
				}
				
				if (_msg.getStreamId() != null) {
					sql += " ,streamid = '" + escapeSql(_msg.getStreamId()) + "'";
				}
				
				if (_msg.getMsgcontent() != null) {
					sql += " ,msgcontent = '" + escapeSql(_msg.getMsgcontent()) + "'";
				}

				// A null msgid is written as the text null, so only a row storing that text would
				// be updated.
				sql += " where msgid = '" + escapeSql(_msg.getMsgid()) + "'";

				db.execute(sql);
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

	/**
	 * Matches _streamId against the ext2 column. It returns the first row mapped by
	 * _analyseMessageRow, or null when nothing matches, the database is null or the query fails.
	 */
	@Override
	public IxteroMessage getMessageByStreamId(String _streamId) {
		log.info("根据msguri获取单个消息:" + _streamId);
		String sql = "SELECT * FROM " + IxteroDbScript.TABLENAME_MESSAGE;
		sql += " where ext2 = '" + escapeSql(_streamId) + "'";
		
		IxteroMessage theMsg = null;
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				cur = db.executeQueryWrap(sql);
				// Only the first row is used. The query has no order by, so with several matches,
				// which one is returned depends on the order in which the database yields the
				// rows.
				if (cur.next()) {
					WrapRow r = cur.getRow();
					theMsg = _analyseMessageRow(r);
				}
			} else {
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("", e);
		} finally {
			IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
		}
		return theMsg;
	}
	
	/**
	 * Performs the same single-row lookup, keyed on msguri, and returns null when no row matches.
	 */
	@Override
	public IxteroMessage getMessageByMsguri(String _msguri) {
		log.info("根据msguri获取单个消息:" + _msguri);
		String sql = "SELECT * FROM " + IxteroDbScript.TABLENAME_MESSAGE;
		sql += " where msguri = '" + escapeSql(_msguri) + "'";
		
		IxteroMessage theMsg = null;
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				cur = db.executeQueryWrap(sql);
				if (cur.next()) {
					WrapRow r = cur.getRow();
					theMsg = _analyseMessageRow(r);
				}
			} else {
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("", e);
		} finally {
			IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
		}
		return theMsg;
	}

	/**
	 * Performs a single-row lookup by msgid and maps the result through _analyseMessageRow, like
	 * the list queries, so it depends on the same column order.
	 */
	@Override
	public IxteroMessage getMessageByMsgid(String _msgid) {
		log.info("根据msgid获取单个消息:" + _msgid);
		String sql = "SELECT * FROM " + IxteroDbScript.TABLENAME_MESSAGE;
		sql += " where msgid = '" + escapeSql(_msgid) + "'";
		IxteroMessage theMsg = null;
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				cur = db.executeQueryWrap(sql);
				if (cur.next()) {
					WrapRow r = cur.getRow();
					theMsg = _analyseMessageRow(r);
				}
			} else {
				log.error("db is null");
			}
		} catch (Exception e) {
			log.error("", e);
		} finally {
			IxteroDatabaseManager.getInstance().closeDatabase(db, cur);
		}
		return theMsg;
	}

	/**
	 * Names the ucmessage table literally. Only confids with at least one row at readstatue 0
	 * appear, so a conversation with nothing unread is left out of the list rather than listed
	 * with 0.
	 */
	@Override
	public List<IxteroUnreadInfo> getUnreadInfoGroupByTargetID() {
		log.info("获取未读消息信息");
		String sql = "select confid,count(*) from ucmessage where readstatue = 0 group by confid";

		List<IxteroUnreadInfo> theList = new ArrayList<IxteroUnreadInfo>();
		WrapDatabase db = null;
		WrapCursor cur = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				cur = db.executeQueryWrap(sql);
				while (cur.next()) {
					WrapRow r = cur.getRow();
					int offset = 0;
					String targetid = r.getString(offset++);
					int unreadcount = r.getInteger(offset++);
					theList.add(new IxteroUnreadInfo(targetid, unreadcount));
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

	/**
	 * Sets only transtype for the rows matched by msgid. The overload below can also record a file
	 * path in the same statement.
	 */
	@Override
	public int updateFileTransferStatus(String msgid, int status) {
		log.info("更新数据msgid:" + msgid);
		WrapDatabase db = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				db.beginTransaction();

				String sql = "update " + IxteroDbScript.TABLENAME_MESSAGE;
				sql += " set transtype = " + status + "";
				sql += " where msgid = '" + escapeSql(msgid) + "'";

				db.execute(sql);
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
	
	@Override
	public int updateFileTransferStatus(String msgid, int status, String filePath) {
		log.info("更新数据msgid:" + msgid);
		WrapDatabase db = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				db.beginTransaction();

				String sql = "update " + IxteroDbScript.TABLENAME_MESSAGE;
				sql += " set transtype = " + status + "";
				// filepath changes only when filePath is non-null, so passing null updates
				// transtype alone and keeps the stored path.
				if (filePath != null) {
					sql += " ,filepath = '" + escapeSql(filePath) + "'";
				}
				sql += " where msgid = '" + escapeSql(msgid) + "'";

				db.execute(sql);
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
	
	/**
	 * _id is matched against msgid, not against the numeric id column that readedMessageById uses.
	 */
	@Override
	public int updateMessageSendStuts(String _id, int status) {
		log.info("更新已发送消息状态:" + _id);
		WrapDatabase db = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				db.beginTransaction();

				String sql = "update " + IxteroDbScript.TABLENAME_MESSAGE;
				sql += " set sendstatue =" + status;

				sql += " where msgid = '" + escapeSql(_id) + "'";

				db.execute(sql);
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

	/**
	 * Changes every row with sendstatue 0 to 2 in a single statement, with no msgid filter. Unlike
	 * the other methods, it logs nothing before running, only on failure.
	 */
	@Override
	public int updateSendingMessageToSendfail() {
		WrapDatabase db = null;
		try {
			db = IxteroDatabaseManager.getInstance().getDatabase();
			if (db != null) {
				db.beginTransaction();

				String sql = "update " + IxteroDbScript.TABLENAME_MESSAGE;
				sql += " set sendstatue =2";

				sql += " where sendstatue = 0";

				db.execute(sql);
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

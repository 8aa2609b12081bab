/*
 * Wraps a JDBC connection to SQLite behind WrapDatabase: plain and parameterized statements,
 * queries returned as cursors, and transactions. Transactions from every instance in the process
 * share one static lock and one counter, so a second beginTransaction waits until another one ends
 * through commitTransaction or rollbackTransaction. Each begin must be paired with exactly one
 * end, because ending lowers the counter that begin raised. Instances built with null skip
 * transactions and close, and still answer getDatabasePathImpl.
 */
package selsalin.ixtero.base.extend.database.sqlite;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;

import selsalin.ixtero.base.extend.database.WrapCursor;
import selsalin.ixtero.base.extend.database.WrapDatabase;
import selsalin.ixtero.log4j.Logger;

public class SqliteDatabaseImpl implements WrapDatabase {
	/**
	 * Counts transactions begun and not yet ended across every instance. It is read and changed
	 * only while holding writeSynchronized.
	 */
	private static AtomicInteger mOpenCounter = new AtomicInteger();
	private static Object writeSynchronized = new Object();
	
	@SuppressWarnings("unused")
	private static boolean synchronizedEnter = true;
	private Logger log = Logger.getLogger(SqliteDatabaseImpl.class);
	/**
	 * Stamped when the wrapper is built; setCreatetime overwrites it.
	 */
	private long createtime = System.currentTimeMillis();
	private Object db;
	
	@SuppressWarnings("unused")
	private Throwable th ;
	public SqliteDatabaseImpl(Object _db){
		this.db = _db;
		this.th  = new Throwable();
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
	public void beginTransaction() throws  IOException {
		if(db != null){
			synchronized (writeSynchronized) {
				// Only the caller that brings the count to 1 proceeds at once. Example: A begins
				// (1), B begins (2) and waits; A commits, the count drops to 1 and notify wakes B.
				// wait releases the lock while sleeping and gives up after 300000 ms, which is 5
				// minutes; an interrupt is printed and the caller carries on.
				if (mOpenCounter.incrementAndGet() != 1) {
					try {
						writeSynchronized.wait(5*60*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Connection conn = (Connection)db;
				try {
					// Turning autocommit off starts the JDBC transaction; a failure here is only
					// printed.
					conn.setAutoCommit(false);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	@Override
	public void commitTransaction() throws IOException {
		endTransaction(true);
	}

	@Override
	public void rollbackTransaction() throws IOException {
		// Ends the transaction like commitTransaction, but discards its changes.
		endTransaction(false);
	}

	private void endTransaction(boolean commit) throws IOException {
		if(db != null){
			synchronized (writeSynchronized) {
				Connection conn = (Connection)db;
				IOException failure = null;
				try {
					if (commit) {
						conn.commit();
					} else {
						conn.rollback();
					}
					// Autocommit is restored so that later plain execute calls commit on their own
					// again.
					conn.setAutoCommit(true);
				} catch (SQLException e) {
					e.printStackTrace();
					failure = new IOException(e.getMessage());
				}
				// The count is lowered even when commit or rollback failed, so a failed end still
				// lets the next waiter in. A non-zero result means someone began afterwards and
				// may be waiting, so one waiter is woken.
				if (mOpenCounter.decrementAndGet() != 0) {
					writeSynchronized.notify();
				}
				if (failure != null) {
					throw failure;
				}
			}
		}		
	}

	@Override
	public void close() throws IOException{
		if(db != null){
			try {
				((Connection)db).close();
			} catch (SQLException e) {
				throw new IOException(e.getMessage());
			}
		}
	}

	@Override
	public void execute(String sql) throws IOException {
		log.debug("execute:"+sql);
		// Any failure, including a null connection, comes out as an IOException carrying only the
		// message. The statement is closed in finally either way.
		Statement stmt = null;
		try{
			Connection conn = (Connection)db;
			stmt = conn.createStatement();
			stmt.execute(sql);
		}catch(Exception e){
			throw new IOException(e.getMessage());
		}finally{
			if(stmt != null){
				try {
					stmt.close();
				}catch(SQLException e1){
					log.error(e1.getMessage());
				}
			}
		}
	}

	@Override
	public WrapCursor executeQueryWrap(String sql) throws IOException{
		log.debug("executeQuery:"+sql);
		try{
			Connection conn = (Connection)db;
			Statement stmt = conn.createStatement();
			// The statement stays open for the returned cursor. closeOnCompletion closes it once
			// that cursor's ResultSet is closed, so callers must close the cursor.
			stmt.closeOnCompletion();
			ResultSet rs = stmt.executeQuery(sql);
			return new SqliteCursorImpl(rs);
		}catch(Exception e){
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public void execute(String sql, Object[] params) throws IOException {
		log.debug("execute(obj params):"+sql+":"+params);
		PreparedStatement stmt = null;
		try{
			Connection conn = (Connection)db;
			stmt = conn.prepareStatement(sql);
			// Parameters bind in order from index 1: {"a", 5} becomes setString(1,"a") then
			// setInt(2,5). Anything else, null included, goes through setObject. A null array
			// fails as an IOException.
			int i=0;
			for(Object obj:params){
				i++;
				if(obj instanceof String){
					stmt.setString(i, (String)obj);
				}else if(obj instanceof Integer){
					stmt.setInt(i, (Integer)obj);
				}else{
					stmt.setObject(i, obj);
				}
				
				
			}
			stmt.execute();
		}catch(Exception e){
			throw new IOException(e.getMessage());
		}finally{
			if(stmt != null){
				try {
					stmt.close();
				}catch(SQLException e1){
					log.error(e1.getMessage());
				}
			}
		}
	}
	
	@Override
	public String getDatabasePathImpl(String dbname){
		// Appends the name to the directory set by the system property ixtero.db.dir (default
		// <user.home>/.ixtero/db), created if missing, and uses no instance state. This lets
		// callers ask for a path on an instance built with null.
		java.io.File dir = new java.io.File(System.getProperty("ixtero.db.dir", System.getProperty("user.home") + "/.ixtero/db"));
		dir.mkdirs();
		return new java.io.File(dir, dbname).getPath();
	}

}

/*
 * Describes one opened database for the setup and manager code. Transactions bracket execute
 * calls, executeQueryWrap returns a WrapCursor, and equals is redeclared because the manager
 * removes databases from its list by equality.
 */
package selsalin.ixtero.base.extend.database;

import java.io.IOException;

public interface WrapDatabase {

	void beginTransaction() throws IOException;

	void commitTransaction() throws IOException;

	void rollbackTransaction() throws IOException;

	WrapCursor executeQueryWrap(String sql) throws IOException;

	void execute(String sql) throws IOException;

	void close() throws IOException;

	void execute(String sql, Object[] params) throws IOException;

	long getCreatetime();

	void setCreatetime(long createtime);

	@Override
	boolean equals(Object obj);

	String getDatabasePathImpl(String dbname);

}

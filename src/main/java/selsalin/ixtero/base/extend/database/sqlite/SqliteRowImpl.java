/*
 * Reads columns of the ResultSet's current row by zero-based index and wraps SQLException in
 * IOException.
 */
package selsalin.ixtero.base.extend.database.sqlite;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import selsalin.ixtero.base.extend.database.WrapRow;

public class SqliteRowImpl implements WrapRow {
	private ResultSet rs = null;
	public SqliteRowImpl(Object _row){
		rs = (ResultSet)_row;
	}

	@Override
	public int getInteger(int i) throws IOException {
		try {
			// The index shifts by one for JDBC: getInteger(0) reads column 1.
			return rs.getInt(i+1);
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public String getString(int i) throws IOException {
		try {
			return rs.getString(i+1);
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}
	
	
}

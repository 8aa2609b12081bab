/*
 * Adapts a JDBC ResultSet to the WrapCursor interface and turns each SQLException into an
 * IOException that keeps only its message. Callers step with next, read the current row through
 * getRow, and must close the cursor. For cursors from executeQueryWrap, closing also releases the
 * statement behind them.
 */
package selsalin.ixtero.base.extend.database.sqlite;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import selsalin.ixtero.base.extend.database.WrapCursor;
import selsalin.ixtero.base.extend.database.WrapRow;

public class SqliteCursorImpl implements WrapCursor {
	private ResultSet rs = null;
	public SqliteCursorImpl(Object _cursor){
		rs = (ResultSet)_cursor;
	}

	@Override
	public boolean next() throws IOException {
		try {
			return rs.next();
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public WrapRow getRow() throws IOException {
		// The row is a live view over the same ResultSet, so it reads whatever row the cursor is
		// on. Call it only after next returned true.
		return new SqliteRowImpl(rs);
	}

	@Override
	public void close() throws IOException {
		try {
			rs.close();
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public List<String> getLabelList() throws IOException {
		List<String> value = new ArrayList<String>();
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			// Metadata columns are numbered from 1 in JDBC order. Names are lowercased, so a
			// column ID is listed as id.
			for(int i=1;i<=rsmd.getColumnCount();i++){
				value.add(rsmd.getColumnName(i).toLowerCase());
			}
			return value;
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}

}

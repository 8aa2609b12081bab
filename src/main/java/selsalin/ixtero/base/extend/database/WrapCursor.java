package selsalin.ixtero.base.extend.database;

import java.io.IOException;
import java.util.List;

/**
 * Callers call next before getRow, and release the cursor through
 * IxteroDatabaseManager.closeDatabase.
 */
public interface WrapCursor {

	boolean next() throws IOException;

	WrapRow getRow() throws IOException;

	void close() throws IOException;

	
	List<String> getLabelList() throws IOException;

}

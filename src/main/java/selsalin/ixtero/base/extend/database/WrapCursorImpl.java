/*
 * Implements WrapCursor with fixed results: the wrapped object is ignored, next reports no row,
 * getRow and getLabelList return null, and close does nothing.
 */
package selsalin.ixtero.base.extend.database;

import java.io.IOException;
import java.util.List;

public class WrapCursorImpl implements WrapCursor {

	public WrapCursorImpl(Object _cursor) {
		
	}

	@Override
	public boolean next() throws IOException {

		return false;
	}

	@Override
	public WrapRow getRow() throws IOException {

		return null;
	}

	@Override
	public void close() throws IOException {

	}

	@Override
	public List<String> getLabelList() throws IOException {

		return null;
	}

}

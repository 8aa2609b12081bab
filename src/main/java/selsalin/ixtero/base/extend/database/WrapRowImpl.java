/*
 * Implements WrapRow with fixed answers: the wrapped row is ignored, getInteger returns 0 and
 * getString returns null.
 */
package selsalin.ixtero.base.extend.database;

import java.io.IOException;

public class WrapRowImpl implements WrapRow {

	public WrapRowImpl(Object _row) {
		
	}

	@Override
	public int getInteger(int i) throws IOException {

		return 0;
	}

	@Override
	public String getString(int i) throws IOException {

		return null;
	}

}

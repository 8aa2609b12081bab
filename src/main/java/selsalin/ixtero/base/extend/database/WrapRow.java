/*
 * Reads a column of the current cursor row by index, as an int or a string.
 */
package selsalin.ixtero.base.extend.database;

import java.io.IOException;

public interface WrapRow {

	int getInteger(int i) throws IOException;

	String getString(int i) throws IOException;

}

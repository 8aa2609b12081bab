/*
 * Adapts an Android Cursor to WrapCursor. next advances the cursor, getRow reads from its current
 * position, and labels are the column names in lower case.
 */
package selsalin.ixtero.api.android;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.database.Cursor;

import selsalin.ixtero.base.extend.database.WrapCursor;
import selsalin.ixtero.base.extend.database.WrapRow;

/**
 * WrapCursor 在 Android Cursor 上的实现，列号从0开始
 */
public class AndroidCursorImpl implements WrapCursor
{
    private Cursor cursor;

    public AndroidCursorImpl(Cursor cursor)
    {
        this.cursor = cursor;
    }

    @Override
    public boolean next() throws IOException
    {
        return cursor.moveToNext();
    }

    @Override
    public WrapRow getRow() throws IOException
    {
        // The row is a live view, not a copy: values are read when getInteger or getString is
        // called, so after next() the same WrapRow returns the new row's data.
        return new WrapRow()
        {
            @Override
            public int getInteger(int i) throws IOException
            {
                return cursor.getInt(i);
            }

            @Override
            public String getString(int i) throws IOException
            {
                return cursor.getString(i);
            }
        };
    }

    @Override
    public void close() throws IOException
    {
        cursor.close();
    }

    @Override
    public List<String> getLabelList() throws IOException
    {
        List<String> value = new ArrayList<String>();
        for (String name : cursor.getColumnNames())
        {
            // Lowercasing lets callers match labels without regard to case: "UserName" becomes
            // "username".
            value.add(name.toLowerCase());
        }
        return value;
    }
}

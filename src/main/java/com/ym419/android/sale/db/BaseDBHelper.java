/*
 * Base for the per-member SQLite helpers. It passes its arguments straight to SQLiteOpenHelper and
 * offers a static lookup of a table's column names.
 */
package com.ym419.android.sale.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BaseDBHelper extends SQLiteOpenHelper {

    /**
     * 用户消息数据库名前缀
     */
    static final String DB_NAME_PREFIX = "gl_member_";

    BaseDBHelper(final Context context, final String name,
                 final SQLiteDatabase.CursorFactory factory, final int version) {
        super(context, name, factory, version);
    }

    public static String[] getColumnNames(final SQLiteDatabase db,
                                          final String table) {
        Cursor c = null;
        String[] columnNames = null;
        try {
            c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            if (null == c) {
                return columnNames;
            }
            final int index = c.getColumnIndex("name");
            // Returns null when there is no name field. After an exception the array may be only
            // partly filled, since the catch falls through to the return.
            if (-1 == index) {
                return null;
            }
            final int length = c.getCount();
            columnNames = new String[length];
            int i = 0;
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
                columnNames[i++] = c.getString(index);
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return columnNames;
    }

}

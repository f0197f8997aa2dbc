/*
 * Wraps one-off SQLite operations for any open-helper class named by the caller. getDatabase
 * builds a fresh helper through its Context constructor and opens a writable database. Each public
 * method runs one statement and closes that database in a finally block, so no connection outlives
 * a call. Table names are concatenated into SQL, while values are bound as arguments.
 * getMessageList maps rows onto objects by matching column names to field names.
 */
package com.ym419.android.sale.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ym419.android.sale.GLApplication;
import com.ym419.android.sale.db.BaseDBHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DBManager {

    /**
     * Requires the helper class to declare a constructor taking just a Context, which may be
     * private; returns null if the helper cannot be built or opened.
     */
    private static SQLiteDatabase getDatabase(Class<? extends SQLiteOpenHelper> clazz) {
        Constructor<? extends SQLiteOpenHelper> constructor;
        SQLiteDatabase database = null;
        try {
            constructor = clazz.getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
            SQLiteOpenHelper helper = constructor.newInstance(GLApplication.getInstance());
            database = helper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return database;
    }

    public static void insert(Class<? extends SQLiteOpenHelper> clazz, String tableName, ContentValues contentValues) {
        SQLiteDatabase database = getDatabase(clazz);
        try {
            database.insert(tableName, null, contentValues);
        } finally {
            database.close();
        }
    }

    public static int update(Class<? extends SQLiteOpenHelper> clazz, String tableName, ContentValues contentValues, String id) {
        SQLiteDatabase database = getDatabase(clazz);
        try {
            // Matches rows whose id column equals the given string and returns the number of rows
            // changed.
            return database.update(tableName, contentValues, "id = ?", new String[]{id});
        } finally {
            database.close();
        }
    }

    public static int update(Class<? extends SQLiteOpenHelper> clazz, String tableName, ContentValues contentValues) {
        SQLiteDatabase database = getDatabase(clazz);
        try {
            // With no where clause, every row in the table is updated.
            return database.update(tableName, contentValues, null, null);
        } finally {
            database.close();
        }
    }

    /**
     *  批量删除数据
     * @param ids 模式：id1,id2,id3，以英文逗号分隔的各个id
     */
    public static int delete(Class<? extends SQLiteOpenHelper> clazz, String tableName, String ids) {
        SQLiteDatabase database = getDatabase(clazz);
        try {
            // A null id list deletes nothing and returns 0; the finally block still closes the
            // database.
            if (ids == null) {
                return 0;
            }
            // 每个id作为参数绑定，不直接拼接进SQL
            String[] idArgs = ids.split(",");
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < idArgs.length; i++) {
                idArgs[i] = idArgs[i].trim();
                placeholders.append(i == 0 ? "?" : ",?");
            }
            return database.delete(tableName, "id in(" + placeholders + ")", idArgs);
        } finally {
            database.close();
        }
    }

    public static int getUnreadMessageCount(Class<? extends SQLiteOpenHelper> clazz, String tableName) {
        SQLiteDatabase database = getDatabase(clazz);
        try {
            // Counts rows whose status is 0 by loading them and reading the cursor size.
            Cursor cursor = database.rawQuery(
                    "select * from " + tableName + " where status = ?",
                    new String[]{"0"});
            int count = cursor.getCount();
            cursor.close();
            return count;
        } finally {
            database.close();
        }
    }

    public static <T> List<T> getMessageList(Class<? extends SQLiteOpenHelper> clazz, String tableName, int pageNo, int pageSize, Class<T> tClass) {
        SQLiteDatabase database = getDatabase(clazz);
        List<T> list = new ArrayList<>();
        String sql = "select * from " + tableName + " order by id desc limit ? , ?";
        // The offset is (pageNo - 1) * pageSize, so pageNo starts at 1. For example, pageNo 2 with
        // pageSize 10 gives limit 10, 10, which returns rows 11 to 20 with the highest ids first.
        String[] strings = {(pageNo - 1) * pageSize + "", pageSize + ""};
        try {
            Cursor cursor = database.rawQuery(sql, strings);
            String[] columnNames = BaseDBHelper.getColumnNames(database, tableName);
            while (cursor.moveToNext()) {
                // tClass needs an accessible no-argument constructor; if it cannot be
                // instantiated, the error is printed and an empty list is returned.
                T t = tClass.newInstance();
                for (String columnName : columnNames) {
                    try {
                        // Only fields declared on tClass itself are matched, and a column with no
                        // such field is reported and skipped. Each value is set as a String.
                        Field field = tClass.getDeclaredField(columnName);
                        field.setAccessible(true);
                        field.set(t, cursor.getString(cursor.getColumnIndex(columnName)));
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                list.add(t);
            }
            cursor.close();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
        return list;
    }
}

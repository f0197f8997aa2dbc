/*
 * Stores and reads values in the private preference file share_data. On write, the typed
 * SharedPreferences call is picked from the runtime class of the value; on read, from the class of
 * the default.
 */
package com.ym419.android.sale.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取，值的类型由传入的值（取值时由默认值）决定
 */
public class SPUtil {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存：String、Integer、Boolean、Float、Long 按各自类型存，其他存 toString()，null 即删除
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object == null || object instanceof String) {
            // Passing null to putString removes the key, which is how a null value deletes an
            // entry.
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Other types, such as Double, are saved as text, so reading them back needs a String
            // default.
            editor.putString(key, String.valueOf(object));
        }
        // apply updates the in-memory values at once and writes them to disk in the background.
        editor.apply();
    }

    /**
     * 读取，按默认值的类型取值
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null or String default reads a string. Any other default class, such as Double, makes
        // the cast throw ClassCastException. Reading a key that was stored with a different type
        // also throws.
        return sp.getString(key, (String) defaultObject);
    }
}

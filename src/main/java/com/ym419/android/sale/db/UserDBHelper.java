/*
 * Opens a per-member SQLite database named DB_NAME_PREFIX plus the logged-in member's user_id. It
 * holds two message tables whose columns are generated by reflection from the fields of
 * GlSaleMessageEntity and ShareBenefitEntity. A fresh database gets both tables straight from the
 * current entity fields. An older one is walked step by step from its stored version up to
 * VERSION. getTableName maps a message type string onto one of the two tables.
 */
package com.ym419.android.sale.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ym419.android.sale.annotation.NotNeed;
import com.ym419.android.sale.cache.MemberSession;
import com.ym419.android.sale.entity.GlSaleMessageEntity;
import com.ym419.android.sale.entity.ShareBenefitEntity;

import java.lang.reflect.Field;

public class UserDBHelper extends BaseDBHelper {
    /**
     * 推送消息表名
     */
    public static final String GLSALE_TABLE_NAME = "message_table_glsale";

    /**
     * 推送分成消息表名
     */
    public static final String SHAREBENEFIT_TABLE_NAME = "message_table_sharebenefit";

    /**
     * Raising this needs a matching case in onUpgrade; onCreate alone covers new installs.
     */
    private static final int VERSION = 3;

    /**
     * Built once at class load from the entity fields, so onCreate and update_from_1_to_2 run
     * identical SQL.
     */
    private static final String CREATE_GLSALE_TABLE = createGlSaleTable(GLSALE_TABLE_NAME);
    private static final String CREATE_GLSALE_SHARE_TABLE = createGlSaleShareTable(SHAREBENEFIT_TABLE_NAME);

    public UserDBHelper(final Context context) {
        super(context, getDBName(), null, VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(CREATE_GLSALE_TABLE);
        db.execSQL(CREATE_GLSALE_SHARE_TABLE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, final int newVersion) {
        // Each pass applies one step. E.g. old 1 to new 3 runs update_from_1_to_2 then
        // update_from_2_to_3, while old 2 runs only the second.
        for (; oldVersion < newVersion; ++oldVersion)
            switch (oldVersion) {
                case 1:
                    update_from_1_to_2(db);
                    break;
                case 2:
                    update_from_2_to_3(db);
            }
    }

    private void update_from_1_to_2(final SQLiteDatabase db) {
        db.execSQL(CREATE_GLSALE_SHARE_TABLE);
    }

    private void update_from_2_to_3(final SQLiteDatabase db) {
        // Adds nine text columns to the glsale table, one alter per column, since SQLite's alter
        // table adds only one column at a time.
        String sql = "alter table " + GLSALE_TABLE_NAME + " add column activityType text;";
        db.execSQL(sql);
        sql = "alter table " + GLSALE_TABLE_NAME + " add column notifyType text;";
        db.execSQL(sql);
        sql = "alter table " + GLSALE_TABLE_NAME + " add column notifyId text;";
        db.execSQL(sql);
        sql = "alter table " + GLSALE_TABLE_NAME + " add column settleMonth text;";
        db.execSQL(sql);
        sql = "alter table " + GLSALE_TABLE_NAME + " add column city text;";
        db.execSQL(sql);
        sql = "alter table " + GLSALE_TABLE_NAME + " add column totalCount text;";
        db.execSQL(sql);
        sql = "alter table " + GLSALE_TABLE_NAME + " add column settleCount text;";
        db.execSQL(sql);
        sql = "alter table " + GLSALE_TABLE_NAME + " add column settleAmount text;";
        db.execSQL(sql);
        sql = "alter table " + GLSALE_TABLE_NAME + " add column dataType text;";
        db.execSQL(sql);
    }

    private static String getDBName() {
        String dbName = null;
        // When nobody is logged in the name stays null, and SQLiteOpenHelper then opens an
        // in-memory database instead of a file.
        if (MemberSession.getSession().isLogin()) {
            dbName = DB_NAME_PREFIX + MemberSession.getSession().getMemberEntity().getUser_id();
        }
        Log.i(UserDBHelper.class.getName(), "JPush-->DBName:" + dbName);
        return dbName;
    }

    private static String createGlSaleTable(final String tableName) {
        final StringBuilder sb = new StringBuilder();
        sb.append("create table ");
        sb.append(tableName);
        sb.append(" (");
        // The id column comes first, then one NVARCHAR column per declared field without @NotNeed.
        // E.g. fields a and b give "create table T ([id] INTEGER PRIMARY KEY AUTOINCREMENT,[a]
        // NVARCHAR,[b] NVARCHAR);".
        sb.append("[id] INTEGER PRIMARY KEY AUTOINCREMENT,");
        final Field[] fields = GlSaleMessageEntity.class.getDeclaredFields();
        for (final Field field : fields) {
            field.setAccessible(true);
            final NotNeed notNeed = field.getAnnotation(NotNeed.class);
            if (notNeed != null)
                continue;
            sb.append("[").append(field.getName()).append("] NVARCHAR,");
        }
        // Removes the comma after the last column; with every field skipped it removes the one
        // after the id column.
        sb.deleteCharAt(sb.lastIndexOf(","));
        sb.append(");");
        return sb.toString();
    }

    private static String createGlSaleShareTable(final String tableName) {
        final StringBuilder sb = new StringBuilder();
        sb.append("create table ");
        sb.append(tableName);
        sb.append(" (");
        sb.append("[id] INTEGER PRIMARY KEY AUTOINCREMENT,");
        final Field[] fields = ShareBenefitEntity.class.getDeclaredFields();
        for (final Field field : fields) {
            field.setAccessible(true);
            final NotNeed notNeed = field.getAnnotation(NotNeed.class);
            if (notNeed != null)
                continue;
            sb.append("[").append(field.getName()).append("] NVARCHAR,");
        }
        sb.deleteCharAt(sb.lastIndexOf(","));
        sb.append(");");
        return sb.toString();
    }

    public static String getTableName(final String type) {
        if ("gl_sale".equals(type)) {
            return GLSALE_TABLE_NAME;
        } else if ("gl_payment".equals(type)) {
            return SHAREBENEFIT_TABLE_NAME;
        }
        // Any other type, including null, returns null.
        return null;
    }
}

/*
 * Reads region data from a SQLite file set up through DatabaseService. The constructor hands
 * DatabaseService the name, version 1 and five create-table statements (category, area, brand,
 * industry, movie area), then opens the file in the given directory. Every query shown reads only
 * the Area table through the inherited database field and maps columns by position into AreaEntry.
 * Each closes its cursor in finally. On SQLException it logs the error and returns whatever it
 * built before the failure.
 */
package com.ym419.android.sale.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.ym419.android.sale.entity.AreaEntry;
import com.ym419.android.sale.util.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数据库前端操作类，提供地区信息的查询方法
 */
public class DatabaseHelper extends DatabaseService {
    /**
     * 品类表名
     */
    private static final String CATEGORY_TABLE_NAME = "Category";

    private static final String CreateCategoryTableStatement = "create table if not exists " + CATEGORY_TABLE_NAME
            + "  (categoryId integer primary key, parentCategoryId integer not null, categoryName vchar(30));";

    /**
     * 地区表名
     */
    private static final String AREA_TABLE_NAME = "Area";

    /**
     * Area rows form a tree through parentAreaId; areaLevel and nameSort are what the queries
     * below filter and sort on.
     */
    private static final String CreateAreaTableStatement = "create table if not exists " + AREA_TABLE_NAME
            + "  (areaId integer primary key, parentAreaId integer not null, areaName vchar(30), areaLevel varchar, nameSort varchar );";

    /**
     * 影院影厅表名
     */
    private static final String MOVIE_AREA_TABLE_NAME = "MovieArea";

    /**
     * MovieArea is keyed by a text areaNo, not an integer, with pAreaNo as its parent.
     */
    private static final String CreateMovieAreaTableStatement = "create table if not exists " + MOVIE_AREA_TABLE_NAME
            + "  (areaNo vchar(10) primary key, pAreaNo vchar(10) not null, areaName vchar(30), areaLevel varchar, isSellTicket integer, pingYin vchar(30) );";

    /**
     * 品牌表名
     */
    private static final String BRAND_TABLE_NAME = "Brand";

    /**
     * Brand is flat: it has no parent column, unlike the other tables.
     */
    private static final String CreateBrandTableStatement = "create table if not exists " + BRAND_TABLE_NAME
            + "  (brandId integer primary key, brandName vchar(30));";

    /**
     * 行业表名
     */
    private static final String INDUSTRY_TABLE_NAME = "Industry";

    /**
     * Industry has the same tree shape as Area, with its own level column and a flag column.
     */
    private static final String CreateIndustryTableStatement = "create table if not exists " + INDUSTRY_TABLE_NAME
            + "  (industryId integer primary key, parentIndustryId integer not null, industryName vchar(30), industryLevel varchar, flag varchar );";

    /**
     * 会员数据库名
     */
    public static final String DB_NAME = "GivePleasureMember.db";

    /**
     * 构造方法
     *
     * @param context 当前上下文状态
     * @param filePath 数据库文件所在目录
     */
    public DatabaseHelper(Context context,String filePath) {
        // filePath must end with a separator; MemberSession passes the files directory with a
        // trailing "/".
        super(context, DB_NAME, 1, Arrays.asList(CreateCategoryTableStatement,
                CreateAreaTableStatement, CreateBrandTableStatement,
                CreateIndustryTableStatement, CreateMovieAreaTableStatement));
        open(filePath+DB_NAME);
    }

    /*
     *
     * 根据地区名查找对应的地区信息
     *
     */
    public AreaEntry findAreaByAreaName(String areaName) {
        Cursor cursor = null;
        String selection = null;
        // Stays null when no row matches, so callers get null for unknown names.
        AreaEntry areaEntry = null;
        try {
            // Appending % turns the name into a prefix pattern for like; e.g. "Shen" becomes
            // "Shen%" and matches any level-2 area whose name starts with it.
            areaName = areaName + "%";
            String[] columns = new String[]{"areaId", "parentAreaId",
                    "areaName", "areaLevel"};
            selection = "areaName like ? and areaLevel=2";
            cursor = database.query(AREA_TABLE_NAME, columns, selection, new String[]{areaName},
                    null, null, null, null);
            // When several rows match, only the first in the cursor's order is used, since no
            // order by is given.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                areaEntry = new AreaEntry();
                areaEntry.setAreaId(cursor.getInt(0));
                areaEntry.setParentAreaId(cursor.getInt(1));
                areaEntry.setAreaName(cursor.getString(2));
                areaEntry.setAreaLevel(cursor.getInt(3));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // The null check covers a query that threw before a cursor existed.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return areaEntry;
    }

    /**
     * 按字母排序查找省/市
     *
     * @param areaLevel 地区等级
     * @return 地区实体类列表
     */
    public List<AreaEntry> queryAreaByOrder(Integer areaLevel) {
        Cursor cursor = null;
        List<AreaEntry> areaEntries = new ArrayList<AreaEntry>();
        try {
            // The level is spliced into the SQL text. A null level gives "areaLevel = null", which
            // matches no row and returns an empty list.
            String selection = "areaLevel = " + String.valueOf(areaLevel);
            String[] columns = new String[]{"areaId", "parentAreaId",
                    "areaName", "areaLevel", "nameSort"};
            // Rows come back sorted by the stored nameSort column, not by the computed pinyin.
            cursor = database.query(AREA_TABLE_NAME, columns, selection, null,
                    null, null, "nameSort", null);
            int rowCount = cursor.getCount();
            // On an empty result moveToFirst finds no row, but the loop runs zero times, so the
            // list stays empty.
            cursor.moveToFirst();
            for (int i = 0; i < rowCount; i++) {
                AreaEntry areaEntry = new AreaEntry();
                areaEntry.setAreaId(cursor.getInt(0));
                areaEntry.setParentAreaId(cursor.getInt(1));
                areaEntry.setAreaName(cursor.getString(2));
                areaEntry.setAreaLevel(cursor.getInt(3));
                areaEntry.setNameSort(cursor.getString(4));
                // The pinyin is computed from areaName on each call rather than read from the
                // table.
                areaEntry.setPinyin(TextUtil.getPingYin(cursor.getString(2)));
                areaEntries.add(areaEntry);
                cursor.moveToNext();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return areaEntries;
    }

    /**
     * 根据id获取地区信息
     *
     * @param areaId 地区Id
     * @return 地区信息
     */
    public AreaEntry findArea(Integer areaId) {
        AreaEntry areaEntry = null;
        Cursor cursor = null;
        try {
            // The id is quoted; e.g. 12 becomes areaId = '12', and a null id gives areaId =
            // 'null'.
            String selection = "'" + areaId + "'";
            String[] columns = new String[]{"areaId", "parentAreaId",
                    "areaName", "areaLevel"};
            selection = "areaId = " + selection;
            cursor = database.query(AREA_TABLE_NAME, columns, selection, null,
                    null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                areaEntry = new AreaEntry();
                areaEntry.setAreaId(cursor.getInt(0));
                areaEntry.setParentAreaId(cursor.getInt(1));
                areaEntry.setAreaName(cursor.getString(2));
                areaEntry.setAreaLevel(cursor.getInt(3));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return areaEntry;
    }

    /**
     * 根据地区等级和父id查询地区列表
     *
     * @param areaLevel   地区等级
     * @param parentAreaId 父id
     * @return 地区实体类列表
     */
    public List<AreaEntry> queryArea(Integer areaLevel, Integer parentAreaId) {
        Cursor cursor = null;
        List<AreaEntry> areaEntries = new ArrayList<AreaEntry>();
        try {
            StringBuilder selection = new StringBuilder();
            selection.append("areaLevel = ").append(areaLevel);
            // A null parent leaves the filter at level only. E.g. (2, null) selects every level-2
            // area, while (2, 5) adds "and parentAreaId=5".
            if (parentAreaId != null) {
                selection.append(" and parentAreaId=").append(parentAreaId);
            }
            String[] columns = new String[]{"areaId", "parentAreaId",
                    "areaName", "areaLevel", };
            cursor = database.query(AREA_TABLE_NAME, columns,
                    selection.toString(), null, null, null, null, null);
            // rowCount is taken once, and each pass reads the current row then moves on, so reads
            // stay within the result.
            int rowCount = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < rowCount; i++) {
                AreaEntry areaEntry = new AreaEntry();
                areaEntry.setAreaId(cursor.getInt(0));
                areaEntry.setParentAreaId(cursor.getInt(1));
                areaEntry.setAreaName(cursor.getString(2));
                areaEntry.setAreaLevel(cursor.getInt(3));
                areaEntries.add(areaEntry);
                cursor.moveToNext();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return areaEntries;
    }

    /**
     * 获取所有地区信息
     *
     * @return 地区信息列表
     */
    public List<AreaEntry> queryAreaAll() {
        Cursor cursor = null;
        List<AreaEntry> areaEntries = new ArrayList<AreaEntry>();
        try {
            String[] columns = new String[]{"areaId", "parentAreaId",
                    "areaName", "areaLevel", };
            // No selection, so every Area row is loaded into memory at once, without pinyin or
            // nameSort.
            cursor = database.query(AREA_TABLE_NAME, columns, null, null,
                    null, null, null, null);
            int rowCount = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < rowCount; i++) {
                AreaEntry areaEntry = new AreaEntry();
                areaEntry.setAreaId(cursor.getInt(0));
                areaEntry.setParentAreaId(cursor.getInt(1));
                areaEntry.setAreaName(cursor.getString(2));
                areaEntry.setAreaLevel(cursor.getInt(3));
                areaEntries.add(areaEntry);
                cursor.moveToNext();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return areaEntries;
    }
}

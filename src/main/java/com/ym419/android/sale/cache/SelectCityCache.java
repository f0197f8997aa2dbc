/*
 * Saves up to six recently searched areas in shared preferences as one '#'-joined string of area
 * names. It rebuilds the list by looking each name up in the area table. storeCache writes through
 * any Cache, and RECENT_SEARCH_CITY_CACHE reads the string back through parse.
 */
package com.ym419.android.sale.cache;

import com.ym419.android.sale.cache.base.Cache;
import com.ym419.android.sale.cache.base.HandleCache;
import com.ym419.android.sale.cache.base.SPCache;
import com.ym419.android.sale.db.DatabaseHelper;
import com.ym419.android.sale.entity.AreaEntry;

import java.util.ArrayList;
import java.util.List;

public class SelectCityCache extends HandleCache {

    private static final String RECENT_SEARCH_CITY_KEY = "RECENT_SEARCH_CITY_KEY";

    public static RecentSearchCityCache RECENT_SEARCH_CITY_CACHE = new RecentSearchCityCache();


    /**
     * 存储数据
     *
     * @param cache    缓存
     * @param entities 数据
     */
    public static void storeCache(Cache cache, List<AreaEntry> entities) {
        String cacheString = convert(entities);
        cache.store(cacheString);
    }

    private static String convert(List<AreaEntry> entities) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < entities.size(); i++) {
            // Only the first six names are kept; e.g. eight entries A..H give "A#B#C#D#E#F".
            if (i < 6) {
                sb.append(entities.get(i).getAreaName()).append("#");
            }
        }
        // Drops the trailing '#'. An empty list gives "", which SPCache.read treats as no cache.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    private static class RecentSearchCityCache extends SPCache<List<AreaEntry>> {

        /**
         * Taken when the static cache instance is built, which happens on class load and creates
         * the shared DatabaseHelper if none exists yet.
         */
        DatabaseHelper databaseHelper = MemberSession.getSession().getDatabaseHelper();

        @Override
        public List<AreaEntry> parse(String json) {
            List<AreaEntry> entities = new ArrayList<>();
            String[] areaNames = json.split("#");
            for(String areaName:areaNames){
                // Matches by name prefix at level 2 only; a name with no match adds null to the
                // list.
                entities.add(databaseHelper.findAreaByAreaName(areaName));
            }
            return entities;
        }

        @Override
        protected String getKey() {
            return RECENT_SEARCH_CITY_KEY;
        }
    }
}

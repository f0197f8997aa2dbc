/*
 * Stores a cache's string under its subclass key in one shared preferences file named by
 * Cache.GL_CACHE. read parses the string back through the subclass.
 */
package com.ym419.android.sale.cache.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ym419.android.sale.GLApplication;

public abstract class SPCache<T> extends BaseCache<T> {
    /**
     * Static, so every SPCache subclass shares one preferences handle, created on first use.
     */
    private static SharedPreferences mSharedPreferences;

    protected abstract String getKey();

    public abstract T parse(String json);

    private static SharedPreferences getPreference() {
        if (mSharedPreferences == null) {
            mSharedPreferences = GLApplication.getInstance().getSharedPreferences(Cache.GL_CACHE, Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    @Override
    public void store(String json) {
        getPreference().edit().putString(getKey(), json).commit();
    }

    @Override
    public T read() {
        String json = getPreference().getString(getKey(), "");
        // A missing key and an empty stored string both return null without calling parse.
        if (!TextUtils.isEmpty(json)) {
            return parse(json);
        }

        return null;
    }
}

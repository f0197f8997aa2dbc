/*
 * No-op Cache base: store and update do nothing, and read returns null.
 */
package com.ym419.android.sale.cache.base;

public class BaseCache<T> implements Cache<T> {
    @Override
    public void store(String content) {
    }

    @Override
    public T read() {
        return null;
    }

    @Override
    public void update() {
    }
}

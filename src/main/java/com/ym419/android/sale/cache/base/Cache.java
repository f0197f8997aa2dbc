/*
 * Contract for string-stored caches: store raw content, read a parsed value, update.
 */
package com.ym419.android.sale.cache.base;

public interface Cache<T> {

    String GL_CACHE = "gl_shared_cache";

    void store(String content);

    T read();

    void update();
}

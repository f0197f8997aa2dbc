package com.ym419.android.sale.cache.base;

/**
 * Base of the classes that hold static caches and the helpers that fill them.
 */
public class HandleCache {
}

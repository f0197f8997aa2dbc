/*
 * Thin wrappers that build and show a Toast at once; the short and long variants delegate to show
 * with the matching duration.
 */
package com.ym419.android.sale.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示，须在主线程调用
 */
public class ToastUtil {

    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showShort(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_LONG);
    }
}

/*
 * Window helpers for the status bar colour, navigation bar visibility changes, screen width and
 * navigation bar height, read from the activity window, system settings or system resources.
 */
package com.ym419.android.sale.util;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 屏幕、状态栏与导航栏
 */
public class ScreenUtils {

    /**
     * 白色状态栏、深色图标（6.0 起才支持深色图标，之前不改）
     */
    public static void statusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            // setStatusBarColor only takes effect when the window draws the system bar backgrounds
            // itself.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
            // setSystemUiVisibility replaces the whole flag set, so any visibility flags set
            // earlier on the decor view are cleared.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 监听导航栏的隐藏/显示（Settings.Global 的 navigationbar_is_min）
     */
    public static void registerNavigationBarObserver(Activity activity, ContentObserver observer) {
        // Passing true also reports changes on descendant Uris. The caller owns the observer and
        // must unregister it.
        activity.getContentResolver().registerContentObserver(
                Settings.Global.getUriFor("navigationbar_is_min"), true, observer);
    }

    /**
     * 屏幕宽度 px
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 导航栏高度 px，取不到为 0
     */
    public static int getNavigationBarHeight(Context context) {
        // getIdentifier returns 0 when the dimension is absent, which maps to a height of 0.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}

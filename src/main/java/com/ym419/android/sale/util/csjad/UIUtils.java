/*
 * Screen size readers in pixels for the current orientation, plus a helper that detaches a view.
 */
package com.ym419.android.sale.util.csjad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 广告展示用的屏幕与控件工具
 */
public class UIUtils {

    public static int getScreenWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightInPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 从父布局移除，便于加入新的容器
     */
    public static void removeFromParent(View view) {
        // Null views and parents that are not a ViewGroup are left alone. A view that still has a
        // parent cannot be added to another container.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}

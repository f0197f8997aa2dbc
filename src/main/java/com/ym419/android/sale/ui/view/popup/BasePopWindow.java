/*
 * Keeps the constructing context in the protected mContext field, which subclasses can use after
 * construction.
 */
package com.ym419.android.sale.ui.view.popup;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * Popup window that keeps its context for subclasses to inflate their content with.
 */
public class BasePopWindow extends PopupWindow {

    protected Context mContext;

    public BasePopWindow(Context context) {
        super(context);
        mContext = context;
    }
}

/*
 * Template for dialogs: subclasses supply the layout id, look up their views in findView and set
 * them up in initVariable, and onCreate calls these in that order. Being abstract and a click
 * listener, each subclass must also implement onClick.
 */
package com.ym419.android.sale.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ym419.android.sale.R;

/**
 * Dialog whose content is the subclass's layout. On create it sets the layout, then calls
 * findView and initVariable.
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    public BaseDialog(Context context) {
        super(context, R.style.dialog_custom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must be set before findView so that lookups can find the layout's views.
        setContentView(getLayoutResId());
        setCanceledOnTouchOutside(canceledOnTouchOutside());
        findView();
        initVariable();
    }

    protected abstract int getLayoutResId();

    protected abstract void findView();

    protected abstract void initVariable();

    /**
     * Whether a touch outside dismisses the dialog; true unless overridden.
     */
    protected boolean canceledOnTouchOutside() {
        return true;
    }
}

/*
 * Modal loading dialog in the custom dialog style whose tip text can be replaced while it is
 * showing.
 */
package com.ym419.android.sale.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ym419.android.sale.R;

/**
 * Spinner with a tip line, shown while something loads. A touch outside does not dismiss it.
 */
public class GLProgressDialog extends Dialog {

    private TextView tvMessage;

    public GLProgressDialog(Context context) {
        super(context, R.style.dialog_custom);
        setContentView(R.layout.dialog_progress);
        setCanceledOnTouchOutside(false);
        tvMessage = findViewById(R.id.tvMessage);
    }

    /**
     * Replaces the text of the message view looked up in the constructor.
     */
    public void setTips(String tips) {
        tvMessage.setText(tips);
    }
}

/*
 * A loading dialog on top of BaseDialog that uses the dia_loading layout. Each time onStart runs,
 * it tints the progress bar red and copies the stored message into the loadingtext view, so
 * setMessage must be called before the dialog starts showing for the message to appear.
 */
package com.ym419.android.sale.ui.view.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ym419.android.sale.R;

/**
 * <p>加载中对话框</p>
 */
public class LoadingDialog extends BaseDialog {
    /**
     * Holds the message from setMessage and stays null until that is called. TextView shows null
     * as empty text.
     */
    String text;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dia_loading;
    }

    @Override
    protected void findView() {
    }

    @Override
    protected void initVariable() {
    }

    @Override
    protected void onStart() {
        super.onStart();

        ProgressBar animationView = findViewById(R.id.loadingImageView);
        animationView.setProgressTintList(ColorStateList.valueOf(Color.RED));

        ((TextView) findViewById(R.id.loadingtext)).setText(text);

    }

    public void setMessage(String text) {
        this.text = text;
    }

    @Override
    protected boolean canceledOnTouchOutside() {
        // Touches outside the dialog do not close it.
        return false;
    }


    @Override
    public void onClick(View v) {
    }
}

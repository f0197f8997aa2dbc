/*
 * Shows a non-cancelable, centered dialog with two buttons and reports which one was tapped to the
 * ResultOnclick callback as a boolean. The constructor builds the dialog and wires the buttons, so
 * show() and dismiss() can be called right after construction.
 */
package com.ym419.android.sale.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ym419.android.sale.R;
import com.ym419.android.sale.common.Constants;
import com.ym419.android.sale.util.DisplayUtil;

public class FirstQuanXingDialog implements View.OnClickListener {

    private Dialog dialog;
    private Context mContext;
    private ResultOnclick resultOnclick;

    public interface ResultOnclick {
        void onclick(boolean yesorNo);

        void onclickurl(String dizhi);
    }

    public FirstQuanXingDialog(Context context, ResultOnclick resultOnclick) {
        mContext = context;
        this.resultOnclick = resultOnclick;
        initView();
    }

    private void initView() {
        // The guard keeps a single Dialog instance if initView runs again; the button listeners
        // are rebound either way.
        if (dialog == null) {
            dialog = new Dialog(mContext, R.style.dialog_custom);
            dialog.setContentView(R.layout.first_quanxing_dialog);
            // Back and outside taps do not close the dialog, so it closes only through the two
            // buttons or dismiss().
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = Constants.SCREEN_WIDTH;
            lp.gravity = Gravity.CENTER;
            lp.x = 0;
            lp.y = DisplayUtil.dip2px(mContext, 22);
            window.setAttributes(lp);
        }
        TextView nonobt = dialog.findViewById(R.id.nonobt);
        TextView okbt = dialog.findViewById(R.id.okbt);
        nonobt.setOnClickListener(this);
        okbt.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nonobt:
                // The dialog is dismissed before the callback, so the callback can open other UI
                // without this dialog still on top.
                dialog.dismiss();
                resultOnclick.onclick(false);
                break;
            case R.id.okbt:
                dialog.dismiss();
                resultOnclick.onclick(true);
                break;
        }
    }


    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}

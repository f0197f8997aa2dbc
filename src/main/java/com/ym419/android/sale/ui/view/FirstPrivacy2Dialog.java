/*
 * Builds a consent dialog once, at construction, that cannot be cancelled with back or an outside
 * touch. It sits slightly below centre at Constants.SCREEN_WIDTH wide. Its two buttons close it
 * and report the choice through ResultOnclick.onclick(false or true). show and dismiss simply
 * forward to the same dialog.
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

public class FirstPrivacy2Dialog implements View.OnClickListener {

    private Context mContext;
    private Dialog dialog;
    private ResultOnclick resultOnclick;

    public FirstPrivacy2Dialog(Context context, ResultOnclick callback) {
        mContext = context;
        resultOnclick = callback;
        initView();
    }

    private void initView() {
        if (dialog == null) {
            dialog = new Dialog(mContext, R.style.dialog_custom); // 创建自定义样式dialog
            dialog.setContentView(R.layout.first_privacy2_dialog); // 设置布局
            // With cancelling disabled, only the two buttons close the dialog, so the caller
            // always receives a choice.
            dialog.setCancelable(false);

            Window window = dialog.getWindow();
            WindowManager.LayoutParams ps = window.getAttributes();
            ps.width = Constants.SCREEN_WIDTH;
            ps.gravity = Gravity.CENTER;
            ps.x = 0;
            // With CENTER gravity, this y offset of 52 dp shifts the dialog down from the centre.
            ps.y = DisplayUtil.dip2px(mContext, 52);
            window.setAttributes(ps);
        }
        TextView nonobt = dialog.findViewById(R.id.nonobt);
        TextView okbt = dialog.findViewById(R.id.okbt);

        nonobt.setOnClickListener(this);
        okbt.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // Each branch dismisses before calling back, so the callback can open other UI without
        // this dialog on top.
        switch (v.getId()) {
            case R.id.nonobt:
                dialog.dismiss();
                //暂不使用
                resultOnclick.onclick(false);
                break;
            case R.id.okbt:
                //同意以上内容并继续
                dialog.dismiss();
                resultOnclick.onclick(true);
                break;

        }
    }

    /**
     * The dialog already exists from the constructor, so show can be called at any time after
     * construction.
     */
    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface ResultOnclick {
        void onclick(boolean isAgree);//同意

        void onclickurl();//跳转到协议界面
    }
}

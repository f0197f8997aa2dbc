/*
 * Builds a consent dialog once, at construction, from an Activity. It cannot be cancelled and sits
 * 22 dp below centre. Two text links report a URL through ResultOnclick.onclickurl and leave the
 * dialog open. Two buttons close it and report agreement through onclick(false or true).
 */
package com.ym419.android.sale.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ym419.android.sale.R;
import com.ym419.android.sale.common.Constants;
import com.ym419.android.sale.util.DisplayUtil;

public class FirstPrivacyDialog implements View.OnClickListener{

    private Activity mContext;
    private Dialog dialog;
    private ResultOnclick resultOnclick;
    public FirstPrivacyDialog(Activity context, ResultOnclick callback) {
        mContext = context;
        resultOnclick = callback;
        initView();
    }

    private void initView() {
        if (dialog == null) {
            dialog = new Dialog(mContext, R.style.dialog_custom); // 创建自定义样式dialog
            dialog.setContentView(R.layout.first_privacy_dialog); // 设置布局
            // Back and outside touches cannot close it; only the buttons do.
            dialog.setCancelable(false);

            Window window = dialog.getWindow();
            WindowManager.LayoutParams ps = window.getAttributes();
            ps.width = Constants.SCREEN_WIDTH;
            ps.gravity = Gravity.CENTER;
            ps.x = 0;
            ps.y = DisplayUtil.dip2px(mContext, 22);
            window.setAttributes(ps);
        }
        TextView ysxytxt = dialog.findViewById(R.id.ysxytext);
        TextView nonobt = dialog.findViewById(R.id.nonobt);
        TextView okbt = dialog.findViewById(R.id.okbt);
        TextView ysxytxtyh = dialog.findViewById(R.id.ysxytextyh);

        ysxytxtyh.setOnClickListener(this);
        ysxytxt.setOnClickListener(this);
        nonobt.setOnClickListener(this);
        okbt.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The current time in milliseconds is appended after "?" to both link URLs, so every click
        // produces a different URL string.
        long timestamp = System.currentTimeMillis();
        switch (v.getId()) {
            // The link branches do not dismiss the dialog, so the decision is still pending when
            // the caller returns.
            case R.id.ysxytextyh:
                //用户协议
                resultOnclick.onclickurl("https://h5.shop.example/server/sprotocol.html?"+timestamp);
                break;
            case R.id.ysxytext:
                //隐私政策
                resultOnclick.onclickurl("https://h5.shop.example/server/sprivacyPolicy.html?"+timestamp);
                break;
            case R.id.nonobt:
                // Dismiss comes before the callback in both button branches, so the caller can
                // move on with the dialog already closed.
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

    public void show() {
        dialog.show();
    }
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Callback for the caller: onclick carries the button choice, and onclickurl receives the full
     * link, timestamp included.
     */
    public interface ResultOnclick {
        void onclick(boolean isAgree);//同意
        void onclickurl(String url);//跳转到协议界面
    }
}

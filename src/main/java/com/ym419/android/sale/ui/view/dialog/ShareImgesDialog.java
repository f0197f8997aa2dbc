/*
 * Shows the download_share_layout sheet at full screen width along the bottom edge. Its first
 * button starts an explicitly named launcher activity in a new task, and its second button only
 * closes the sheet. The Dialog and its click listener are created once, on the first
 * showShareDialog call, and reused on every later call. Each click dismisses the sheet after its
 * branch has run.
 */
package com.ym419.android.sale.ui.view.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ym419.android.sale.R;
import com.ym419.android.sale.common.Constants;
import com.ym419.android.sale.ui.view.GLProgressDialog;
import com.ym419.android.sale.util.ToastUtil;

public class ShareImgesDialog { //分享dialog公用

    private Context mContext;
    /**
     * Stays null until the first showShareDialog call, and the else branch depends on that to skip
     * rebuilding.
     */
    private Dialog dialog;
    private GLProgressDialog mProgressDialog;

    public ShareImgesDialog(Context context) {
        mContext = context;
    }

    public void showShareDialog() throws RuntimeException {
        if (dialog == null) {
            dialog = new Dialog(mContext, R.style.custom_dialog_style);
            dialog.setContentView(R.layout.download_share_layout);
            dialog.show();
            // The attributes are applied after show() to stretch the sheet to
            // Constants.SCREEN_WIDTH and pin it to the bottom.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = Constants.SCREEN_WIDTH;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.open_weixin:
                            Intent intent = new Intent();
                            ComponentName cmp = new
                                    ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                            // MAIN plus LAUNCHER with an explicit component opens that app's entry
                            // screen, and NEW_TASK keeps startActivity valid when mContext is not
                            // an Activity.
                            intent.setAction(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setComponent(cmp);
                            try {
                                mContext.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                ToastUtil.showShort(mContext, "微信客户端未安装！");
                            }
                            break;
                        // Only closes the sheet, through the dismiss call after the switch.
                        case R.id.share_cancel:
                            break;
                    }
                    dialog.dismiss();
                }
            };
            dialog.findViewById(R.id.open_weixin).setOnClickListener(listener);
            dialog.findViewById(R.id.share_cancel).setOnClickListener(listener);
        } else {
            // Later calls show the same dialog again with its listeners unchanged.
            dialog.show();
        }
    }
}

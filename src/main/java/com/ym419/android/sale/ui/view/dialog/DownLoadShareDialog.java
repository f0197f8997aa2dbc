/*
 * Shows a share sheet pinned to the bottom of the screen with two buttons. One button opens
 * another app's launcher activity through an explicit component, and the other button only closes
 * the sheet. The Dialog is built and wired on the first call to showShareDialog and kept
 * afterwards, so later calls only show it again. Every click on either button ends by dismissing
 * the sheet.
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

public class DownLoadShareDialog { //分享dialog公用

    private Context mContext;
    /**
     * Stays null until the first showShareDialog call and is then reused, so the layout and
     * listeners are set up only once.
     */
    private Dialog dialog;
    private GLProgressDialog mProgressDialog;

    public DownLoadShareDialog(Context context) {
        mContext = context;
    }

    public void showShareDialog() throws RuntimeException {
        if (dialog == null) {
            dialog = new Dialog(mContext, R.style.custom_dialog_style);
            dialog.setContentView(R.layout.download_share_layout);
            dialog.show();
            // The window attributes are changed after show(), which resizes the sheet to
            // Constants.SCREEN_WIDTH and anchors it to the bottom edge.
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
                            // This builds an explicit MAIN/LAUNCHER intent for the named
                            // component, and FLAG_ACTIVITY_NEW_TASK lets startActivity work even
                            // when mContext is not an Activity.
                            Intent intent = new Intent();
                            ComponentName cmp = new
                                    ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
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
                        // Cancel does nothing itself and relies on the shared dismiss below.
                        case R.id.share_cancel:
                            break;
                    }
                    // This runs for both buttons, including after a failed launch.
                    dialog.dismiss();
                }
            };
            dialog.findViewById(R.id.open_weixin).setOnClickListener(listener);
            dialog.findViewById(R.id.share_cancel).setOnClickListener(listener);
        } else {
            dialog.show();
        }
    }
}

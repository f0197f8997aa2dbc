/*
 * Shows a bottom-anchored share sheet for one ShareEntity, which must be set before
 * showShareDialog, or that method throws. The first show builds the dialog, sets its width to
 * Constants.SCREEN_WIDTH at the bottom, and wires one listener to six targets; later calls reuse
 * it and only show it again. The WeChat actions go through shareCommonHandle. It fetches
 * entity.bitmap from bitmapUrl on a new thread when it is missing, stores it back on the entity,
 * and then calls SocialShareManager from that background thread. The other actions share to QQ
 * zone, open a poster dialog on the UI thread, or copy the link. Every click closes the sheet.
 */
package com.ym419.android.sale.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ym419.android.sale.R;
import com.ym419.android.sale.common.Constants;
import com.ym419.android.sale.entity.ShareEntity;
import com.ym419.android.sale.manager.SocialShareManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommonShareDialog {

    /**
     * An Activity is needed both as the dialog's context and for runOnUiThread when opening the
     * poster dialog.
     */
    private Activity mContext;
    private Dialog dialog;
    private ShareEntity entity;
    private GLProgressDialog mProgressDialog;

    public CommonShareDialog(Activity context) {
        this.mContext = context;
    }

    public void setShareEntity(ShareEntity entity) {
        this.entity = entity;
    }

    public void showShareDialog() throws RuntimeException {
        if (entity == null) {
            throw new RuntimeException("未初始化分享内容！");
        }
        if (dialog == null) {
            dialog = new Dialog(mContext, R.style.custom_dialog_style);
            dialog.setContentView(R.layout.social_share_layout);

            // The dialog is shown before its width and gravity are set. Because the dialog is kept
            // in the field, these window settings carry over to later calls that only call show().
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = Constants.SCREEN_WIDTH;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
            View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.wx_friend_layout:
                            // wxShare gets 0 for wx_friend_layout and 1 for wx_pyq_layout; how the
                            // flag is used is up to SocialShareManager.weChatShare.
                            wxShare(0);
                            break;
                        case R.id.wx_pyq_layout:
                            wxShare(1);
                            break;
                        case R.id.qq_zone_layout:
                            // Passes false as hideQzone straight through to SocialShareManager.
                            qqZoneShare(false);
                            break;
                        // Cancel needs no action of its own; the dismiss after the switch closes
                        // the sheet.
                        case R.id.share_cancel:

                            break;
                        case R.id.fengxianghaibaoll:
                            // The poster dialog receives the same entity, so a bitmap downloaded
                            // earlier is already on it.
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    HaibaoImgeShareDialog2 posterDialog = new HaibaoImgeShareDialog2(mContext);
                                    posterDialog.setShareEntity(entity);
                                    posterDialog.showShareDialog();
                                }
                            });
                            break;
                        case R.id.fuzhiliangjiell:
                            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            // Copies entity.url as plain text. The toast confirms the copy without
                            // checking the clipboard.
                            cmb.setText(entity.url);
                            Toast.makeText(mContext, "复制成功！", Toast.LENGTH_LONG).show();
                            break;
                    }
                    // Runs for every target, including the WeChat shares, which finish later on a
                    // background thread.
                    dialog.dismiss();
                }
            };

            dialog.findViewById(R.id.wx_friend_layout).setOnClickListener(clickListener);
            dialog.findViewById(R.id.wx_pyq_layout).setOnClickListener(clickListener);
            dialog.findViewById(R.id.qq_zone_layout).setOnClickListener(clickListener);
            dialog.findViewById(R.id.share_cancel).setOnClickListener(clickListener);
            dialog.findViewById(R.id.fengxianghaibaoll).setOnClickListener(clickListener);
            dialog.findViewById(R.id.fuzhiliangjiell).setOnClickListener(clickListener);
            // The poster entry is hidden in both branches; a type2 of "1" only decides whether
            // nonovv is hidden as well.
            if ("1".equals(entity.type2)) {
                dialog.findViewById(R.id.fengxianghaibaoll).setVisibility(View.GONE);
                dialog.findViewById(R.id.nonovv).setVisibility(View.GONE);
            } else {
                dialog.findViewById(R.id.fengxianghaibaoll).setVisibility(View.GONE);
                dialog.findViewById(R.id.nonovv).setVisibility(View.VISIBLE);
            }
        } else {
            dialog.show();
        }
    }

    private void wxShare(final int flag) {
        shareCommonHandle(new CallBack() {
            @Override
            public void onCall() {
                SocialShareManager.weChatShare(mContext, flag, entity);
            }
        });
    }

    private void qqZoneShare(boolean hideQzone) {
        SocialShareManager.qqZoneShare(mContext, hideQzone, entity);
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new GLProgressDialog(mContext);
        }
        mProgressDialog.setTips("加载中...");
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * The callback always runs on a new thread, whichever path is taken. The progress dialog is
     * shown on the calling thread before the download starts and dismissed from the worker. If the
     * download fails, entity.bitmap stays null and the callback still runs, and the next share
     * tries the download again.
     */
    private void shareCommonHandle(final CallBack mCallBack) {
        if (entity.bitmap == null) {
            showProgressDialog();
            new Thread() {
                @Override
                public void run() {
                    entity.bitmap = getShareBitmap(entity.bitmapUrl);

                    dismissProgressDialog();

                    mCallBack.onCall();
                }
            }.start();
        } else {
            new Thread() {
                @Override
                public void run() {
                    mCallBack.onCall();
                }
            }.start();
        }

    }

    /**
     * Blocking; call it off the UI thread. It returns null on any status other than 200, on an
     * IOException, or when BitmapFactory cannot decode the bytes. The whole body is buffered in
     * memory in 1024-byte reads before decoding, and the connection is always disconnected in
     * finally.
     */
    public Bitmap getShareBitmap(String path) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            // Only the connect phase is limited to 5000 ms; no read timeout is set.
            conn.setConnectTimeout(5000);
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();

                byte[] buffer = new byte[1024];
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
                outputStream.close();
                inputStream.close();
                byte[] result = outputStream.toByteArray();

                bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Deferred share step, run once the entity's bitmap has been resolved.
     */
    private interface CallBack {
        void onCall();
    }

}

/*
 * Shows a bottom-anchored share sheet for one ShareEntity, which must be set first or
 * showShareDialog throws. The dialog is built and wired once and then reused. Each click closes it
 * after acting. The WeChat targets go through shareCommonHandle, which downloads and caches
 * entity.bitmap on a background thread when it is absent and then calls SocialShareManager from
 * that thread. The image target chooses one of three poster dialogs from fields on the entity, and
 * the link target copies entity.url to the clipboard.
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
import com.ym419.android.sale.util.TextUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CommonShareDialog2 {

    /**
     * An Activity is needed as the dialog context and for runOnUiThread in the image branch.
     */
    private Activity mContext;
    private Dialog dialog;
    private ShareEntity entity;
    private GLProgressDialog mProgressDialog;

    public CommonShareDialog2(Activity context) {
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
            dialog.setContentView(R.layout.social_share_layout2);

            // Width and bottom gravity are applied after the first show(); since the dialog is
            // kept, later show() calls keep them.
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
                            // Flag 0 for wx_friend_layout and 1 for wx_pyq_layout, passed
                            // unchanged to SocialShareManager.weChatShare.
                            wxShare(0);
                            break;
                        case R.id.wx_pyq_layout:
                            wxShare(1);
                            break;
                        case R.id.fenxiangimg:
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked in order: isBgHaibao wins first. Otherwise
                                    // HaibaoImgeShareDialog3 is used when shareType is not "0" and
                                    // payType passes TextUtil.isEmpty and is neither "3" nor "0".
                                    // For example, shareType "1" with payType "2" gives variant 3,
                                    // while payType "3" falls through to HaibaoImgeShareDialog.
                                    if (entity.isBgHaibao) {
                                        HaibaoImgeShareDialogBgHaibao posterDialog = new HaibaoImgeShareDialogBgHaibao(mContext);
                                        posterDialog.setShareEntity(entity);
                                        posterDialog.showShareDialog();
                                    } else if(!entity.shareType.equals("0") && !TextUtil.isEmpty(entity.payType) && !entity.payType.equals("3") && !entity.payType.equals("0")){
                                        HaibaoImgeShareDialog3 posterDialog = new HaibaoImgeShareDialog3(mContext);
                                        posterDialog.setShareEntity(entity);
                                        posterDialog.showShareDialog();
                                    } else {
                                        HaibaoImgeShareDialog posterDialog = new HaibaoImgeShareDialog(mContext);
                                        posterDialog.setShareEntity(entity);
                                        posterDialog.showShareDialog();
                                    }
                                }
                            });
                            break;
                        case R.id.fenxianglink:
                            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                            // Copies entity.url as plain text; the toast is shown unconditionally.
                            cmb.setText(entity.url);
                            Toast.makeText(mContext, "复制成功！", Toast.LENGTH_LONG).show();
                            break;
                        // Cancel relies on the dismiss below.
                        case R.id.share_cancel:

                            break;
                    }
                    // Dismisses for every target, even though the WeChat shares complete later on
                    // another thread.
                    dialog.dismiss();
                }
            };

            dialog.findViewById(R.id.wx_friend_layout).setOnClickListener(clickListener);
            dialog.findViewById(R.id.wx_pyq_layout).setOnClickListener(clickListener);
            dialog.findViewById(R.id.fenxiangimg).setOnClickListener(clickListener);
            dialog.findViewById(R.id.fenxianglink).setOnClickListener(clickListener);
            dialog.findViewById(R.id.share_cancel).setOnClickListener(clickListener);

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
     * The callback always runs on a new thread. When the bitmap is missing, the progress dialog is
     * shown first on the caller's thread and closed from the worker after the download. A failed
     * download leaves entity.bitmap null, the callback still runs, and the next share retries.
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
     * Blocking download that returns null on a non-200 status, an IOException, or undecodable
     * data. The full response is collected in 1024-byte reads before decoding, and disconnect
     * always runs in finally.
     */
    public Bitmap getShareBitmap(String path) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            // Limits only connecting to 5000 ms; reading has no timeout set.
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
     * Share step deferred until the bitmap has been resolved.
     */
    private interface CallBack {
        void onCall();
    }

}

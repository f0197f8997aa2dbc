/*
 * Builds a bottom-anchored share dialog that shows a poster made of the user's round avatar, a QR
 * code for entity.haibaourl and a bundled poster image. Each action first renders the poster
 * container root_imge to a bitmap. That bitmap is then saved to the gallery, or written to a file
 * and shared to WeChat with a 0 or 1 flag. The dialog is built once on the first showShareDialog
 * call and reused after that. The wxShare path goes through shareCommonHandle, which downloads
 * entity.bitmap on a worker thread under a progress dialog before running the share callback.
 */
package com.ym419.android.sale.ui.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.nordnetab.chcp.main.utils.ViewToImgUtil;
import com.ym419.android.sale.R;
import com.ym419.android.sale.common.Constants;
import com.ym419.android.sale.entity.ShareEntity;
import com.ym419.android.sale.manager.SocialShareManager;
import com.ym419.android.sale.util.CornerTransform;
import com.ym419.android.sale.util.DisplayUtil;
import com.ym419.android.sale.util.GlideCircleTransform;
import com.ym419.android.sale.util.ImageFactory;
import com.ym419.android.sale.util.QRCodeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HaibaoImgeShareDialog2 {

    /**
     * Stays null until the first showShareDialog call builds it; that call's null check decides
     * between building and simply reshowing.
     */
    private Dialog dialog;
    private Activity mContext;
    /**
     * Created on the first showProgressDialog call and reused after that.
     */
    private GLProgressDialog mProgressDialog;
    /**
     * Must be set before showShareDialog, which throws otherwise. The share helpers also read it
     * and write its bitmap field.
     */
    private ShareEntity entity;

    public HaibaoImgeShareDialog2(Activity context) {
        mContext = context;
    }

    public void setShareEntity(ShareEntity entity) {
        this.entity = entity;
    }

    /**
     * Assigned only while the dialog is first built, so both are null before the first
     * showShareDialog call.
     */
    ImageView imgeV;
    ImageView ewmimageV;
    public void showShareDialog() throws RuntimeException {
        if (entity == null)
            throw new RuntimeException("未初始化分享内容！");
        // Only the first call binds entity data to views. A later setShareEntity followed by
        // showShareDialog reshows the old poster unchanged.
        if (dialog == null) {
            dialog = new Dialog(mContext, R.style.custom_dialog_style2);
            dialog.setContentView(R.layout.haibao_imge_dialog2);
            // The dialog is shown first, and only then is its window widened to
            // Constants.SCREEN_WIDTH and pinned to the bottom edge.
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = Constants.SCREEN_WIDTH;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);

            OnClickListener clickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Every share or save case captures root_imge, so the output is exactly the
                    // avatar, QR code and poster as they are drawn at tap time.
                    switch (v.getId()) {
                        case R.id.baocunll:
                            Bitmap baocunBitmap = ViewToImgUtil.getCacheBitmapFromView(dialog.findViewById(R.id.root_imge));
                            String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            // Without write permission, storage access is requested with request
                            // code 1 and the method returns before the trailing dismiss. The
                            // dialog stays open with nothing saved, so the user must tap again
                            // after granting.
                            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {//申请权限
                                ActivityCompat.requestPermissions(mContext, PERMISSIONS_STORAGE, 1);
                                return;
                            }else {
                                // The current millisecond timestamp gives the file name, for
                                // example "gl_" plus the millis value.
                                long millis = System.currentTimeMillis();
                                ImageFactory.saveBitmap(mContext,baocunBitmap,"gl_" + millis,true);
                            }

                            break;
                        case R.id.wx_friend_layout:

                            //分享海报  步骤1  生成ViewToBitmap
                            Bitmap haibaowxBitmap = ViewToImgUtil.getCacheBitmapFromView(dialog.findViewById(R.id.root_imge));
                            //分享海报  步骤2  保存到sd卡
                            long fileNamex = System.currentTimeMillis();
                            // The friend and moments branches differ only in the last argument
                            // passed to weChatShareImg: 0 here, 1 in the next case.
                            File shareFilex = ViewToImgUtil.saveBitmapToSdCard(mContext, haibaowxBitmap, "gl_" + fileNamex);

                            //分享海报  步骤3 分享
                            SocialShareManager.weChatShareImg(mContext, shareFilex,0);

                            break;
                        case R.id.wx_pyq_layout:

                            //分享海报  步骤1  生成ViewToBitmap
                            Bitmap haibaopyqBitmap = ViewToImgUtil.getCacheBitmapFromView(dialog.findViewById(R.id.root_imge));
                            //分享海报  步骤2  保存到sd卡
                            long fileNamey = System.currentTimeMillis();
                            File shareFiley = ViewToImgUtil.saveBitmapToSdCard(mContext, haibaopyqBitmap, "gl_" + fileNamey);

                            //分享海报  步骤3 分享
                            SocialShareManager.weChatShareImg(mContext, shareFiley,1);

                            break;
                        case R.id.xx_dialog:
                            dialog.dismiss();
                            break;
                    }

                    // Every path except the permission return reaches this line, so any handled
                    // tap closes the dialog once its action has run.
                    dialog.dismiss();
                }
            };

            dialog.findViewById(R.id.baocunll).setOnClickListener(clickListener);
            dialog.findViewById(R.id.wx_friend_layout).setOnClickListener(clickListener);
            dialog.findViewById(R.id.wx_pyq_layout).setOnClickListener(clickListener);

            ImageView headimge = dialog.findViewById(R.id.headimge);
            // The avatar comes from entity.headUrl and is cropped to a circle by
            // GlideCircleTransform.
            Glide.with(mContext).load(entity.headUrl).transform( new GlideCircleTransform(mContext)).into(headimge);
            ewmimageV = dialog.findViewById(R.id.ewmimage);
            imgeV = dialog.findViewById(R.id.imge);
            Bitmap logo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo_hua);
            // Encodes entity.haibaourl into a 120dp square QR bitmap, passing the logo bitmap to
            // the generator.
            Bitmap qrBitmap = QRCodeUtil.createQRImage(entity.haibaourl,
                    DisplayUtil.dip2px(mContext, 120),
                    DisplayUtil.dip2px(mContext, 120),
                    logo);
            // When generation returns null, the QR view keeps whatever its layout defines.
            if (qrBitmap != null) {
                ewmimageV.setImageBitmap(qrBitmap);
            }
            // The bundled resource is decoded here only to read its pixel size; Glide loads the
            // same resource again below for display.
            Bitmap posterBitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.xiaofenfenxiang1);
            int width = posterBitmap.getWidth();
            int height = posterBitmap.getHeight();
            Log.e("wwwefdfdfd",width+"   "+height);

            // The bundled image's height is scaled to the screen width minus 60dp, keeping its
            // aspect ratio. For example, a 750x1334 image with 1020px available gives 1334 * 1020
            // / 750 = 1814px. Multiplying before dividing keeps integer precision.
            int imageHeight = height * (mContext.getWindowManager().getDefaultDisplay().getWidth() - DisplayUtil.dip2px(mContext, 60)) / width;
            // The cast requires imge's parent to be a RelativeLayout; any other parent would make
            // it throw ClassCastException.
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) imgeV.getLayoutParams();
            imageParams.height = imageHeight;
            imgeV.setLayoutParams(imageParams);

            RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.root_imge).getLayoutParams();
            // The container gets 100dp on top of the image height. For example, if 100dp is 300px
            // and imageHeight is 1814px, root_imge becomes 2114px tall.
            rootParams.height = DisplayUtil.dip2px(mContext, 100) + imageHeight;
            dialog.findViewById(R.id.root_imge).setLayoutParams(rootParams);
            // The transform uses a 10dp corner radius, and setExceptCorner's four flags choose
            // which corners it handles.
            CornerTransform transformation = new CornerTransform(mContext, DisplayUtil.dip2px(mContext, 10));
            transformation.setExceptCorner(false, false, true, true);
//        商品分享海报图片
            Glide.with(mContext).asBitmap().load(R.drawable.xiaofenfenxiang1)
                    .skipMemoryCache(true) //跳过内存
                    .placeholder(R.drawable.launcher) //图片加载出来前，显示的图片
                    .error(R.drawable.launcher) //图片加载失败后，显示的图片
                    .transform(transformation)
                    .into(imgeV);


            // The close button shares the listener; its case dismisses the dialog, and so does the
            // trailing dismiss.
            dialog.findViewById(R.id.xx_dialog).setOnClickListener(clickListener);
        } else {
            // A reused dialog is only shown again; no views are rebound.
            dialog.show();
        }
    }

    /**
     * A deferred share action that shareCommonHandle runs once the share bitmap is ready.
     */
    private interface CallBack {
        void onCall();
    }

    /**
     * Passes flag straight through to weChatShare together with entity, after shareCommonHandle
     * has made sure entity.bitmap has been tried.
     */
    private void wxShare(final int flag) {
        shareCommonHandle(new CallBack() {
            @Override
            public void onCall() {
                SocialShareManager.weChatShare(mContext, flag, entity);
            }
        });
    }

    /**
     * Shares entity directly, with no bitmap download or progress dialog.
     */
    private void qqZoneShare(final boolean hideQzone) {
        SocialShareManager.qqZoneShare(mContext, hideQzone, entity);
    }

    /**
     * Does nothing if the progress dialog was never created or is already hidden.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Resets the tip text on every call, but shows the dialog only if it is not already visible.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new GLProgressDialog(mContext);
        }
        mProgressDialog.setTips("加载中...");
        if (!mProgressDialog.isShowing())
            mProgressDialog.show();
    }

    private void shareCommonHandle(CallBack mCallBack) {

        // entity.bitmap acts as a cache: once a download succeeds, later shares skip the network.
        // A failed download stores null, so the next call downloads again.
        if (entity.bitmap == null) {
            showProgressDialog();
            new Thread() {
                @Override
                public void run() {
                    entity.bitmap = getShareBitmap(entity.bitmapUrl);
                    dismissProgressDialog();
                    // The callback runs on this worker thread, after the download and the dismiss.
                    mCallBack.onCall();
                }
            }.start();
        } else {
            // Even with a cached bitmap, the callback runs on a new thread, so it never runs on
            // the caller's thread.
            new Thread() {
                @Override
                public void run() {
                    mCallBack.onCall();
                }
            }.start();
        }
    }

    /**
     * Downloads path and decodes it into a Bitmap. It returns null on a non-200 response, an I/O
     * error or undecodable bytes.
     */
    public Bitmap getShareBitmap(String path) {
        Bitmap bm = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            // Only the connect phase is limited to 5 seconds; no read timeout is set.
            conn.setConnectTimeout(5 * 1000);
            // Any status other than 200 skips reading and leaves bm null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inStream = conn.getInputStream();
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                // Copies the whole body into memory in chunks of up to 1024 bytes until read
                // returns -1.
                while ((len = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                outStream.close();
                inStream.close();
                // decodeByteArray returns null when the bytes are not a decodable image.
                bm = BitmapFactory.decodeByteArray(outStream.toByteArray(), 0, outStream.size());
            }
        } catch (IOException e) {
            // A malformed path throws MalformedURLException, which is an IOException, so it also
            // ends up here and null is returned.
            e.printStackTrace();
        } finally {
            // The connection is released whether the download succeeded or failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bm;
    }
}

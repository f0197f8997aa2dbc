/*
 * Builds a bottom share dialog that lays out a product poster from a ShareEntity: title,
 * description, price fields, a QR code for the entity URL and a Glide-loaded picture. The poster
 * view is captured as a bitmap when the user saves it or sends it to a WeChat friend or pyq, and
 * any tap on the wired controls then closes the dialog. setShareEntity must be called before
 * showShareDialog. The dialog is built only once and reused afterwards. Helper methods download
 * the entity's share image on a worker thread and cache it in entity.bitmap before running a share
 * callback. They also show and hide a progress dialog.
 */
package com.ym419.android.sale.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nordnetab.chcp.main.utils.ViewToImgUtil;
import com.ym419.android.sale.R;
import com.ym419.android.sale.common.Constants;
import com.ym419.android.sale.entity.ShareEntity;
import com.ym419.android.sale.manager.SocialShareManager;
import com.ym419.android.sale.util.CornerTransform;
import com.ym419.android.sale.util.DisplayUtil;
import com.ym419.android.sale.util.ImageFactory;
import com.ym419.android.sale.util.QRCodeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HaibaoImgeShareDialog {

    ImageView imgeV;
    /**
     * Created lazily by showProgressDialog and reused after that.
     */
    private GLProgressDialog mProgressDialog;
    private Activity mContext;
    private Dialog dialog;
    /**
     * Must be set before showShareDialog; that method throws a RuntimeException when it is null.
     */
    private ShareEntity entity;

    public HaibaoImgeShareDialog(Activity context) {
        this.mContext = context;
    }

    public void setShareEntity(ShareEntity entity) {
        this.entity = entity;
    }

    public void showShareDialog() throws RuntimeException {
        if (entity == null) {
            throw new RuntimeException("未初始化分享内容！");
        }
        // Only the first call fills the views from the entity; later calls re-show the same
        // dialog, so a new entity set afterwards is not displayed.
        if (dialog == null) {
            dialog = new Dialog(mContext, R.style.custom_dialog_style2);
            dialog.setContentView(R.layout.haibao_imge_dialog);
            // The dialog is shown before its width and gravity are set, and the new attributes are
            // applied to the already visible window.
            dialog.show();
            Window win = dialog.getWindow();
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = Constants.SCREEN_WIDTH;
            lp.gravity = Gravity.BOTTOM;
            win.setAttributes(lp);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.baocunll:
                            // The whole root_imge view is drawn into a bitmap, so the saved image
                            // includes the texts, QR code and loaded picture as they appear on
                            // screen.
                            Bitmap baocunBitmap = ViewToImgUtil.getCacheBitmapFromView(dialog.findViewById(R.id.root_imge));
                            long millis = System.currentTimeMillis();
                            ImageFactory.saveBitmap(mContext, baocunBitmap, "gl_" + millis, true);
                            break;
                        case R.id.wx_friend_layout:         //微信好友
                            Bitmap haibaowxBitmap = ViewToImgUtil.getCacheBitmapFromView(dialog.findViewById(R.id.root_imge));
                            long fileNamex = System.currentTimeMillis();
                            // The captured bitmap is written to a file named with the current
                            // milliseconds, and that file is passed to WeChat with 0 for the
                            // friend button.
                            File shareFilex = ViewToImgUtil.saveBitmapToSdCard(mContext, haibaowxBitmap, "gl_" + fileNamex);
                            SocialShareManager.weChatShareImg(mContext, shareFilex, 0);
                            break;
                        case R.id.wx_pyq_layout: // 朋友圈
                            Bitmap haibaopyqBitmap = ViewToImgUtil.getCacheBitmapFromView(dialog.findViewById(R.id.root_imge));
                            long fileNamey = System.currentTimeMillis();
                            File shareFiley = ViewToImgUtil.saveBitmapToSdCard(mContext, haibaopyqBitmap, "gl_" + fileNamey);
                            SocialShareManager.weChatShareImg(mContext, shareFiley, 1);
                            break;
                        case R.id.xx_dialog:
                            dialog.dismiss();
                            break;
                    }
                    // Runs after the switch, so a tap on any of the four views that use this
                    // listener closes the dialog, including the save and share actions.
                    dialog.dismiss();
                }
            };
            dialog.findViewById(R.id.baocunll).setOnClickListener(onClickListener);
            dialog.findViewById(R.id.wx_friend_layout).setOnClickListener(onClickListener);
            dialog.findViewById(R.id.wx_pyq_layout).setOnClickListener(onClickListener);
            TextView textname = dialog.findViewById(R.id.textname);
            TextView textinfo = dialog.findViewById(R.id.textinfo);
            TextView number = dialog.findViewById(R.id.number_rmb);
            TextView rmb = dialog.findViewById(R.id.rmb);
            TextView xx_number = dialog.findViewById(R.id.xx_number);
            TextView rmb_hou = dialog.findViewById(R.id.rmbhou);
            textname.setText(entity.title);
            textinfo.setText(entity.description);
            // Type "1" puts the price in number_rmb with the unit after it and a market price
            // line; type "2" puts a label before the price and the unit in rmbhou. Any other type
            // leaves these texts as the layout defines them.
            if ("1".equals(entity.type)) {
                number.setText(entity.price + "");
                rmb.setText(entity.unit);
                xx_number.setText("市场价：¥" + entity.marketeprice);
            } else if ("2".equals(entity.type)) {
                rmb.setText("特惠价  ");
                number.setText(entity.price);
                rmb_hou.setText(entity.unit);
                xx_number.setText("原价：¥" + entity.marketeprice);
            }
            // shareType "0" hides bawangdou and shows textinfo; "1" shows bawangdou and hides
            // daodianv and textinfo; "2" shows both bawangdou and daodianv and hides textinfo.
            if ("0".equals(entity.shareType)) {
                dialog.findViewById(R.id.bawangdou).setVisibility(View.GONE);
                dialog.findViewById(R.id.textinfo).setVisibility(View.VISIBLE);
            } else if ("1".equals(entity.shareType)) {
                dialog.findViewById(R.id.bawangdou).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.daodianv).setVisibility(View.GONE);
                dialog.findViewById(R.id.textinfo).setVisibility(View.GONE);
            } else if ("2".equals(entity.shareType)) {
                dialog.findViewById(R.id.bawangdou).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.daodianv).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.textinfo).setVisibility(View.GONE);
            }
            ImageView erweima = dialog.findViewById(R.id.erweima);
            imgeV = dialog.findViewById(R.id.imge);
            Bitmap logo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo_hua);
            // The QR code encodes entity.url as a 110dp square, converted to pixels, with the logo
            // drawable passed in as well.
            erweima.setImageBitmap(QRCodeUtil.createQRImage(entity.url, DisplayUtil.dip2px(mContext, 110), DisplayUtil.dip2px(mContext, 110), logo));
            CornerTransform transformation = new CornerTransform(mContext, DisplayUtil.dip2px(mContext, 10));
            transformation.setExceptCorner(false, false, true, true);
            // Skipping the memory cache makes Glide reload the image for this dialog; the launcher
            // drawable stands in while loading and on failure.
            RequestOptions options = new RequestOptions()
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.launcher) // 设置加载中图
                    .error(R.drawable.launcher).transform(transformation);
            Glide.with(mContext).asBitmap().load(entity.bitmapUrl).apply(options).into(imgeV);
            dialog.findViewById(R.id.xx_dialog).setOnClickListener(onClickListener);
            TextView textView = dialog.findViewById(R.id.xx_number);
            // Draws a line through the market or original price text.
            textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        } else {
            dialog.show();
        }
    }


    /**
     * Work run by shareCommonHandle after the share bitmap is available.
     */
    private interface CallBack {
        void onCall();
    }

    /**
     * Sends the entity to WeChat with the given type once shareCommonHandle has made sure the
     * bitmap is loaded.
     */
    private void wxShare(final int type) {
        shareCommonHandle(new CallBack() {
            @Override
            public void onCall() {
                SocialShareManager.weChatShare(mContext, type, entity);
            }
        });
    }

    /**
     * Calls the QQ share helper directly, without fetching the bitmap first.
     */
    private void qqZoneShare(boolean hideQzone) {
        SocialShareManager.qqZoneShare(mContext, hideQzone, entity);
    }

    /**
     * 隐藏ProgressDialog
     */
    public void dismissProgressDialog() {
        // Does nothing if the progress dialog was never created or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 显示 ProgressDialog
     */
    public void showProgressDialog() {
        if (null == mProgressDialog) {
            mProgressDialog = new GLProgressDialog(mContext);
        }
        // The tip text is set again on each call, then the dialog is shown only if it is not
        // already visible.
        mProgressDialog.setTips("加载中...");
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * If the entity has no bitmap yet, it is downloaded once into entity.bitmap so later shares
     * skip the download. In both branches the callback runs on a new background thread, not the
     * main thread.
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
     * Downloads the URL into memory and decodes it. It returns null when the response is not HTTP
     * 200, an IOException occurs, or the bytes are not a decodable image.
     */
    public Bitmap getShareBitmap(String url) {
        Bitmap btp = null;
        HttpURLConnection urlConn = null;
        try {
            final URL imgUrl = new URL(url);
            // 使用HttpURLConnection打开连接
            urlConn = (HttpURLConnection) imgUrl.openConnection();
            // Only the connect timeout is set, 5000 ms; no read timeout is set here.
            urlConn.setConnectTimeout(5 * 1000);
            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = urlConn.getInputStream();// 得到图片的流
                byte[] data = new byte[1024];  // 用data接收
                int count = -1;   // 读取的数据的数量
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                // Copies the stream in 1024-byte chunks; for example a 2500-byte image is read as
                // 1024, 1024 and 452 bytes, then read returns -1 and the loop ends.
                while ((count = in.read(data)) != -1)
                    outStream.write(data, 0, count);
                outStream.close();
                in.close();
                btp = BitmapFactory.decodeByteArray(outStream.toByteArray(), 0, outStream.size());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConn != null) {
                // Disconnecting in finally releases the connection on success, on a non-200
                // response and after an exception.
                urlConn.disconnect();
            }
        }
        return btp;
    }

}

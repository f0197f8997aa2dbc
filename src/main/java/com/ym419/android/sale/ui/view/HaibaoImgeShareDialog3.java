/*
 * Builds a bottom-anchored product share dialog. It shows the product's title, description,
 * prices, original price and bean gift, a QR code for entity.url and the product image from
 * entity.bitmapUrl with rounded corners. Which price rows appear depends on entity.payType, and
 * the note text depends on entity.shareType. Save and WeChat actions all render root_imge to a
 * bitmap first. The dialog is built on the first showShareDialog call and only reshown after that.
 * The wxShare path downloads entity.bitmap on a worker thread under a progress dialog before
 * calling the share callback.
 */
package com.ym419.android.sale.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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

public class HaibaoImgeShareDialog3 {

    /**
     * Null until the first showShareDialog call; after that, later calls reuse the same instance.
     */
    private Dialog dialog;
    private Activity mContext;
    /**
     * Created on first use by showProgressDialog and kept for later calls.
     */
    private GLProgressDialog mProgressDialog;
    /**
     * Required before showShareDialog and also read and updated by the share helpers.
     */
    private ShareEntity entity;

    public HaibaoImgeShareDialog3(Activity context) {
        mContext = context;
    }

    public void setShareEntity(ShareEntity entity) {
        this.entity = entity;
    }

    /**
     * Holds the product image view, set only while the dialog is first built.
     */
    ImageView imgeV;
    public void showShareDialog() throws RuntimeException {
        if (entity == null)
            throw new RuntimeException("未初始化分享内容！");
        // Entity fields are copied into the views only on this first build; later entity changes
        // are not reflected when the dialog is reshown.
        if (dialog == null) {
            dialog = new Dialog(mContext, R.style.custom_dialog_style2);
            dialog.setContentView(R.layout.haibao_imge_dialog3);
            // The window is widened to Constants.SCREEN_WIDTH and pinned to the bottom only after
            // show.
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = Constants.SCREEN_WIDTH;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);

            OnClickListener clickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.baocunll:
                            // Saving here checks no storage permission and goes straight to
                            // ImageFactory.saveBitmap with a timestamped "gl_" name.
                            Bitmap baocunBitmap = ViewToImgUtil.getCacheBitmapFromView(dialog.findViewById(R.id.root_imge));
                            long millis = System.currentTimeMillis();
                            ImageFactory.saveBitmap(mContext,baocunBitmap,"gl_" + millis,true);
                            break;
                        case R.id.wx_friend_layout:

                            //分享海报  步骤1  生成ViewToBitmap
                            Bitmap haibaowxBitmap = ViewToImgUtil.getCacheBitmapFromView(dialog.findViewById(R.id.root_imge));
                            //分享海报  步骤2  保存到sd卡
                            long fileNamex = System.currentTimeMillis();
                            // The rendered poster is written to a file, and that file is handed to
                            // weChatShareImg with flag 0; the moments case uses 1.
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
                    // Every handled tap falls through to this dismiss, so the dialog closes after
                    // each action.
                    dialog.dismiss();
                }
            };

            dialog.findViewById(R.id.baocunll).setOnClickListener(clickListener);
            dialog.findViewById(R.id.wx_friend_layout).setOnClickListener(clickListener);
            dialog.findViewById(R.id.wx_pyq_layout).setOnClickListener(clickListener);
            TextView title = dialog.findViewById(R.id.textname);
            TextView info = dialog.findViewById(R.id.textinfo);
            TextView preferprice = dialog.findViewById(R.id.preferPrice);
            TextView baPreferprice = dialog.findViewById(R.id.baPreferPrice);
            TextView price = dialog.findViewById(R.id.price);
            TextView bawangdou = dialog.findViewById(R.id.bawangdou);
            TextView xx_number = dialog.findViewById(R.id.xx_number);//原价
            TextView xx_number2 = dialog.findViewById(R.id.xx_number2);//原价
            TextView huotext = dialog.findViewById(R.id.huotext);
            TextView zongsongdou = dialog.findViewById(R.id.zongsongdou);
            title.setText(entity.title);
            info.setText(entity.description);

            // payType "2" hides the huoll row and the second original-price label. "1" hides the
            // bwdll row and huotext and shows the second label. Any other value, including null,
            // shows both rows and hides the second label.
            if ("2".equals(entity.payType)){//霸王豆
                  dialog.findViewById(R.id.huoll).setVisibility(View.GONE);
                  xx_number2.setVisibility(View.GONE);
            }else if ("1".equals(entity.payType)){//现金
                dialog.findViewById(R.id.bwdll).setVisibility(View.GONE);
                huotext.setVisibility(View.GONE);
                xx_number2.setVisibility(View.VISIBLE);
            }else {//现金和霸王豆
                dialog.findViewById(R.id.huoll).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.bwdll).setVisibility(View.VISIBLE);
                xx_number2.setVisibility(View.GONE);
            }
            // The text is always set on every price label, whether or not its row is hidden. A
            // null field renders as "null" through string concatenation.
            baPreferprice.setText(entity.baPreferPrice + "霸王豆");
            preferprice.setText( "¥" + entity.preferPrice + " +");
            price.setText( "¥" + entity.price);
            xx_number.setText( "原价：" + entity.marketeprice + "元");
            xx_number2.setText( "原价：" + entity.marketeprice + "元");
            zongsongdou.setText( "赠" + entity.happyBean + "霸王豆");
            // shareType "1" clears the note and "2" sets the in-store text. Any other value leaves
            // the layout's own text in place.
            if ("1".equals(entity.shareType)){
                bawangdou.setText("");
            }else if ("2".equals(entity.shareType)){//仅限到店专享
                bawangdou.setText("仅限到店专享");
            }
            ImageView erweima = dialog.findViewById(R.id.erweima);
            imgeV = dialog.findViewById(R.id.imge);
            Bitmap logo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo_hua);
            // Encodes entity.url as a 110dp square QR code with the logo bitmap. The result is set
            // on the view without a null check.
            Bitmap qrBitmap = QRCodeUtil.createQRImage(entity.url,
                    DisplayUtil.dip2px(mContext, 110),
                    DisplayUtil.dip2px(mContext, 110),
                    logo);
            erweima.setImageBitmap(qrBitmap);

            // The corner transform uses a 10dp radius, with setExceptCorner's flags selecting
            // which corners it handles.
            CornerTransform transformation = new CornerTransform(mContext, DisplayUtil.dip2px(mContext, 10));
            transformation.setExceptCorner(false, false, true, true);
            //        商品分享海报图片
            Glide.with(mContext).asBitmap().load(entity.bitmapUrl)
                    .skipMemoryCache(true) //跳过内存
                    .placeholder(R.drawable.launcher) //图片加载出来前，显示的图片
                    .error(R.drawable.launcher) //图片加载失败后，显示的图片
                    .transform(transformation)
                    .into(imgeV);

            // The close button uses the same listener as the share actions.
            dialog.findViewById(R.id.xx_dialog).setOnClickListener(clickListener);
            // Strike-through is added to the paint's flags, so anti-aliasing and the rest stay on
            // these two original-price labels.
            xx_number.getPaint().setFlags(xx_number.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            xx_number2.getPaint().setFlags(xx_number2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // Reshowing keeps the views exactly as they were first bound.
            dialog.show();
        }
    }

    /**
     * A one-shot action that shareCommonHandle invokes once the share bitmap has been fetched or
     * found cached.
     */
    private interface CallBack {
        void onCall();
    }

    /**
     * Forwards flag and entity to weChatShare, but only by way of shareCommonHandle's download
     * step.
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
     * Calls qqZoneShare immediately, without touching entity.bitmap.
     */
    private void qqZoneShare(final boolean hideQzone) {
        SocialShareManager.qqZoneShare(mContext, hideQzone, entity);
    }

    /**
     * A no-op when the progress dialog is missing or not showing.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Rewrites the tip on each call and calls show only when the dialog is hidden.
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

        // A null entity.bitmap triggers a download from entity.bitmapUrl. A failed download leaves
        // it null, so the next share retries.
        if (entity.bitmap == null) {
            showProgressDialog();
            new Thread() {
                @Override
                public void run() {
                    entity.bitmap = getShareBitmap(entity.bitmapUrl);
                    dismissProgressDialog();
                    // The callback runs on the worker thread once the progress dialog has been
                    // dismissed.
                    mCallBack.onCall();
                }
            }.start();
        } else {
            // A cached bitmap still gets a new thread, so in both branches the callback runs off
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
     * Fetches path over HTTP and decodes the body; it returns null on a non-200 status, an
     * IOException or bytes that do not decode.
     */
    public Bitmap getShareBitmap(String path) {
        Bitmap bm = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            // The 5-second limit covers connecting only; reading has no timeout here.
            conn.setConnectTimeout(5 * 1000);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inStream = conn.getInputStream();
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                // Buffers the entire response in memory, up to 1024 bytes per read, until end of
                // stream.
                while ((len = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                outStream.close();
                inStream.close();
                // The buffered bytes are decoded with their exact count, outStream.size().
                bm = BitmapFactory.decodeByteArray(outStream.toByteArray(), 0, outStream.size());
            }
        } catch (IOException e) {
            // Errors are only printed, and the method falls through to return null.
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // Runs on success and failure alike, releasing the connection once it has been
                // opened.
                conn.disconnect();
            }
        }
        return bm;
    }
}

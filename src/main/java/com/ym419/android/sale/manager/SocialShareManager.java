/*
 * Shares web pages and images to WeChat chats or moments and to QQ through the Tencent SDKs. The
 * WeChat API and the Tencent instance are created on first use and kept in static fields for all
 * later calls. WeChat shares check that the client is installed, build a media message and send it
 * tagged with a timestamp, showing a toast otherwise; page shares shrink their thumbnail with
 * compressImage first. QQ shares fill a Bundle on a new thread and post shareToQQ to the main
 * handler. initShareEntity builds the ShareEntity these methods read.
 */
package com.ym419.android.sale.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.Tencent;
import com.ym419.android.sale.entity.ShareEntity;
import com.ym419.android.sale.util.ImageFactory;
import com.ym419.android.sale.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 新浪微博、微信、QQ的分享管理
 */

public class SocialShareManager {
    public static final String WECHAT_SHARE_ID = "YOUR_WECHAT_APP_ID";
    private static final String QQ_SHARE_ID = "YOUR_QQ_APP_ID";
    private static final String SINA_SHARE_ID = "YOUR_SINA_APP_ID";
    /**
     * Null until the first share call; created with the application context so the static fields
     * keep no Activity alive.
     */
    private static IWXAPI wxApi;
    private static Tencent mTencent;


    private static void initWXApi(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), WECHAT_SHARE_ID, false);
        // Registers the app id with WeChat before any request is sent through wxApi.
        wxApi.registerApp(WECHAT_SHARE_ID);
    }

    /*
    * 分享图片*/
    public static void weChatShareImg(final Context context, File file, int shareType) {
        if (wxApi == null){
            initWXApi(context);
        }
        //检测是否安装微信客户端
        boolean wxAppInstalled = wxApi.isWXAppInstalled();
        // When WeChat is missing, the toast is posted to the UI thread; this casts context to
        // Activity, so callers must pass one.
        if(wxAppInstalled){
            //初始化图片对象，设置图片对象的路径
            WXImageObject wxImageObject = new WXImageObject();
            wxImageObject.imagePath = file.getPath();
            //定义分享消息对象
            WXMediaMessage msg = new WXMediaMessage(wxImageObject);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds tags the request; two shares in the same
            // millisecond would share a tag.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // shareType 0 sends to a chat session; any other value, not only 1, sends to the
            // timeline.
            req.scene = shareType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);
        }else {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showShort(context, "微信客户端未安装！");
                }
            });
        }
    }


    /**
     * 微信好友分享
     * @param shareType 0微信会话 1朋友圈
     * **/
    public static void weChatShare(final Context context, int shareType, ShareEntity shareEntity) {
        if (wxApi == null){
            initWXApi(context);
        }
        //检测是否安装微信客户端
        boolean wxAppInstalled = wxApi.isWXAppInstalled();
        if(wxAppInstalled){
            //创建网页对象。
            WXWebpageObject webpageObject = new WXWebpageObject();
            //为网页对象设置超链接地址。
            webpageObject.webpageUrl = shareEntity.url;
            //根据网页对象创建消息对象，并设置消息标题和描述信息，设置缩略图。
            WXMediaMessage msg = new WXMediaMessage(webpageObject);
            msg.title = shareEntity.title;
            msg.description = shareEntity.description;
            // The thumbnail is first shrunk by compressImage; a null bitmap is passed through as
            // null.
            msg.setThumbImage(compressImage(context, shareEntity.bitmap));
            //创建SendMessageToWX.Req对象，封装其标识为和通信数据并设置分享途径
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = shareType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            //调用api接口，发送数据到微信
            wxApi.sendReq(req);
        }else {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showShort(context, "微信客户端未安装！");
                }
            });
        }
    }



    /**
     * QQ空间分享
     * * @param hideQzone true: 附加 cflag 标记
     * **/
    public static void qqZoneShare(final Context context, final boolean hideQzone, final ShareEntity shareEntity) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(QQ_SHARE_ID, context.getApplicationContext());
        }
        // The Bundle is filled on a worker thread and the SDK call is then posted back to the main
        // handler; with a null listener no share result is reported here.
        new Thread() {
            @Override
            public void run() {

                        final Bundle params = new Bundle();
                        params.putInt("req_type", 1);

                        params.putString("title", shareEntity.title);// 标题
                        params.putString("summary", shareEntity.description);// 摘要
                        params.putString("targetUrl", shareEntity.url);// 内容地址

                        params.putString("imageUrl", shareEntity.bitmapUrl);// 网络图片地址

                        // cflag is added only when hideQzone is true; otherwise the Bundle carries
                        // no cflag key.
                        if(hideQzone) {
                            params.putInt("cflag", 1);
                        }

                        ThreadManager.getMainHandler()
                                .post(new Runnable() {
                                    public void run() {
                                        mTencent.shareToQQ((Activity) context, params, null);
                                    }
                                });
                    }

        }.start();
    }

    /**
     * Same flow as qqZoneShare, but the Bundle points at a local image file instead of a web page.
     */
    public static void qqZoneShareImg(final Context context, final boolean hideQzone, final File file) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(QQ_SHARE_ID, context.getApplicationContext());
        }
        new Thread() {
            @Override
            public void run() {
                final Bundle params = new Bundle();
                params.putInt("req_type", 5);
                params.putString("imageLocalUrl", file.getPath());// 本地图片地址
                if(hideQzone) {
                    params.putInt("cflag", 1);
                }

                ThreadManager.getMainHandler()
                        .post(new Runnable() {
                            public void run() {
                                mTencent.shareToQQ((Activity) context, params, null);
                            }
                        });
                    }

        }.start();
    }


    /**
     * Loops while rowBytes × height exceeds 32 KB. For example, 1080 rows of 4320 bytes come to
     * about 4556 KB. Each pass stores the bitmap and reloads it sampled by 2, halving each side.
     */
    private static Bitmap compressImage(Context context, Bitmap image) {
        File f = null;
        // A null bitmap skips all work and is returned as null.
        if(image!=null) {
            // The temporary JPEG lives in the cache directory, named by the current time, and is
            // deleted once the loop ends.
            String fileName = context.getCacheDir() + File.separator + System.currentTimeMillis() + ".jpg";
            //图片允许最大空间 单位：KB
            double maxSize = 32.00;
            f = new File(fileName);
            int options = 1;
            // For example, a 200 by 200 bitmap with 800 bytes per row is about 156 KB; if each
            // pass halves each side, it becomes about 39 KB and then about 10 KB, where the loop
            // stops after two passes.
            while (image.getRowBytes()*image.getHeight()/1024.0f> maxSize) {
                try {
                    ImageFactory.storeImage(image,fileName);
                    // The file holds the bitmap of the pass before, so sampling by 2 halves it
                    // again; a growing factor would shrink it far below 32 KB.
                    options = 2;
                    image = ImageFactory.getBitmap(fileName, options);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // If the file cannot be found, the loop stops and the last bitmap is returned
                    // as it is.
                    break;
                }
            }
        }
        if(f != null && f.exists()) {
            f.delete();
        }
        return image;
    }

    /**
     * 初始化分享实体类
     * @param title
     * @param des
     * @param picUrl
     * @param appUrl
     * @param isBgHaibao 是否是背景海报
     * @return
     */
    public static ShareEntity initShareEntity(String title, String des, String picUrl, String appUrl, boolean isBgHaibao) {
        ShareEntity shareEntity = new ShareEntity();
        shareEntity.title = title;
        shareEntity.url = appUrl;
        shareEntity.description = des;
        shareEntity.isBgHaibao = isBgHaibao;
        shareEntity.bitmapUrl = picUrl;
        // pics gets picUrl as its single entry; bitmap is left unset here.
        shareEntity.pics = new ArrayList<>();
        shareEntity.pics.add(shareEntity.bitmapUrl);

        return shareEntity;
    }


}

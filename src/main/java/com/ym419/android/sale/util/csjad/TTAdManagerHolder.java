/*
 * Configures the ad SDK with the app id and app name, starts it, and records the asynchronous
 * start result in sStart. Other code can check sStart before requesting ads, and get returns the
 * SDK's shared ad manager.
 */
package com.ym419.android.sale.util.csjad;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ym419.android.sale.R;

/**
 * 穿山甲广告 SDK 的持有类
 */
public class TTAdManagerHolder {

    private static final String APP_ID = "YOUR_CSJ_APP_ID";
    /**
     * 首页 banner 广告位 id
     */
    public static final String POSITION_BANNER = "YOUR_BANNER_CODE_ID";
    /**
     * 开屏广告位 id
     */
    public static final String POSITION_START_CODE = "YOUR_SPLASH_CODE_ID";

    /**
     * SDK 启动成功后为 true
     */
    public static boolean sStart;

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    /**
     * 初始化并启动 SDK，启动结果写入 sStart
     */
    public static void init(Context context) {
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(APP_ID)
                .appName(context.getString(R.string.app_name))
                .build());
        // init must run before start. sStart stays false until the success callback arrives, which
        // may be after init returns.
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                sStart = true;
            }

            @Override
            public void fail(int code, String msg) {
                sStart = false;
                // A failure is only logged with its code and message; nothing retries.
                Log.e("ttt", "TTAdSdk start fail: " + code + ", " + msg);
            }
        });
    }
}

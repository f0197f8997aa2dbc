/*
 * Shows a full-screen splash ad from the ad SDK and then opens MainActivity. onCreate finds the
 * container and calls loadAndShowSplashAd. That method builds an AdSlot sized to the screen,
 * creates both listeners and requests the ad with a 3500 ms timeout. On render success the ad view
 * is placed in the container and the interaction listener is attached. A load failure, a render
 * failure or closing the ad each start MainActivity and finish this activity. onDestroy releases
 * the mediation manager of a rendered ad.
 */
package com.ym419.android.sale.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.ym419.android.sale.MainActivity;
import com.ym419.android.sale.R;
import com.ym419.android.sale.util.csjad.TTAdManagerHolder;
import com.ym419.android.sale.util.csjad.UIUtils;

/**
 * Splash ad page, opens the main activity afterwards.
 */
public class MediationSplashActivity extends Activity {

    private FrameLayout mSplashContainer;
    /**
     * Assigned only in onSplashRenderSuccess; onDestroy uses it to release the ad.
     */
    private CSJSplashAd mCsjSplashAd;
    private CSJSplashAd.SplashAdListener mCSJSplashInteractionListener;
    private TTAdNative.CSJSplashAdListener mCSJSplashAdListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mediation_activity_splash);
        mSplashContainer = findViewById(R.id.fl_content);

        loadAndShowSplashAd();
    }

    /**
     * load splash ad, and show in the container
     */
    private void loadAndShowSplashAd() {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(TTAdManagerHolder.POSITION_START_CODE)
                .setImageAcceptedSize(UIUtils.getScreenWidthInPx(this), UIUtils.getScreenHeightInPx(this))
                .build();
        //---------- load the splash ad, the result as callback ----------
        TTAdNative ttAdNative = TTAdManagerHolder.get().createAdNative(this);
        // Must run before loadSplashAd, which is handed mCSJSplashAdListener; that field is null
        // until this call assigns it. The render callback also reads
        // mCSJSplashInteractionListener, which is created here too.
        initListeners();
        //3500为超时时间，单位毫秒
        ttAdNative.loadSplashAd(adSlot, mCSJSplashAdListener, 3500);
    }

    private void initListeners() {
        //splash ad listener
        mCSJSplashAdListener = new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                Log.d("ttt", "splash render success");

                mCsjSplashAd = csjSplashAd;
                mCsjSplashAd.setSplashAdListener(mCSJSplashInteractionListener);
                View splashView = csjSplashAd.getSplashView();
                // The view is detached from any current parent first, because a view that has a
                // parent cannot be added to another ViewGroup. The container is cleared so it
                // holds only this ad view.
                UIUtils.removeFromParent(splashView);
                mSplashContainer.removeAllViews();
                mSplashContainer.addView(splashView);
            }

            public void onSplashLoadSuccess() {
                Log.d("ttt", "splash load success");

            }

            // Loading alone shows nothing; the ad appears only once onSplashRenderSuccess supplies
            // the rendered view.
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {

            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                Log.d("ttt", "splash load fail, errCode: " + csjAdError.getCode() + ", errMsg: " + csjAdError.getMsg());

                // On failure the user is not held on this screen: MainActivity starts at once and
                // the splash is finished, so back does not return to it.
                Intent intent = new Intent(MediationSplashActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                Log.d("ttt", "splash render fail, errCode: " + csjAdError.getCode() + ", errMsg: " + csjAdError.getMsg());

                Intent intent = new Intent(MediationSplashActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        };

        //splash interaction listener
        mCSJSplashInteractionListener = new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                Log.d("ttt", "splash show");
            }

            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                Log.d("ttt", "splash click");
            }

            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                // Close types 1, 2 and 3 only change the log message. Every close type, including
                // any other value, continues to MainActivity.
                if (closeType == 1) {
                    Log.d("ttt", "开屏广告点击跳过");
                } else if (closeType == 2) {
                    Log.d("ttt", "开屏广告点击倒计时结束");
                }else if (closeType == 3) {
                    Log.d("ttt", "点击跳转");
                }

                Intent intent = new Intent(MediationSplashActivity.this,MainActivity.class);
                startActivity(intent);
                finish();

            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover the case where no ad ever rendered, such as after a load failure.
        if (mCsjSplashAd != null && mCsjSplashAd.getMediationManager() != null) {
            mCsjSplashAd.getMediationManager().destroy();
        }
    }
}

// Stand-in for the ad SDK, which no registry serves: a splash ad. The stand-in never loads one, so
// no instance is ever handed to the app; the type is here for the app's listeners.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface CSJSplashAd {
    void setSplashAdListener(SplashAdListener listener);

    View getSplashView();

    MediationManager getMediationManager();

    interface MediationManager {
        void destroy();
    }

    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}

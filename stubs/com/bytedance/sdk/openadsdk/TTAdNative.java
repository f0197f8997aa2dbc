// Stand-in for the ad SDK, which no registry serves: loads ads. There is no ad server, so every
// load reports a failure (code -1, "no ad") to its listener, synchronously.
package com.bytedance.sdk.openadsdk;

import java.util.List;

public class TTAdNative {
    static final int NO_AD_CODE = -1;
    static final String NO_AD_MSG = "no ad";

    TTAdNative() {
    }

    /**
     * timeoutMs is ignored: the failure comes at once instead of after the wait.
     */
    public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeoutMs) {
        listener.onSplashLoadFail(new CSJAdError(NO_AD_CODE, NO_AD_MSG));
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        listener.onError(NO_AD_CODE, NO_AD_MSG);
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}

// Stand-in for the ad SDK, which no registry serves: set-up and start. Starting needs no server and
// succeeds (synchronously); it is the ad loads that fail, as there is no ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config) {
    }

    /**
     * This succeeds even if init was never called; the real SDK needs init first.
     */
    public static void start(Callback callback) {
        if (callback != null) callback.success();
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }
}

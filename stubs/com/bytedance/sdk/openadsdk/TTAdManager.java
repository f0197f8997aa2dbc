// Stand-in for the ad SDK, which no registry serves: the SDK's entry object, got from
// TTAdSdk.getAdManager().
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }

    /** No permission is needed when no ad is ever shown. */
    public void requestPermissionIfNecessary(Context context) {
    }
}

// Stand-in for the ad SDK, which no registry serves: the "dislike" dialog of an ad and its callback.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}

// Stand-in for the ad SDK, which no registry serves: an ad request's settings, kept but never sent.
package com.bytedance.sdk.openadsdk;

/**
 * Unlike the SDK's AdSlot, this one has no getters, so values set through Builder cannot be read
 * back.
 */
public class AdSlot {
    private String codeId;
    private int adCount;
    private int imageWidth, imageHeight;
    private float expressWidth, expressHeight;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) { slot.codeId = codeId; return this; }

        public Builder setAdCount(int count) { slot.adCount = count; return this; }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imageWidth = width;
            slot.imageHeight = height;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            slot.expressWidth = widthDp;
            slot.expressHeight = heightDp;
            return this;
        }

        public AdSlot build() { return slot; }
    }
}

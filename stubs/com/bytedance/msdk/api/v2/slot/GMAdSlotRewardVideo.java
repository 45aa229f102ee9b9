/*
 * Stand-in for the GroMore rewarded-video request (com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo)
 * and its builder: the screen orientation and the custom data passed through to reward
 * verification.
 */
package com.bytedance.msdk.api.v2.slot;

import java.util.HashMap;
import java.util.Map;

public class GMAdSlotRewardVideo {
    private int orientation;
    private Map<String, String> customData = new HashMap<>();

    private GMAdSlotRewardVideo() {
    }

    public int getOrientation() {
        return orientation;
    }

    public Map<String, String> getCustomData() {
        return customData;
    }

    public static class Builder {
        private final GMAdSlotRewardVideo slot = new GMAdSlotRewardVideo();

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public Builder setCustomData(Map<String, String> customData) {
            slot.customData = customData;
            return this;
        }

        public GMAdSlotRewardVideo build() {
            return slot;
        }
    }
}

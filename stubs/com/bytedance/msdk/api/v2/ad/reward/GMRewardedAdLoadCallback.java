/*
 * Stand-in for the GroMore rewarded-ad load callback
 * (com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback).
 */
package com.bytedance.msdk.api.v2.ad.reward;

import com.bytedance.msdk.api.AdError;

public interface GMRewardedAdLoadCallback {

    void onRewardVideoLoadFail(AdError adError);

    void onRewardVideoAdLoad();

    void onRewardVideoCached();
}

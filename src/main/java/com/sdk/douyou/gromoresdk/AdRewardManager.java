/*
 * Wraps one GroMore rewarded ad for RewardVideoManagement. Each loadAdWithCallback drops the
 * previous ad and loads a new one for the given unit and orientation, with the server's ad order
 * id as the gromoreExtra custom data that reward verification passes back. Load results go to the
 * callback given at construction; the print methods only log.
 */
package com.sdk.douyou.gromoresdk;

import android.app.Activity;

import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.sdk.douyou.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class AdRewardManager {

    private Activity mActivity;
    private GMRewardedAdLoadCallback mGMRewardedAdLoadCallback;
    private GMRewardAd mGMRewardAd;
    private String mAdUnitId;
    private String mAdOrderId;

    public AdRewardManager(Activity activity, GMRewardedAdLoadCallback callback) {
        mActivity = activity;
        mGMRewardedAdLoadCallback = callback;
    }

    public GMRewardAd getGMRewardAd() {
        return mGMRewardAd;
    }

    public void loadAdWithCallback(String adUnitId, int orientation, String adOrderId) {
        mAdUnitId = adUnitId;
        mAdOrderId = adOrderId;
        if (mGMRewardAd != null) {
            mGMRewardAd.destroy();
        }
        mGMRewardAd = new GMRewardAd(mActivity, adUnitId);

        // Read back as "gromoreExtra" in onRewardVerify.
        Map<String, String> customData = new HashMap<>();
        customData.put("gromoreExtra", adOrderId);
        GMAdSlotRewardVideo adSlot = new GMAdSlotRewardVideo.Builder()
                .setCustomData(customData)
                .setOrientation(orientation)
                .build();
        mGMRewardAd.loadAd(adSlot, mGMRewardedAdLoadCallback);
    }

    public void printLoadAdInfo() {
        LogUtil.debug("reward ad loaded, unit : " + mAdUnitId + ", order : " + mAdOrderId);
    }

    public void printLoadFailAdnInfo() {
        LogUtil.debug("reward ad load info, unit : " + mAdUnitId + ", ready : "
                + (mGMRewardAd != null && mGMRewardAd.isReady()));
    }

    public void printSHowAdInfo() {
        LogUtil.debug("reward ad shown, unit : " + mAdUnitId + ", order : " + mAdOrderId);
    }

    public void destroy() {
        if (mGMRewardAd != null) {
            mGMRewardAd.destroy();
            mGMRewardAd = null;
        }
    }
}

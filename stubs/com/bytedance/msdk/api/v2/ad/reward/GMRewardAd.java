/*
 * Stand-in for the GroMore rewarded video ad (com.bytedance.msdk.api.v2.ad.reward.GMRewardAd). No
 * ad network is asked: once GMMediationAdSdk is initialised, loadAd fills the ad at once, and
 * showRewardAd plays it as a video watched to the end, calling the show, complete, reward and close
 * listeners in that order. The reward carries the slot's custom data. Callbacks come on the main
 * thread.
 */
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GMRewardAd {
    private final String adUnitId;
    private GMAdSlotRewardVideo adSlot;
    private boolean ready;
    private GMRewardedAdListener rewardAdListener;
    /**
     * Kept only: the stand-in's viewer never asks to play again.
     */
    private GMRewardedAdListener playAgainListener;

    public GMRewardAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(final GMAdSlotRewardVideo slot, final GMRewardedAdLoadCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!GMMediationAdSdk.configLoadSuccess()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onRewardVideoLoadFail(new AdError(-1, "GMMediationAdSdk not initialized"));
                }
            });
            return;
        }
        Log.d("GMRewardAd", "loadAd unit=" + adUnitId + " orientation=" + slot.getOrientation());
        main.post(new Runnable() {
            @Override
            public void run() {
                adSlot = slot;
                ready = true;
                callback.onRewardVideoAdLoad();
                callback.onRewardVideoCached();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        rewardAdListener = listener;
    }

    public void setRewardPlayAgainListener(GMRewardedAdListener listener) {
        playAgainListener = listener;
    }

    public void showRewardAd(Activity activity) {
        final GMRewardedAdListener listener = rewardAdListener;
        if (listener == null) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        if (!ready) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRewardedAdShowFail(new AdError(-2, "ad not ready"));
                }
            });
            return;
        }
        // One load gives one play.
        ready = false;
        final Map<String, Object> customData = new HashMap<>();
        customData.put("isGroMoreServerSideVerify", Boolean.TRUE);
        customData.put("errorCode", 0);
        customData.put("errorMsg", "");
        customData.put("gromoreExtra", adSlot.getCustomData().get("gromoreExtra"));
        customData.put("transId", UUID.randomUUID().toString());
        final RewardItem rewardItem = new RewardItem() {
            @Override
            public boolean rewardVerify() {
                // This always returns true here, whereas in GroMore it tells whether the reward
                // passed verification.
                return true;
            }

            @Override
            public Map<String, Object> getCustomData() {
                return customData;
            }
        };
        // All four callbacks run in one main-thread task with no video shown, whereas GroMore
        // calls them as the ad is really shown, watched and closed.
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedAdShow();
                listener.onVideoComplete();
                listener.onRewardVerify(rewardItem);
                listener.onRewardedAdClosed();
            }
        });
    }

    public void destroy() {
        ready = false;
        rewardAdListener = null;
        playAgainListener = null;
    }
}

/*
 * Stand-in for the GroMore reward result (com.bytedance.msdk.api.reward.RewardItem) handed to
 * GMRewardedAdListener.onRewardVerify.
 */
package com.bytedance.msdk.api.reward;

import java.util.Map;

public interface RewardItem {

    boolean rewardVerify();

    Map<String, Object> getCustomData();
}

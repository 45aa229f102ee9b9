package com.sdk.douyou.adapter;

import com.sdk.douyou.listen.DYGroMore;

/**
 * Rewarded-ad plugin used when none could be loaded, and base of ThirdGromore: does nothing.
 */
public class DouYouGroMoreAdapter implements DYGroMore {
    @Override
    public void showGroMoreAD(String cpAdOrderId, String cpExtra, String cpExtraSecond) {
    }

    @Override
    public void closeGroMoreAD() {
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }
}

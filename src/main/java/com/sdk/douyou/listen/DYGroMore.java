package com.sdk.douyou.listen;

/**
 * Rewarded-ad plugin, loaded by class name in DouYouGroMore.
 */
public interface DYGroMore {
    void showGroMoreAD(String cpAdOrderId, String cpExtra, String cpExtraSecond);

    void closeGroMoreAD();

    boolean isSupportMethod(String methodName);
}

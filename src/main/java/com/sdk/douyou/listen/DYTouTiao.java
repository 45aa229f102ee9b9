package com.sdk.douyou.listen;

/**
 * Media (attribution) plugin, loaded by class name in TouTiaoSDK.
 */
public interface DYTouTiao {
    boolean isSupportMethod(String methodName);
}

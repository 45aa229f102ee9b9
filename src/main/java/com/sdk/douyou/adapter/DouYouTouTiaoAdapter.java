package com.sdk.douyou.adapter;

import com.sdk.douyou.listen.DYTouTiao;

/**
 * TouTiao plugin used when none could be loaded: supports nothing.
 */
public class DouYouTouTiaoAdapter implements DYTouTiao {
    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }
}

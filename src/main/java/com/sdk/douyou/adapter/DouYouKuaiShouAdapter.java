package com.sdk.douyou.adapter;

import com.sdk.douyou.listen.DYKuaiShou;

/**
 * KuaiShou plugin used when none could be loaded: supports nothing.
 */
public class DouYouKuaiShouAdapter implements DYKuaiShou {
    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }
}

package com.sdk.douyou.listen;

/**
 * Kuaishou attribution plugin, loaded by class name in KuaiShouSDK.
 */
public interface DYKuaiShou {
    boolean isSupportMethod(String methodName);
}

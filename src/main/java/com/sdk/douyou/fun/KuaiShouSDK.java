/*
 * Holds one DYKuaiShou plugin. init loads it by class name through DouyouPluginFactory and, when
 * that yields null, logs the failure and falls back to a DouYouKuaiShouAdapter, so after init the
 * field is never null.
 */
package com.sdk.douyou.fun;

import com.sdk.douyou.adapter.DouYouKuaiShouAdapter;
import com.sdk.douyou.listen.DYKuaiShou;
import com.sdk.douyou.util.LogUtil;

public class KuaiShouSDK {
    private static KuaiShouSDK instance;
    private DYKuaiShou kuaiShouPlugin;

    private KuaiShouSDK() {
        super();
    }

    public static KuaiShouSDK getInstance() {
        if (instance == null) {
            instance = new KuaiShouSDK();
        }
        return instance;
    }

    public void init() {
        kuaiShouPlugin = (DYKuaiShou) DouyouPluginFactory.getInstance().initPlugin("com.sdk.douyou.fun.ThirdKuaiShou");
        if (kuaiShouPlugin == null) {
            kuaiShouPlugin = new DouYouKuaiShouAdapter();
            LogUtil.debug("快手SDK插件初始化失败");
        }
    }
}

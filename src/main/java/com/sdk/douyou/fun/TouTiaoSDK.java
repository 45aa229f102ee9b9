/*
 * Holds one DYTouTiao plugin. init loads it by class name through DouyouPluginFactory and, when
 * the result is null, logs the failure and substitutes a DouYouTouTiaoAdapter, so after init the
 * field is never null.
 */
package com.sdk.douyou.fun;

import com.sdk.douyou.adapter.DouYouTouTiaoAdapter;
import com.sdk.douyou.listen.DYTouTiao;
import com.sdk.douyou.util.LogUtil;

public class TouTiaoSDK {

    private static TouTiaoSDK instance;
    private DYTouTiao touTiaoPlugin;

    private TouTiaoSDK() {
        super();
    }

    public static TouTiaoSDK getInstance() {
        if (instance == null) {
            instance = new TouTiaoSDK();
        }
        return instance;
    }

    public void init() {
        touTiaoPlugin = (DYTouTiao) DouyouPluginFactory.getInstance().initPlugin("com.sdk.douyou.fun.ThirdTouTiao");
        if (touTiaoPlugin == null) {
            touTiaoPlugin = new DouYouTouTiaoAdapter();
            LogUtil.debug("-----------媒体SDK插件初始化失败-----------");
        }
    }
}

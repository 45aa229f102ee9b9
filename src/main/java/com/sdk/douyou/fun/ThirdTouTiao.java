/*
 * The media (attribution) plugin TouTiaoSDK loads. The Activity constructor starts one attribution
 * manager, picked by the DY_TOUTIAO_OPEN meta-data as DouYou.getAd picks the channel reader: "2" is
 * Kuaishou, started through KuaiShouSDK, which loads ThirdKuaiShou; any other value starts
 * GdtManagement. Each manager sends its own activation report.
 */
package com.sdk.douyou.fun;

import android.app.Activity;

import com.sdk.douyou.adapter.DouYouTouTiaoAdapter;
import com.sdk.douyou.util.DouYouSDKTools;
import com.sdk.douyou.util.LogUtil;

public class ThirdTouTiao extends DouYouTouTiaoAdapter {

    public ThirdTouTiao(Activity context) {
        String open = DouYouSDKTools.getMetaData(context, "DY_TOUTIAO_OPEN");
        LogUtil.debug("媒体SDK DY_TOUTIAO_OPEN : " + open);
        if ("2".equals(open)) {
            KuaiShouSDK.getInstance().init();
        } else {
            GdtManagement.getInstance().initSDK(context);
        }
    }
}

/*
 * Initialises the GroMore mediation SDK once per process with the app id and name that
 * DouYou.gameAdvert took from the server.
 */
package com.sdk.douyou.gromoresdk;

import android.content.Context;

import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.sdk.douyou.Constant;
import com.sdk.douyou.util.LogUtil;

public class GMAdManagerHolder {

    private static boolean sInit;

    public static void init(Context context) {
        if (!sInit) {
            LogUtil.debug("GroMore init appId : " + Constant.DY_GROMORE_APPID);
            GMMediationAdSdk.initialize(context, new GMAdConfig.Builder()
                    .setAppId(Constant.DY_GROMORE_APPID)
                    .setAppName(Constant.DY_GROMORE_NAME)
                    .build());
            sInit = true;
        }
    }
}

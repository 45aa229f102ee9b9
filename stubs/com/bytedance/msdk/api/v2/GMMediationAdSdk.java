/*
 * Stand-in for the GroMore mediation SDK entry (com.bytedance.msdk.api.v2.GMMediationAdSdk). It
 * keeps the config it is initialised with; GMRewardAd loads only after that.
 */
package com.bytedance.msdk.api.v2;

import android.content.Context;
import android.util.Log;

public class GMMediationAdSdk {
    private static GMAdConfig config;

    public static void initialize(Context context, GMAdConfig adConfig) {
        config = adConfig;
        Log.d("GMMediationAdSdk", "initialize appId=" + adConfig.appId + " appName=" + adConfig.appName);
    }

    /**
     * True once initialize has run; the stand-in has no remote config to wait for.
     */
    public static boolean configLoadSuccess() {
        return config != null;
    }
}

/*
 * Stand-in for the Kuaishou attribution agent (com.kwai.monitor.log.TurboAgent). Nothing is sent
 * to an ad platform: each event is accepted and written to the log with the config given to init.
 */
package com.kwai.monitor.log;

import android.util.Log;

public class TurboAgent {
    private static final String TAG = "TurboAgent";
    private static TurboConfig config;

    public static void init(TurboConfig turboConfig) {
        config = turboConfig;
        Log.d(TAG, "init appId=" + config.appId + " appName=" + config.appName
                + " channel=" + config.appChannel + " debug=" + config.enableDebug);
    }

    private static void log(String event) {
        if (config == null) {
            Log.w(TAG, event + " before init, dropped");
            return;
        }
        Log.d(TAG, event + " appId=" + config.appId);
    }

    public static void onAppActive() {
        log("onAppActive");
    }

    public static void onPagePause() {
        log("onPagePause");
    }

    public static void onPageResume() {
        log("onPageResume");
    }

    public static void onRegister() {
        log("onRegister");
    }

    public static void onPay(int money) {
        log("onPay " + money);
    }

    public static void onGameCreateRole(String roleName) {
        log("onGameCreateRole " + roleName);
    }

    public static void onGameUpgradeRole(int level) {
        log("onGameUpgradeRole " + level);
    }
}

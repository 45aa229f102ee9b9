/*
 * Stand-in for GDT conversion tracking (com.qq.gdt.action.GDTAction). Nothing is sent to an ad
 * platform: actions are accepted and written to the log with the app id and the device id that the
 * PrivateController supplies.
 */
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

public class GDTAction {
    private static final String TAG = "GDTAction";
    private static String appId;
    private static PrivateController privateController;

    public static void init(Context context, String id, String appName, String channel) {
        appId = id;
        Log.d(TAG, "init appId=" + id + " appName=" + appName + " channel=" + channel);
    }

    public static void setPrivateController(PrivateController controller) {
        privateController = controller;
    }

    public static void logAction(String actionType) {
        if (appId == null) {
            Log.w(TAG, actionType + " before init, dropped");
            return;
        }
        String devId = privateController != null ? privateController.getDevImei() : "";
        Log.d(TAG, "logAction " + actionType + " appId=" + appId + " devId=" + devId);
    }
}

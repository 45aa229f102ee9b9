/*
 * Writes debug messages to logcat under the tag DouYou, framed by separator lines, only after
 * setDebug(true). Output is off by default, and empty messages are dropped.
 */
package com.sdk.douyou.util;

import android.util.Log;

/**
 * 处理SDK内所有Log日志
 */
public class LogUtil {
    private static final String TAG = "DouYou";
    private static boolean debug = false;

    /**
     * 设置是否开启Debug信息
     *
     * @param b 布尔值
     */
    public static void setDebug(boolean b) {
        debug = b;
    }

    /**
     * 处理Debug日志
     *
     * @param msg 日志信息
     */
    public static void debug(String msg) {
        if (debug) {
            if (!msg.equals("")) {
                Log.d(TAG, "==================");
                Log.d(TAG, msg);
                Log.d(TAG, "==================");
            }
        }
    }
}

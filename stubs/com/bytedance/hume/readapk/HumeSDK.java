/*
 * Stand-in for the ByteDance Hume channel reader (com.bytedance.hume.readapk.HumeSDK), which reads
 * the channel id packed into the APK. This build packs no channel, so there is none to read.
 */
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    /**
     * Returns null: no channel is packed, so DouYou.getAd falls back to Walle and then to the
     * game's AdID or DY_CHANNEL.
     */
    public static String getChannel(Context context) {
        return null;
    }
}

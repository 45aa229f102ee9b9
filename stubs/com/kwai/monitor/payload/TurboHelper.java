/*
 * Stand-in for the Kuaishou channel reader (com.kwai.monitor.payload.TurboHelper), which reads the
 * channel id packed into the APK. This build packs no channel, so there is none to read.
 */
package com.kwai.monitor.payload;

import android.content.Context;

public class TurboHelper {

    /**
     * Returns null: no channel is packed, so DouYou.getAd falls back to Walle and then to the
     * game's AdID or DY_CHANNEL.
     */
    public static String getChannel(Context context) {
        return null;
    }
}

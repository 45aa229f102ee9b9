/*
 * Stand-in for the Walle channel reader (com.meituan.android.walle.WalleChannelReader), which reads
 * the channel id packed into the APK signing block. This build packs no channel, so there is none
 * to read.
 */
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {

    /**
     * Returns null, as Walle does for an APK without a channel: DouYou.init then takes the game's
     * AdID or DY_CHANNEL as adId.
     */
    public static String getChannel(Context context) {
        return null;
    }
}

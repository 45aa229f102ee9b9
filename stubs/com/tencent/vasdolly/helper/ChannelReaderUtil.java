/*
 * Stand-in for the VasDolly channel reader (com.tencent.vasdolly.helper.ChannelReaderUtil), which
 * reads the channel id packed into the APK. This build packs no channel, so there is none to read.
 */
package com.tencent.vasdolly.helper;

import android.content.Context;

public class ChannelReaderUtil {

    /**
     * Returns null: no channel is packed, so DouYou.getAd falls back to Walle and then to the
     * game's AdID or DY_CHANNEL.
     */
    public static String getChannel(Context context) {
        return null;
    }
}

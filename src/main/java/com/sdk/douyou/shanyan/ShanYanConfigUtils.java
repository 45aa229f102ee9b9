/*
 * Builds the theme of the carrier one-tap login page: the game's name in the title bar, a dark
 * phone number and a white one-tap button text. ShanyanManagement uses it for both orientations.
 */
package com.sdk.douyou.shanyan;

import android.content.Context;
import android.graphics.Color;

import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class ShanYanConfigUtils {

    public static ShanYanUIConfig getAConfig(Context context) {
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        return new ShanYanUIConfig.Builder()
                .setNavText(appName)
                .setNumberColor(Color.parseColor("#333333"))
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(Color.WHITE)
                .build();
    }
}

/*
 * The Kuaishou plugin KuaiShouSDK loads: the Activity constructor starts KuaiShouManagement.
 */
package com.sdk.douyou.fun;

import android.app.Activity;

import com.sdk.douyou.adapter.DouYouKuaiShouAdapter;

public class ThirdKuaiShou extends DouYouKuaiShouAdapter {

    public ThirdKuaiShou(Activity context) {
        KuaiShouManagement.getInstance().initSDK(context);
    }
}

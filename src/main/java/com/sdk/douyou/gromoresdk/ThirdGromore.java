/*
 * Adapter that passes show and close calls to the shared RewardVideoManagement singleton and
 * reports which method names it supports.
 */
package com.sdk.douyou.gromoresdk;

import android.app.Activity;

import com.sdk.douyou.adapter.DouYouGroMoreAdapter;
import com.sdk.douyou.util.Arrays;

public class ThirdGromore extends DouYouGroMoreAdapter {

    /**
     * Method names that isSupportMethod checks against.
     */
    private String[] supportedMethods = {"showGroMoreAD", "closeGroMoreAD"};

    public ThirdGromore(){}

    /**
     * This constructor runs the singleton's init with the Activity; the no-argument constructor
     * skips init.
     */
    public ThirdGromore(Activity context){
        RewardVideoManagement.getInstance().GroMoreInit(context);
    }

    @Override
    public void showGroMoreAD(String cpAdOrderId, String cpExtra, String cpExtraSecond) {
        RewardVideoManagement.getInstance().showGroMoreAD( cpAdOrderId,  cpExtra,  cpExtraSecond);
    }

    @Override
    public void closeGroMoreAD() {
        RewardVideoManagement.getInstance().closeGroMoreAD();
    }


    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }
}

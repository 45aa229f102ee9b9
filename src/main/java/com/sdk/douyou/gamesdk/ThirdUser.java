/*
 * Implements DYUser over the shared HaiDaoSDK instance, as ThirdPay does DYPay. The Activity
 * constructor starts HaiDaoSDK's init, so DouyouPluginFactory only returns this plugin once that
 * has run. Login, logout, role reporting and exit go to HaiDaoSDK; switching account is a logout,
 * after which HTBSDK's logout listener sends the game home. Every other account method keeps the
 * adapter's no-op.
 */
package com.sdk.douyou.gamesdk;

import android.app.Activity;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.adapter.DouyouUserAdapter;
import com.sdk.douyou.bean.RoleInfoBean;
import com.sdk.douyou.util.Arrays;

public class ThirdUser extends DouyouUserAdapter {

    private String[] supportedMethods = {"login", "logout", "switchLogin", "submitExtraData", "exit"};

    public ThirdUser(Activity context) {
        HaiDaoSDK.getInstance().initSDK(DouYou.getInstance().getSDKParams());
    }

    @Override
    public void login() {
        HaiDaoSDK.getInstance().login();
    }

    @Override
    public void switchLogin() {
        logout();
    }

    @Override
    public void logout() {
        HaiDaoSDK.getInstance().logout();
    }

    @Override
    public void submitExtraData(RoleInfoBean data) {
        HaiDaoSDK.getInstance().submitExtraData(data);
    }

    @Override
    public void exit() {
        HaiDaoSDK.getInstance().exit();
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }
}

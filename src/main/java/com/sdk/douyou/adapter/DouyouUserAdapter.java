/*
 * Stands in for an account plugin: isSupportMethod answers false for every name, and every account
 * call returns at once without effect.
 */
package com.sdk.douyou.adapter;

import com.sdk.douyou.bean.RoleInfoBean;
import com.sdk.douyou.listen.DYUser;

/**
 * User plugin used when none could be loaded: supports nothing and does nothing.
 */
public class DouyouUserAdapter implements DYUser {
    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }

    @Override
    public void login() {
    }

    @Override
    public void loginCustom(String data) {
    }

    @Override
    public void switchLogin() {
    }

    @Override
    public void showAccountCenter() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void submitExtraData(RoleInfoBean data) {
    }

    @Override
    public void exit() {
    }

    @Override
    public void postGiftCode(String code) {
    }

    @Override
    public void queryProducts() {
    }

    @Override
    public void queryAntiAddiction() {
    }

    @Override
    public void realNameRegister() {
    }

    @Override
    public void bind() {
    }

    @Override
    public void showQuestionnaire(String cpQuestionnaireId, RoleInfoBean data) {
    }
}

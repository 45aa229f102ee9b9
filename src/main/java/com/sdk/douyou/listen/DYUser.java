package com.sdk.douyou.listen;

import com.sdk.douyou.bean.RoleInfoBean;

/**
 * Account plugin (a third-party platform's user system), loaded by class name in DouyouUser.
 */
public interface DYUser {
    boolean isSupportMethod(String methodName);

    void login();

    void loginCustom(String data);

    void switchLogin();

    void showAccountCenter();

    void logout();

    void submitExtraData(RoleInfoBean data);

    void exit();

    void postGiftCode(String code);

    void queryProducts();

    void queryAntiAddiction();

    void realNameRegister();

    void bind();

    void showQuestionnaire(String cpQuestionnaireId, RoleInfoBean data);
}

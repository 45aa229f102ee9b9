/*
 * Singleton facade the game calls for account actions. Each method forwards to a user plugin
 * loaded by reflection, or to DouyouUserAdapter when loading returns null. init must run first,
 * because every method checks the plugin for null and silently returns otherwise. Role data is the
 * only call that goes through the server before it reaches the plugin.
 */
package com.sdk.douyou.fun;

import com.sdk.douyou.Constant;
import com.sdk.douyou.DouYou;
import com.sdk.douyou.adapter.DouyouUserAdapter;
import com.sdk.douyou.bean.RoleInfoBean;
import com.sdk.douyou.listen.DYUser;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;

public class DouyouUser {

    private DYUser userPlugin;
    private DouyouUser() {

    }

    private static DouyouUser instance;

    /**
     * Created on the first call; the private constructor keeps other code from making a second
     * instance.
     */
    public static DouyouUser getInstance() {
        if (instance == null) {
            instance = new DouyouUser();
        }
        return instance;
    }

    public void init() {
        userPlugin = (DYUser) DouyouPluginFactory.getInstance().initPlugin("com.sdk.douyou.gamesdk.ThirdUser");
        if (userPlugin == null) {
            LogUtil.debug("第三方SDK初始化失败，走虚接口");
            userPlugin = new DouyouUserAdapter();
        }
    }

    /**
     * Returns false before init; after init it defers entirely to the plugin's own answer for the
     * method name.
     */
    public boolean isSupport(String method) {
        return userPlugin != null && userPlugin.isSupportMethod(method);
    }

    public void login() {
        if (userPlugin != null) {
            userPlugin.login();
        }
    }

    /**
     * This overload passes caller-supplied data to the plugin's loginCustom instead of login.
     */
    public void login(String data) {
        if (userPlugin != null) {
            userPlugin.loginCustom(data);
        }
    }

    public void switchLogin() {
        if (userPlugin != null) {
            userPlugin.switchLogin();
        }
    }

    public void showAccountCenter() {
        if (userPlugin != null) {
            userPlugin.showAccountCenter();
        }
    }

    public void logout() {
        if (userPlugin != null) {
            userPlugin.logout();
        }
    }

    public void submitExtraData(final RoleInfoBean extraData) {
        if (userPlugin != null) {
            // Role data is reported only while Constant.isLogin is set and a login result exists,
            // because the request needs the login token. Otherwise the call is dropped and never
            // reaches the plugin.
            if (Constant.isLogin && DouYou.getInstance().loginSuccessBean != null) {
                IApi.getInstance().reportRole(DouYou.getInstance().context, extraData, DouYou.getInstance().loginSuccessBean.getToken(), DouYou.getInstance().getAdId(),
                        new DouYouPostAsyncTask.HttpGetDataListener() {
                            @Override
                            public void getData(String returnData) {
                                // The plugin receives the role data only after the server accepts
                                // the report; on failure the plugin is not told.
                                userPlugin.submitExtraData(extraData);
                            }

                            @Override
                            public void Fail(String error) {
                            }
                        });

            }

        }
    }


    public void exit() {
        if (userPlugin != null) {
            userPlugin.exit();
        }
    }

    public void postGiftCode(String code) {
        if (userPlugin != null) {
            userPlugin.postGiftCode(code);
        }

    }

    public void queryProducts() {

        if (userPlugin != null) {
            userPlugin.queryProducts();
        }
    }

    public void queryAntiAddiction() {
        if (userPlugin != null) {
            userPlugin.queryAntiAddiction();
        }
    }

    public void realNameRegister() {
        if (userPlugin != null) {

            userPlugin.realNameRegister();
        }
    }

    public void bind() {
        if (userPlugin != null) {
            userPlugin.bind();
        }
    }

    public void showQuestionnaire(String cpQuestionnaireId, RoleInfoBean data) {
        if (userPlugin != null) {
            userPlugin.showQuestionnaire(cpQuestionnaireId, data);
        }
    }


}

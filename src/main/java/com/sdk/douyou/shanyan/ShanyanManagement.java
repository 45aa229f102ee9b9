/*
 * Runs a one-key phone-number login through OneKeyLoginManager and hands the outcome to the DouYou
 * account flow. ShanYanInit shows a loading dialog that cannot be cancelled and starts the SDK.
 * When init succeeds, it sets Constant.isInitShanYan and prefetches the number, and a successful
 * prefetch calls ShanYanLogin to open the authorization page. ShanYanLogin sends the returned
 * token to the server through IApi, then stores the account, fills the shared login bean and
 * routes either to real-name auth or to game entry. Failed steps fall back to DouYou's account
 * login screen, and the one progressDialog held by the singleton is closed from several of the
 * callbacks.
 */
package com.sdk.douyou.shanyan;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.sdk.douyou.Constant;
import com.sdk.douyou.DouYou;
import com.sdk.douyou.DouYouManage;
import com.sdk.douyou.bean.LoginSuccessBean;
import com.sdk.douyou.bean.UserInfoBean;
import com.sdk.douyou.util.DouYouNetWorkUtils;
import com.sdk.douyou.util.GameCofigUtil;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.SpUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;

import org.json.JSONException;
import org.json.JSONObject;

public class ShanyanManagement {

    /**
     * Declared volatile so the double-checked locking in getInstance gives other threads a fully
     * built instance.
     */
    private volatile static ShanyanManagement shanyanManagement;

    /**
     * 隐藏原始构造器
     */
    private ShanyanManagement() {
    }

    /**
     * Creates the single instance lazily. The second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static ShanyanManagement getInstance() {
        if (shanyanManagement == null) {
            synchronized (ShanyanManagement.class) {
                if (shanyanManagement == null) {
                    shanyanManagement = new ShanyanManagement();
                }
            }
        }
        return shanyanManagement;
    }

    /**
     * Created by ShanYanInit and dismissed by later callbacks. ShanYanLogin only reaches its
     * dismiss calls when Constant.isInitShanYan is true, and ShanYanInit sets that flag only after
     * it has created this dialog.
     */
    private Dialog progressDialog;

    /**
     * Entry point of the flow. It shows the blocking dialog, turns on SDK logging before init as
     * the SDK requires, and then initializes; the result comes back asynchronously in
     * getInitStatus.
     */
    public void ShanYanInit(String appId, final Context context) {

        progressDialog = new Dialog(context, ResourceUtil.getStyleId(context, "douyou_progress_dialog"));
        progressDialog.setContentView(ResourceUtil.getLayoutId(context, "douyou_load_dialog"));
        progressDialog.getWindow().setBackgroundDrawableResource(ResourceUtil.getColorId(context, "transparent"));

        TextView textView = progressDialog.findViewById(ResourceUtil.getId(context, "dy_dialog_tv_loadingmsg"));
        textView.setText("游戏加载中");

        // Neither the back key nor a touch outside closes the dialog, so it stays up until one of
        // the callbacks below dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        LogUtil.debug("shanyan appid : " + appId);
        //设置log日志开关，在init之前调用
        OneKeyLoginManager.getInstance().setDebug(true);

        //初始化SDK
        OneKeyLoginManager.getInstance().init(context, appId, new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                LogUtil.debug("闪验初始化code:" + code);
                LogUtil.debug("闪验初始化result:" + result);

                // 1022 is the only init code treated as success. It marks the SDK ready and goes
                // straight on to prefetch while the dialog stays up. Any other code clears the
                // flag, closes the dialog and shows a toast.
                if (code == 1022) {
                    Constant.isInitShanYan = true;
                    LogUtil.debug("闪验初始化成功");
                    ShanYanPrefetchNumber(context);
                } else {
                    progressDialog.dismiss();
                    LogUtil.debug("闪验初始化失败");
                    Constant.isInitShanYan = false;
                    Toast.makeText(DouYou.getInstance().context, "闪验初始化失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //预取号一键登录
    private void ShanYanPrefetchNumber(Context context) {
        //调用预取号接口
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
                    @Override
                    public void getPhoneInfoStatus(int code, String result) {
                        LogUtil.debug("预取号： code==" + code + "   result==" + result);
                        // A prefetch code other than 1022 shows a toast, opens account login and
                        // closes the dialog. Success opens the authorization page using DouYou's
                        // stored context rather than the one passed in.
                        if (code != 1022) {
                            Toast.makeText(context, "数据网络未开启,请打开手机移动数据后重启下游戏或进行账号登录", Toast.LENGTH_SHORT).show();
                            DouYou.getInstance().showAccountLogin(context);
                            progressDialog.dismiss();
                        } else {
                            ShanYanLogin(DouYou.getInstance().context);
                        }
                    }
                }
        );
    }

    public void ShanYanLogin(Context context) {

        // If the SDK is not initialized yet, the else branch reruns ShanYanInit, and after a
        // successful prefetch that comes back here. Otherwise the same config object is passed for
        // both theme arguments before the page is opened.
        if (Constant.isInitShanYan) {
            //用自定义的方式设置授权页ui
            OneKeyLoginManager.getInstance().setAuthThemeConfig(ShanYanConfigUtils.getAConfig(context), ShanYanConfigUtils.getAConfig(context));

            //拉起授权页
            OneKeyLoginManager.getInstance().openLoginAuth(true, new OpenLoginAuthListener() {
                @Override
                public void getOpenLoginAuthStatus(int code, String result) {
                    LogUtil.debug("日志:code=" + code + "result=" + result);
                    // Closes the loading dialog when the authorization page reports its open
                    // result, whatever the code, because from here the page itself is on screen.
                    progressDialog.dismiss();
                }
            }, new OneKeyLoginListener() {
                @Override
                public void getOneKeyLoginStatus(int code, String result) {
                    // Gathers the device IP and the app id and key from douyou.properties, which
                    // the server request below needs together with the token.
                    DouYouNetWorkUtils.getIPAddress(context);
                    String phoneIp = DouYouNetWorkUtils.getPhoneIp();
                    final String shanYanAppId = GameCofigUtil.getShanYanAppId(context);
                    final String shanYanAppKey = GameCofigUtil.getShanYanAppKey(context);

                    LogUtil.debug("phoneIp : " + phoneIp + "shanYanAppId : " + shanYanAppId);

                    LogUtil.debug("日志:code=" + code + "result=" + result);
                    // Only code 1000 goes on to the server login, and its result string is JSON
                    // that carries the token. Any other code, including the user leaving the page,
                    // reopens account login.
                    if (code == 1000) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            final String token = obj.getString("token");
                            // Posts the token with the IP, app id, app key and ad id. The server's
                            // reply comes back in getData on success or in Fail.
                            IApi.getInstance().shanYanLogin(context,
                                    token,
                                    phoneIp,
                                    shanYanAppId,
                                    shanYanAppKey,
                                    DouYou.getInstance().getAdId(), new DouYouPostAsyncTask.HttpGetDataListener() {
                                        @Override
                                        public void getData(String returnData) {
                                            try {
                                                // optString and optInt return "" or 0 for missing
                                                // fields, so only a reply that is not valid JSON
                                                // reaches the catch below.
                                                JSONObject objdata = new JSONObject(returnData);
                                                final String account = objdata.optString("account");
                                                final String password = objdata.optString("password");

                                                // The account is saved under two keys.
                                                // shanyan_login_account sits beside the password and
                                                // a marker of 1 under shanyan_login_tiem.
                                                SpUtil.getInstance().putString("phone_login_number", account);

                                                int uid = objdata.optInt("uid");
                                                int real = objdata.optInt("real");
                                                int is_bind_phone = objdata.optInt("is_bind_phone");
                                                String token = objdata.optString("token");

                                                SpUtil.getInstance().putInt("shanyan_login_tiem", 1);
                                                SpUtil.getInstance().putString("shanyan_login_account", account);
                                                SpUtil.getInstance().putString("shanyan_login_password", password);

                                                LoginSuccessBean loginSuccessBean = new LoginSuccessBean();
                                                loginSuccessBean.setUid(uid);
                                                loginSuccessBean.setReal(real);
                                                loginSuccessBean.setIs_bind_phone(is_bind_phone);
                                                loginSuccessBean.setToken(token);
                                                loginSuccessBean.setAccount(account);
                                                loginSuccessBean.setPassword(password);

                                                loginSuccessBean.setShow_official_link(objdata.optInt("show_official_link", 0));
                                                loginSuccessBean.setBind_phone(objdata.optInt("bind_phone", 0));
                                                loginSuccessBean.setOfficial_link(objdata.optString("official_link", ""));

                                                // Becomes the shared current login, and the
                                                // real-name check below reads it back from DouYou.
                                                DouYou.getInstance().loginSuccessBean = loginSuccessBean;

                                                // Clears any stored entry for this account, then
                                                // setUser stores the fresh account and password.
                                                DouYou.getInstance().removeUserByAccount(account);

                                                UserInfoBean userInfoBean = new UserInfoBean();
                                                userInfoBean.setAccount(account);
                                                userInfoBean.setPassword(password);
                                                DouYou.getInstance().setUser(userInfoBean);

                                                int is_register = objdata.optInt("is_register", 0);
                                                // An is_register of 1 marks a newly created account,
                                                // so the register step runs before the real-name
                                                // check and entry.
                                                if (is_register == 1) {
                                                    DouYouManage.getInstance().register();
                                                }

                                                // The user is sent to real-name auth only when the
                                                // account is unverified and auth is required. For
                                                // example, real 0 with authStatus 1 shows auth,
                                                // while real 1 or authStatus 0 goes to enterBefore.
                                                if (DouYou.getInstance().loginSuccessBean.getReal() == 0 && DouYou.getInstance().authStatus > 0) { //强制实名
                                                    DouYou.getInstance().showRealNameAuth(context);
                                                } else {
                                                    DouYouManage.getInstance().enterBefore();
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void Fail(String error) {
                                            // A server failure returns to account login. The
                                            // server's error text is shown as a long toast,
                                            // created with null text and then filled in by
                                            // setText.
                                            DouYou.getInstance().showAccountLogin(context);

                                            Toast toast = Toast.makeText(context, null, Toast.LENGTH_LONG);
                                            toast.setText(error);
                                            toast.show();
                                        }
                                    });
                        } catch (JSONException e) {
                            // Raised when the SDK result has no token; this path only closes the
                            // dialog.
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    } else {
                        DouYou.getInstance().showAccountLogin(context);
                    }
                }

            });
        } else {
            // Not initialized: reads the app id from douyou.properties and starts the whole init,
            // prefetch and login chain again.
            ShanYanInit(GameCofigUtil.getShanYanAppId(context), context);
        }
    }
}

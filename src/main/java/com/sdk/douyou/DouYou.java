/*
 * Runs a game SDK from one singleton: the game calls it for login, payment, role reporting,
 * rewarded ads and float-ball dialogs, and it relays the game's Activity and Application lifecycle
 * calls. The host must call onAppAttachBaseContext before init, because init reads the SDK params
 * and meta-data loaded there. init picks a channel id, opens a SharedPreferences store for that
 * channel, restores saved accounts and pending orders, collects device ids, and then calls
 * SDKActive. The activation reply sets isInit, the login mode, and the third flag. When third is
 * set, user and pay calls go to the DouyouUser and DouyouPay plugins; otherwise the code checks
 * Constant.isLogin and calls IApi or opens the SDK's own activities, and results reach the game
 * through the registered DouYouSDKListener instances.
 */
package com.sdk.douyou;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebSettings;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.hume.readapk.HumeSDK;
import com.kwai.monitor.payload.TurboHelper;
import com.meituan.android.walle.WalleChannelReader;
import com.sdk.douyou.activity.DouYouExitActivity;
import com.sdk.douyou.activity.DouYouNoticeActivity;
import com.sdk.douyou.activity.DouYouPointLoginActivity;
import com.sdk.douyou.activity.DouYouPointPhoneLoginActivity;
import com.sdk.douyou.activity.DouYouPointShanYanLoginActivity;
import com.sdk.douyou.activity.DouYouPointUserRegisterActivity;
import com.sdk.douyou.activity.DouYouSwitchRealNameActivity;
import com.sdk.douyou.activity.ThirstPayWebViewActivity;
import com.sdk.douyou.bean.LoginSuccessBean;
import com.sdk.douyou.bean.OrderInfoBean;
import com.sdk.douyou.bean.RoleInfoBean;
import com.sdk.douyou.bean.UserInfoBean;
import com.sdk.douyou.data.DouYouDataCollection;
import com.sdk.douyou.dialog.DouYouAgeDescriptionDialog;
import com.sdk.douyou.dialog.DouYouQuickLoginDialog;
import com.sdk.douyou.dialog.FloatBallBindPhoneDialog;
import com.sdk.douyou.dialog.FloatBallDialog;
import com.sdk.douyou.dialog.FloatBallFuncDialog;
import com.sdk.douyou.dialog.FloatBallPasswordDialog;
import com.sdk.douyou.dialog.FloatBallRealNameDialog;
import com.sdk.douyou.dialog.PaymentDialog;
import com.sdk.douyou.fun.DouYouGroMore;
import com.sdk.douyou.fun.DouyouPay;
import com.sdk.douyou.fun.DouyouPluginFactory;
import com.sdk.douyou.fun.DouyouUser;
import com.sdk.douyou.fun.TouTiaoSDK;
import com.sdk.douyou.listen.ActiveGameInterface;
import com.sdk.douyou.listen.AppIdsUpdater;
import com.sdk.douyou.listen.DouYouSDKListener;
import com.sdk.douyou.listen.DouyouActivityCallback;
import com.sdk.douyou.listen.DouyouApplicationListener;
import com.sdk.douyou.listen.EnterGameInterface;
import com.sdk.douyou.listen.ProgressDialogAfterDoListener;
import com.sdk.douyou.listen.SwitchAccountInterface;
import com.sdk.douyou.util.DeviceUtil;
import com.sdk.douyou.util.DouYouSDKParams;
import com.sdk.douyou.util.DouYouSDKTools;
import com.sdk.douyou.util.DouYouSimulatorCheck;
import com.sdk.douyou.util.GameCofigUtil;
import com.sdk.douyou.util.JavaBeamToJsonUtils;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.PermissionsChecker;
import com.sdk.douyou.util.ResourceUtil;
import com.sdk.douyou.util.SpUtil;
import com.sdk.douyou.util.ball.DYFloatViewManager;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;
import com.tencent.vasdolly.helper.ChannelReaderUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every Activity and dialog reaches this shared state through getInstance(). The account and order
 * lists are written back to preferences in full after each change, so memory and storage match
 * once a write succeeds.
 */
public class DouYou {

    /**
     * Host Activity passed to init. It is used to start activities, to show dialogs and toasts,
     * and as the target of permission requests. init assigns it only while isInit is false.
     */
    public Activity context;
    public SwitchAccountInterface gameHomeCallback;//back to game menu
    public EnterGameInterface gameCallback;//enter game
    public DouYouSDKParams developInfo;//config file params
    public Bundle metaData;
    public ActiveGameInterface activesuccessCallBack = null;//activation succeeded
    /**
     * Filled in by the login flow. showSwitchPayment, getNotice, reportRole, cashOut,
     * reportRoleLogin and h5ReportClick read its token or uid with no null check, so they must run
     * only after a login has set it.
     */
    public LoginSuccessBean loginSuccessBean;

    //progress dialog countdown
    CountDownTimer countDownTimer;

    /**
     * Requested together by doCheckPermission under PERMISSION_REQUEST_CODE. The result is handled
     * in onRequestPermissionResult.
     */
    final String[] PERMISSIONS = new String[]{//permissions requested at startup
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };
    /**
     * The two request codes let onRequestPermissionResult tell the startup permission request from
     * the one-tap login phone-state request.
     */
    private static final int PERMISSION_REQUEST_CODE = 555444;
    private static final int SHANYAN_READ_PHONE_STATE = 1000111;//one-tap login phone permission request
    /**
     * Index 0 is the most recently added account, and showAccountLogin offers it for quick login.
     * The list is saved under "dy_user_info" as a JSON array of account/password objects.
     */
    private ArrayList<UserInfoBean> users = new ArrayList<>();//saved accounts
    /**
     * Saved under "dy_order_info". Orders are matched by getXxx(), which holds the server order id
     * set in showSwitchPayment.
     */
    private ArrayList<OrderInfoBean> orders = new ArrayList<>();//orders pending verification

    /**
     * volatile so that a thread reading the reference after creation sees the fully built
     * instance.
     */
    private static volatile DouYou dy;
    /**
     * Taken from real_name_status in the activation reply. It stays 0 until that reply arrives, or
     * when the field is missing.
     */
    public int authStatus = 0;//real-name auth type
    /**
     * Chosen in init in this order: the packaged channel readers, then the AdID argument, then the
     * DY_CHANNEL config value, which overrides both.
     */
    private String adId;//channel name
    private boolean isRequireCheck = false;
    /**
     * When set and the SDK is not yet initialised, the next onResume clears it and runs init
     * again.
     */
    public boolean toSetpremission = false;
    /**
     * A value of 1, taken from the activation reply, sends showLogin down the one-tap login path.
     * Any other value opens account login.
     */
    public int phone_number_login_status = 0;

    /**
     * Becomes true only in the success path of the activation reply. Until then showLogin does
     * nothing but log, and init can be run again.
     */
    private Boolean isInit = false;
    /**
     * Stops a second activation request while one is pending or has succeeded. Fail resets it so a
     * later init can retry.
     */
    private Boolean isSDKActive = false;
    /**
     * isonResume records that onResume has run. isDouyouActivityCallback records that at least one
     * activity callback received onResume. Together they let the activation reply replay onResume
     * once.
     */
    private Boolean isonResume = false;
    private Boolean isDouyouActivityCallback = false;
    /**
     * Set when the activation reply carries a non-empty third_platform_sdk_config. Once set,
     * login, pay, logout, exit, float ball and role reports go to the plugin classes.
     */
    private Boolean third = false;

    /**
     * Copied from the activation reply. It stays empty until that reply arrives.
     */
    public String sdk_key = "";

    //float ball dialogs
    private FloatBallDialog floatBallDialog = null;
    /**
     * Each show method builds a new dialog and overwrites its field, so a field refers only to the
     * latest instance.
     */
    private FloatBallFuncDialog floatBallFuncDialog = null;
    private FloatBallPasswordDialog floatBallPassword = null;
    private FloatBallBindPhoneDialog floatBallBindPhoneDialog = null;
    private FloatBallRealNameDialog floatBallRealNameDialog = null;

    //singleton
    private DouYou() {
    }

    /**
     * Takes the class lock on every call, creates the instance on first use, and returns the same
     * object afterwards.
     */
    public static DouYou getInstance() {
        synchronized (DouYou.class) {
            if (dy == null) {
                dy = new DouYou();
            }
        }
        return dy;
    }

    /**
     * Ignores null and any listener already registered, so each listener is called once per
     * onResult or onPayResult.
     */
    public void setSDKListener(DouYouSDKListener listener) {
        if (!douYouSDKListeners.contains(listener)) {
            if (listener != null) {
                douYouSDKListeners.add(listener);
            }
        }

    }


    /**
     * Handed to MiitHelper by reflection in init and in the phone-state permission result. On
     * success it stores the id in Constant.oaid. On failure it only logs, and Constant.oaid keeps
     * its earlier value.
     */
    private AppIdsUpdater appIdsUpdater = new AppIdsUpdater() {
        @Override
        public void OnIdsAvalid(String oaid) {
            Constant.oaid = oaid;
            Log.d("DouYou", "oaid:" + Constant.oaid);
        }

        @Override
        public void onFailed(String error) {
            Log.d("DouYou", "oaid\u83b7\u53d6\u5931\u8d25 " + Constant.oaid);
        }
    };

    //dispatches results to all listeners
    public void onResult(int code, String msg) {
        // Calls the listeners in the order they were registered. With none registered, the result
        // is only logged.
        LogUtil.debug("code: " + code + "msg: " + msg);
        for (DouYouSDKListener douYouSDKListener : douYouSDKListeners) {
            douYouSDKListener.onResult(code, msg);
        }
    }

    //dispatches pay results to all listeners
    public void onPayResult(int code, OrderInfoBean msg) {
        // msg.toString() runs for the log line before any listener is called, so a null order
        // throws here and no listener hears about it.
        LogUtil.debug("code: " + code + "OrderInfoBean: " + msg.toString());
        for (DouYouSDKListener douYouSDKListener : douYouSDKListeners) {
            douYouSDKListener.onPayResult(code, msg);
        }
    }

    public void setActivesuccessCallBack(ActiveGameInterface activesuccessCallBack) {
        this.activesuccessCallBack = activesuccessCallBack;
    }

    //stores a user account at the front of the list
    public void setUser(UserInfoBean model) {
        // Inserts at the front without checking for an existing entry with the same account, so
        // calling it twice with one account leaves two entries.
        this.users.add(0, model);
        // The serialised array is built from this snapshot copy of the list.
        ArrayList<UserInfoBean> sub = new ArrayList<>();
        sub.addAll(this.users);
        try {
            JSONArray jsonArray = new JSONArray();
            for (UserInfoBean userInfoBean : sub) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.putOpt("account", userInfoBean.getAccount());
                jsonObject.putOpt("password", userInfoBean.getPassword());
                jsonArray.put(jsonObject);
            }
            String s = jsonArray.toString();
            // Overwrites the whole stored array. A JSONException leaves the earlier stored value
            // while the in-memory list already holds the new account.
            SpUtil.getInstance().putString("dy_user_info", s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //merges accounts from the server
    public void setAllUserToService(ArrayList<UserInfoBean> sub) {
        // Merges server accounts. When nothing is stored, all of them are taken as they come.
        // Otherwise only accounts not already present are appended at the end, so index 0 stays
        // the most recent. Example: stored [a, b] and server [b, c] give [a, b, c].
        if (users.size() == 0) {
            this.users.addAll(sub);
        } else {
            //skip accounts that are already stored
            ArrayList<UserInfoBean> newUser = new ArrayList<>();
            for (UserInfoBean userInfoBean : sub) {
                boolean isCun = false;
                for (UserInfoBean u : this.users) {
                    // Compares by account string only, so a server entry whose account is already
                    // stored is dropped even if its password differs.
                    if (userInfoBean.getAccount().equals(u.getAccount())) {
                        isCun = true;
                    }
                }
                if (!isCun) {
                    newUser.add(userInfoBean);
                }

            }
            this.users.addAll(newUser);
        }

        // The list is saved again even when the merge added nothing.
        try {
            JSONArray jsonArray = new JSONArray();
            for (UserInfoBean userInfoBean : this.users) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.putOpt("account", userInfoBean.getAccount());
                jsonObject.putOpt("password", userInfoBean.getPassword());
                jsonArray.put(jsonObject);
            }
            String s = jsonArray.toString();
            SpUtil.getInstance().putString("dy_user_info", s);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Keeps every entry whose account differs, so all duplicates of the account are removed. An
     * unknown account leaves the list unchanged, but it is still saved.
     */
    public void removeUserByAccount(String account) {
        ArrayList<UserInfoBean> subList = new ArrayList<>();
        for (UserInfoBean row : this.users) {
            if (!row.getAccount().equals(account)) {
                subList.add(row);
            }
        }
        // Replaces the list object, so a list taken earlier from getUser no longer follows later
        // changes.
        this.users = subList;

        try {

            JSONArray jsonArray = new JSONArray();
            for (UserInfoBean userInfoBean : this.users) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.putOpt("account", userInfoBean.getAccount());
                jsonObject.putOpt("password", userInfoBean.getPassword());
                jsonArray.put(jsonObject);
            }
            String s = jsonArray.toString();
            SpUtil.getInstance().putString("dy_user_info", s);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the live list, not a copy. Callers that change it also change what the next save
     * writes.
     */
    public ArrayList<UserInfoBean> getUser() {

        return this.users;
    }

    //stores an unfinished order, replacing one with the same id
    public void setOrders(OrderInfoBean model) {

        // Removes any stored order with the same id before appending, so each id appears at most
        // once and a re-saved order moves to the end. Example: [A, B] plus a new B gives [A, B'].
        Iterator<OrderInfoBean> iterator = this.orders.iterator();
        while (iterator.hasNext()) {
            OrderInfoBean next = iterator.next();
            if (next.getXxx().equals(model.getXxx())) {
                iterator.remove();
            }
        }

        this.orders.add(model);
        try {
            JSONArray jsonArray = new JSONArray();
            for (OrderInfoBean bean : this.orders) {
                JSONObject jsonObject = JavaBeamToJsonUtils.OrderToJson(bean);
                jsonArray.put(jsonObject);
            }
            String s = jsonArray.toString();
            SpUtil.getInstance().putString("dy_order_info", s);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Keeps every order whose id differs from the one given. An unknown id leaves the list as it
     * was, but the list is still saved.
     */
    public void removeOrderById(String id) {

        ArrayList<OrderInfoBean> idList = new ArrayList<>();
        for (OrderInfoBean row : this.orders) {
            if (!row.getXxx().equals(id)) {
                idList.add(row);
            }

        }
        this.orders = idList;

        try {

            JSONArray jsonArray = new JSONArray();
            for (OrderInfoBean row : this.orders) {
                JSONObject jsonObject = JavaBeamToJsonUtils.OrderToJson(row);
                jsonArray.put(jsonObject);
            }
            String s = jsonArray.toString();
            SpUtil.getInstance().putString("dy_order_info", s);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the live list. A later setOrders keeps this reference, but a later removeOrderById
     * replaces it.
     */
    public ArrayList<OrderInfoBean> getOrders() {
        return this.orders;
    }

    //verifies a paid order
    public void CheckOrder(OrderInfoBean model) {

        // Uses the same class monitor as getInstance, so concurrent order checks run one at a
        // time, and other threads calling getInstance wait until checkOrder returns.
        synchronized (DouYou.class) {
            LogUtil.debug("\u9501\u5f00\u59cb");
            DouYouManage.getInstance().checkOrder(model);
            LogUtil.debug("\u9501\u7ed3\u675f");
        }

    }

    public String getAdId() {
        return this.adId;
    }


    //custom loading dialog, runs the listener after longTime ms
    public void showProgressDialog(int longTime, final ProgressDialogAfterDoListener progressDialogAfterDoListener) {
        // Style, layout, colour and view ids are looked up by name through ResourceUtil, so these
        // resource names must exist in the host package.
        final Dialog progressDialog = new Dialog(context, ResourceUtil.getStyleId(context, "douyou_progress_dialog"));
        progressDialog.setContentView(ResourceUtil.getLayoutId(context, "douyou_load_dialog"));
        progressDialog.getWindow().setBackgroundDrawableResource(ResourceUtil.getColorId(context, "transparent"));
        final TextView tvLoading = progressDialog.findViewById(ResourceUtil.getId(context, "dy_dialog_tv_loadingmsg"));
        tvLoading.setText("\u52a0\u8f7d\u4e2d");
        // The dialog cannot be dismissed by back or outside touch; only the timer closes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // longTime is the total wait in milliseconds with 1000 ms ticks; onTick does nothing.
        // Example: 3000 dismisses the dialog and runs AfterDo about three seconds later.
        countDownTimer = new CountDownTimer(longTime, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                progressDialog.dismiss();
                progressDialogAfterDoListener.AfterDo();
                // cancel() inside onFinish stops the timer; the listener has already run on the
                // line above.
                cancel();
            }
        };
        countDownTimer.start();
    }

    public void exit() {

        // The plugin handles exit when third is set. Otherwise DouYouExitActivity is started on
        // the stored host Activity.
        if (third) {
            DouyouUser.getInstance().exit();
        } else {
            getInstance().context.startActivity(new Intent(getInstance().context, DouYouExitActivity.class));
        }

    }

    //user questionnaire, only available through the third-party plugin
    public void showQuestionnaire(String cpQuestionnaireId, RoleInfoBean extraData) {
        if (third) {
            DouyouUser.getInstance().showQuestionnaire(cpQuestionnaireId, extraData);
        } else {
            LogUtil.debug("\u8d70\u81ea\u5df1\u7684\u8c03\u67e5\u95ee\u5377\uff0c\u6ca1\u6709\u8be5\u529f\u80fd");
        }
    }

    /*logout*/
    public void showLogout(Activity activity) {
        // When third is set, the plugin's logout runs. Otherwise homeBefore runs only when
        // Constant.isLogin is true.
        if (third) {
            DouyouUser.getInstance().logout();
        } else {
            if (Constant.isLogin) {
                DouYouManage.getInstance().homeBefore();
            } else {
                LogUtil.debug("\u672a\u767b\u5f55");
            }
        }
    }

    public void showLogin(final Context context) {
        LogUtil.debug("\u62c9\u8d77\u767b\u5f55isInit \uff1a" + isInit);
        // The delay comes from DY_LOGIN_DELAYED meta-data and must parse as a long; otherwise
        // Long.parseLong throws before anything is posted. A Handler made with no arguments needs
        // a Looper on the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (third) {
                    LogUtil.debug("\u8d70\u7b2c\u4e09\u65b9\u767b\u5f55");
                    DouyouUser.getInstance().login();
                } else {
                    LogUtil.debug("\u62c9\u8d77\u767b\u5f55showLogin");

                    // Login state is cleared before any login UI is shown, so the flags that check
                    // isLogin treat the user as logged out from here.
                    Constant.isLogin = false;
                    // Before activation succeeds, the request is only logged and no UI appears;
                    // the game has to call showLogin again.
                    if (isInit) {
                        LogUtil.debug("phone_number_login_status : " + phone_number_login_status);
                        if (phone_number_login_status == 1) {
                            // When the media SDK setting is not "0" and the permission request has
                            // already been made once, it goes straight to account login rather
                            // than asking for phone state again.
                            if (!"0".equals(DouYouSDKTools.getMetaData(context, "DY_TOUTIAO_OPEN"))
                                    && SpUtil.getInstance().getBoolean("no_open_power", false)) {
                                showAccountLogin(DouYou.getInstance().context);
                            } else {
                                LogUtil.debug("\u95ea\u9a8c\u6743\u9650\u7533\u8bf7");
                                if (ContextCompat.checkSelfPermission(DouYou.getInstance().context,
                                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                    // The answer comes back in onRequestPermissionResult under
                                    // SHANYAN_READ_PHONE_STATE, which starts the one-tap login
                                    // activity if permission is granted.
                                    ActivityCompat.requestPermissions(DouYou.getInstance().context, new String[]{Manifest.permission.READ_PHONE_STATE}, SHANYAN_READ_PHONE_STATE);
                                } else {
                                    LogUtil.debug("\u95ea\u9a8c\u6743\u9650\u5df2\u6709");
                                    DouYou.getInstance().context.startActivity(new Intent(DouYou.getInstance().context, DouYouPointShanYanLoginActivity.class));
                                }
                            }
                        } else {

                            showAccountLogin(DouYou.getInstance().context);
                        }
                    } else {
                        LogUtil.debug("SDK \u672a\u521d\u59cb\u5316");
                    }
                }
            }
        }, Long.parseLong(DouYouSDKTools.getMetaData(context, "DY_LOGIN_DELAYED")));


    }

    /**
     * Shows quick login for the last saved account, otherwise register or login.
     */
    public void showAccountLogin(Context context) {

        // The newest saved account is offered for quick login only when both its account and
        // password are non-empty and Constant.fromQieUser is false. Accounts merged from the
        // server carry an empty password, so they go to the login page instead.
        if (getInstance().getUser().size() > 0) {
            UserInfoBean userInfoBean = getInstance().getUser().get(0);
            if (!userInfoBean.getAccount().isEmpty() && !userInfoBean.getPassword().isEmpty() && !Constant.fromQieUser) {
                DouYouQuickLoginDialog dialog = new DouYouQuickLoginDialog();
                dialog.show(getInstance().context.getFragmentManager(), "DouYouQuickLoginDialog");
            } else {
                // This branch is reached only with a non-empty list, so the users.size() == 0
                // check fails and the login page opens.
                if (SpUtil.getInstance().getInt("user_login_time", 0) == 0 && users.size() == 0) {//register
                    getInstance().context.startActivity(new Intent(getInstance().context, DouYouPointUserRegisterActivity.class));
                } else {//login
                    getInstance().context.startActivity(new Intent(getInstance().context, DouYouPointLoginActivity.class));
                }
            }
        } else {
            // With no saved accounts, the register page opens when user_login_time is 0; otherwise
            // the login page opens.
            if (SpUtil.getInstance().getInt("user_login_time", 0) == 0 && users.size() == 0) {//register
                getInstance().context.startActivity(new Intent(getInstance().context, DouYouPointUserRegisterActivity.class));
            } else {//login
                getInstance().context.startActivity(new Intent(getInstance().context, DouYouPointLoginActivity.class));
            }
        }

    }

    /**
     * Phone number quick login
     *
     * @param context
     */
    public void showPhoneRegister(Context context) {
        // The context argument is not used; the stored host Activity starts the phone login
        // activity.
        getInstance().context.startActivity(new Intent(getInstance().context, DouYouPointPhoneLoginActivity.class));
    }

    public void showFloatBall(Context context) {
        // When third is set, the plugin's account center opens. On the native path nothing happens
        // unless Constant.isLogin is true.
        if (third) {
            DouyouUser.getInstance().showAccountCenter();
        } else {
            if (Constant.isLogin) {
                // Float view work runs on the host's UI thread. User info is requested before the
                // ball is shown.
                getInstance().context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DouYouManage.getInstance().ballGetUserInfo();
                        DYFloatViewManager.getInstance(getInstance().context).showFloatView();
                    }
                });
            }
        }

    }


    public void hideFloatBall() {
        // Removes the float view on the UI thread without checking login or third, so it also runs
        // when the ball was never shown.
        getInstance().context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DYFloatViewManager.getInstance(getInstance().context).removeFloatView();
            }
        });

    }


    public void showFloatFunc(Context context) {

        // Built with the CustomDialog style from the host Activity. The four float-ball dialogs
        // below follow the same pattern.
        floatBallFuncDialog = new FloatBallFuncDialog(context, ResourceUtil.getStyleId(getInstance().context, "CustomDialog"));
        floatBallFuncDialog.show();

    }

    public void showFloatFuncModifyPassword(Context context) {

        floatBallPassword = new FloatBallPasswordDialog(context, ResourceUtil.getStyleId(getInstance().context, "CustomDialog"));
        floatBallPassword.show();


    }

    public void showFloatFuncBindPhone(Context context) {

        floatBallBindPhoneDialog = new FloatBallBindPhoneDialog(context, ResourceUtil.getStyleId(getInstance().context, "CustomDialog"));
        floatBallBindPhoneDialog.show();


    }

    public void showFloatFuncRealName(Context context) {
        floatBallRealNameDialog = new FloatBallRealNameDialog(context, ResourceUtil.getStyleId(getInstance().context, "CustomDialog"));
        floatBallRealNameDialog.show();
    }


    public void showSwitchPayment(final Context context, final OrderInfoBean data) {

        // When third is set, the plugin takes the order directly, without a login check or the
        // order request.
        if (third) {
            DouyouPay.getInstance().pay(data);
        } else {
            // On the native path an unlogged user gets only a log line; no listener is told.
            if (Constant.isLogin) {

                Log.d("DouYouSDK", "****PayParams Print Begin****");
                Log.d("DouYouSDK", "orderID=" + data.getOrderID());
                Log.d("DouYouSDK", "cpOrderMoney=" + data.getCpOrderMoney());
                Log.d("DouYouSDK", "roleId=" + data.getRoleId());
                Log.d("DouYouSDK", "roleLevel=" + data.getRoleLevel());
                Log.d("DouYouSDK", "roleServiceId=" + data.getRoleServiceId());
                Log.d("DouYouSDK", "roleName=" + data.getRoleName());
                Log.d("DouYouSDK", "productName=" + data.getProductName());
                Log.d("DouYouSDK", "other=" + data.getOther());
                Log.d("DouYouSDK", "****PayParams Print End****");


                // Asks the server for an order with the channel, the order fields and the login
                // token. What happens next depends on the reply.
                IApi.getInstance().orderIndex(getInstance().context, getInstance().getAdId(), data.getCpOrderMoney(), data.getRoleId(), data.getRoleLevel(), data.getRoleServiceId(), data.getRoleName(), data.getProductName(), data.getOther(), getInstance().loginSuccessBean.getToken(), new DouYouPostAsyncTask.HttpGetDataListener() {
                    @Override
                    public void getData(String returnData) {
                        try {
                            JSONObject objdata = new JSONObject(returnData);

                            String order_id = objdata.optString("order_id", "");
                            String pay_channel_url = objdata.optString("pay_channel_url", "");
                            // An empty pay_channel_url opens the in-SDK PaymentDialog carrying
                            // true_money and discount_money. Otherwise the URL is loaded in
                            // ThirstPayWebViewActivity. In both cases the server order_id is
                            // stored through setXxx, which is the key setOrders and
                            // removeOrderById match on.
                            if ("".equals(pay_channel_url)) {
                                data.setXxx(order_id);
                                data.setTrue_money(objdata.optString("true_money", ""));
                                data.setDiscount_money(objdata.optString("discount_money", ""));
                                PaymentDialog dialog = new PaymentDialog();
                                dialog.setOrderInfo(data);
                                dialog.show(getInstance().context.getFragmentManager(), "PaymentDialog");

                            } else {
                                data.setXxx(order_id);
                                Intent intent = new Intent(getInstance().context, ThirstPayWebViewActivity.class);
                                intent.putExtra("pay_channel_url", pay_channel_url);
                                // The order travels as an Intent extra, so OrderInfoBean must be
                                // Serializable or Parcelable for this putExtra call to compile.
                                intent.putExtra("orderInfoBean", data);
                                getInstance().context.startActivity(intent);
                            }

                        } catch (JSONException e) {
                            // A reply that is not JSON is only logged, so no dialog or page opens
                            // and the game is not told.
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void Fail(String error) {
                        // Uses the context stored on the singleton, not the method's context
                        // argument.
                        Toast.makeText(dy.context, "\u83b7\u53d6\u8ba2\u5355\u5f02\u5e38" + error, Toast.LENGTH_LONG).show();
                        LogUtil.debug("\u83b7\u53d6\u8ba2\u5355\u5f02\u5e38" + error);

                    }
                });

            } else {
                LogUtil.debug("\u672a\u767b\u5f55");
            }
        }


    }

    public void showRealNameAuth(Context context) {
        // Opens the real-name activity on the host Activity with no login or third check.
        getInstance().context.startActivity(new Intent(getInstance().context, DouYouSwitchRealNameActivity.class));
    }

    public DouYouSDKParams getSDKParams() {
        // Null until onAppAttachBaseContext has run; init reads DY_CHANNEL from it.
        return developInfo;
    }

    //callbacks
    private List<DouyouActivityCallback> activityCallbacks = new ArrayList<>();
    /**
     * Rebuilt on each onAppAttachBaseContext. It holds at most the one listener named by
     * DY_Game_Application.
     */
    private List<DouyouApplicationListener> applicationListeners = new ArrayList<>(2);
    private List<DouYouSDKListener> douYouSDKListeners = new ArrayList<>();

    /**
     * Ignores null and duplicates. Callbacks get lifecycle events in the order they were added.
     */
    public void setActivityCallback(DouyouActivityCallback activityCallback) {
        if (!activityCallbacks.contains(activityCallback)) {
            if (activityCallback != null)
                activityCallbacks.add(activityCallback);
        }
    }

    public void removeActivityCallback(DouyouActivityCallback activityCallback) {
        if (activityCallbacks.contains(activityCallback)) {
            if (activityCallback != null)
                activityCallbacks.remove(activityCallback);
        }
    }

    /**
     * Opens a rewarded ad
     *
     * @param cpAdOrderId ad order id
     */
    public void openGroMoreAD(String cpAdOrderId, String uid, String roleId) {
        // On a detected emulator a notice dialog is shown and no ad loads, whatever the login
        // state.
        if (Constant.isSimulator) {
            DouYouManage.getInstance().showNormalDialog(context, "\u6fc0\u52b1\u5e7f\u544a\u6682\u4e0d\u652f\u6301\u6a21\u62df\u5668");
        } else {
            // Constant.openAD is set only by a gameAdvert reply with is_advert 1, so ads stay off
            // until the ad config has arrived after activation.
            if (Constant.isLogin && Constant.openAD) {
                DouYouGroMore.getInstance().showGroMoreAD(cpAdOrderId, uid, roleId);
            } else {
                if (Constant.openAD) {
                    Toast.makeText(context, "\u5148\u767b\u5f55", Toast.LENGTH_SHORT).show();
                } else {
                    LogUtil.debug("\u672a\u5f00\u542f\u6fc0\u52b1\u5e7f\u544a");
                }

            }

        }


    }


    /**
     * Does anything only while isInit is false. Because isInit is set only by a successful
     * activation reply, repeat calls before then run every step again, and SDKActive's own flag
     * keeps them from sending a second request.
     */
    public void init(final Activity activity, String AdID, boolean debug, EnterGameInterface call, SwitchAccountInterface gameBack) {

        if (!isInit) {
            getInstance().context = activity;
            gameCallback = call;
            gameHomeCallback = gameBack;

            // The debug argument sets logging first; a debug value from GameCofigUtil can then
            // switch it on even when debug is false.
            if (debug) {
                LogUtil.setDebug(true);
            } else {
                LogUtil.setDebug(false);
            }


            if (GameCofigUtil.getIsDebug(context) != null) {
                LogUtil.setDebug(true);
            }

            // User-Agent
            String ua = WebSettings.getDefaultUserAgent(activity);
            Constant.UA = ua;
            LogUtil.debug("ua \uff1a " + Constant.UA);

            adId = getAd(activity);

            // The game's AdID is used only when no packaged channel reader gave a value.
            if (adId == null || "".equals(adId)) {
                adId = AdID;
                LogUtil.debug("init adId cp\u4f20\u5165 \uff1a " + adId);
            }

            //fixed third-party channel from config overrides the channel
            String dy_channel = getInstance().getSDKParams().getString("DY_CHANNEL");

            if (!"".equals(dy_channel) && dy_channel != null) {
                adId = dy_channel;
                LogUtil.debug("\u8d70\u7b2c\u4e09\u65b9\u6e20\u9053\u7528\u5c01\u6b7b\u7684 \uff1a " + adId);
            }

            SpUtil sp = SpUtil.getInstance();
            // The preferences file is named after the channel, so each channel keeps its own
            // accounts and orders. This must happen before the two reads below and before any
            // setUser or setOrders call.
            sp.init(context, "douyou_" + adId);  //separate preferences per channel
            String userStr = sp.getString("dy_user_info", null);
            // Memory is replaced only when a stored value exists; if nothing is stored, the
            // current list is kept.
            if (userStr != null) {
                users.clear();
                try {
                    JSONArray jsonArray = new JSONArray(userStr);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        UserInfoBean userInfoBean = new UserInfoBean();
                        userInfoBean.setAccount(jsonObject.optString("account"));
                        userInfoBean.setPassword(jsonObject.optString("password"));
                        users.add(userInfoBean);
                    }
                } catch (JSONException e) {
                    // A malformed entry stops the loop, so the accounts parsed before it stay in
                    // the list.
                    e.printStackTrace();
                }
            }
            String orderStr = sp.getString("dy_order_info", null);
            if (orderStr != null) {
                orders.clear();
                try {
                    JSONArray jsonArray = new JSONArray(orderStr);
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            OrderInfoBean orderInfoBean = JavaBeamToJsonUtils.JsonToOrder(jsonObject);
                            orders.add(orderInfoBean);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            //isSimulator
            Constant.isSimulator = DouYouSimulatorCheck.getInstance().readSysProperty(getInstance().context);
            LogUtil.debug("isSimulator " + Constant.isSimulator);

            // imei
            Constant.imei = DeviceUtil.getIMEI(getInstance().context);
            LogUtil.debug("imei " + Constant.imei);

            //androidId
            Constant.androidId = DeviceUtil.getAndroidId(context);
            LogUtil.debug("androidId " + Constant.androidId);

            //oaid: MiitHelper is called through reflection
            try {
                LogUtil.debug("oaid \u53cd\u5c04 strar---- ");

                // MiitHelper is loaded by name, and any failure (missing class, constructor or
                // method, or an exception it throws) falls into the catch. SDKActive is called on
                // both paths, so activation runs whether or not the oaid lookup works.
                Class<?> clz = Class.forName("com.sdk.douyou.util.MiitHelper");
                Constructor<?> constructor = clz.getConstructor(AppIdsUpdater.class);
                Object o = constructor.newInstance(appIdsUpdater);
                Method method = clz.getMethod("getDeviceIds", Context.class);
                method.invoke(o, activity.getApplicationContext());

                LogUtil.debug("oaid \u53cd\u5c04 end---- " + Constant.oaid);
                SDKActive(getInstance().context);

            } catch (Exception e) {
                LogUtil.debug("oaid \u53cd\u5c04 \u5f02\u5e38---- " + Constant.oaid);
                SDKActive(getInstance().context);
                e.printStackTrace();
            }
        }

    }

    public void reportActive(final Activity activity, final String AdID) {
    }

    private String getAd(Activity activity) {

        // The reader depends on DY_TOUTIAO_OPEN: "1" uses HumeSDK, "2" uses TurboHelper, "3" uses
        // ChannelReaderUtil. Any other value leaves the result empty.
        String sdkVal = "";
        if ("1".equals(DouYouSDKTools.getMetaData(activity, "DY_TOUTIAO_OPEN"))) {
            sdkVal = HumeSDK.getChannel(activity);
        } else if ("2".equals(DouYouSDKTools.getMetaData(activity, "DY_TOUTIAO_OPEN"))) {
            sdkVal = TurboHelper.getChannel(activity);
        } else if ("3".equals(DouYouSDKTools.getMetaData(activity, "DY_TOUTIAO_OPEN"))) {
            sdkVal = ChannelReaderUtil.getChannel(activity);
        }
        LogUtil.debug("init adId sdk Hume \uff1a " + sdkVal);

        // Falls back to WalleChannelReader when the first reader gave null, an empty string, or
        // the fixed string compared here. If Walle also gives nothing, init uses the game's AdID.
        if (sdkVal == null || "".equals(sdkVal) || sdkVal.equals("bytedance_hume")) {
            sdkVal = WalleChannelReader.getChannel(activity);
            LogUtil.debug("init adId sdk Walle \uff1a " + sdkVal);
        }
        return sdkVal;
    }


    //activation request
    private void SDKActive(Activity activity) {
        LogUtil.debug("init SDKActive-------------- ");
        // The flag is set before the request so that overlapping calls send only one. The Fail
        // handler clears it so a later init can try again.
        if (!isSDKActive) {
            isSDKActive = true;
            IApi.getInstance().reportActive(adId, activity, new DouYouPostAsyncTask.HttpGetDataListener() {
                @Override
                public void getData(String returnData) {
                    try {
                        JSONObject objdata = new JSONObject(returnData);

                        final String sdk_version = objdata.optString("sdk_version", "");
                        LogUtil.debug("service \u7248\u672c\u53f7 \uff1a" + sdk_version);
                        // A non-empty sdk_version rebuilds Constant.GAME_URL with that version in
                        // its path. An empty one keeps the previous value.
                        if (!sdk_version.isEmpty()) {
                            Constant.GAME_URL = "https://h5api.sdk.example/v" + sdk_version + "/android/";
                        }
                        // Set only after the reply parsed as JSON. If parsing fails, isInit stays
                        // false while isSDKActive stays true, so no new activation request is
                        // sent.
                        isInit = true;
                        phone_number_login_status = objdata.optInt("phone_number_login_status", 0);
                        authStatus = objdata.optInt("real_name_status");
                        // optInt and optString defaults mean missing fields give 0 or an empty
                        // string, not an exception.
                        Constant.GO_LOGIN = objdata.optInt("go_login", 0);

                        Constant.GAME_INDEX = objdata.optString("game_index", "");
                        //third-party platform plugin
                        Constant.third_platform_sdk_config = objdata.optString("third_platform_sdk_config", "");
                        // A non-empty plugin config turns on the third flag before the plugins
                        // initialise. If plugin init throws, the error is logged and third stays
                        // true.
                        if (!Constant.third_platform_sdk_config.isEmpty()) {
                            third = true;

                            try {
                                DouyouUser.getInstance().init();
                                DouyouPay.getInstance().init();
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtil.debug("\u529f\u80fd\u63d2\u4ef6\u521d\u59cb\u5316\u5931\u8d25");
                            }


                        }

                        // The media SDK starts for every DY_TOUTIAO_OPEN value except "0".
                        if (!"0".equals(DouYouSDKTools.getMetaData(getInstance().context, "DY_TOUTIAO_OPEN"))) {
                            LogUtil.debug("\u5a92\u4f53SDK-\u521d\u59cb\u5316");
                            TouTiaoSDK.getInstance().init();
                        }

                        sdk_key = objdata.optString("sdk_key", "");

                        // Runs only if the game set the callback before this reply arrived. A
                        // callback set later is never invoked for this activation.
                        if (activesuccessCallBack != null) {
                            activesuccessCallBack.Activesuccess();
                            LogUtil.debug("DouYouSDK-\u521d\u59cb\u5316\u6210\u529f");
                        }


                        //replay onResume if it happened before activation
                        if (isonResume && !isDouyouActivityCallback) {
                            for (DouyouActivityCallback callback : getInstance().activityCallbacks) {
                                LogUtil.debug("\u8d70\u6fc0\u6d3b\u7684 onResume");
                                callback.onResume();
                                isDouyouActivityCallback = true;
                            }
                        }


                        // The float-ball config and the ad config are requested only after a
                        // successful activation.
                        DouYouManage.getInstance().ballGetConfig();
                        getInstance().gameAdvert();

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                }

                @Override
                public void Fail(String error) {
                    LogUtil.debug("\u6fc0\u6d3b\uff1a" + error);
                    isSDKActive = false;
                }
            });
        }
    }

    //fetches the account list from the server
    private void reportGetAccountList(Context context) {
        // The reply's accountList is an array of plain account strings. Each becomes an account
        // with an empty password, so merged accounts never qualify for quick login.
        IApi.getInstance().reportGetAccountList(context, new DouYouPostAsyncTask.HttpGetDataListener() {
            @Override
            public void getData(String returnData) {

                try {
                    JSONObject objdata = new JSONObject(returnData);
                    ArrayList<UserInfoBean> sub = new ArrayList<>();
                    JSONArray jsonArray = objdata.optJSONArray("accountList");
                    if (jsonArray != null) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            UserInfoBean userInfoBean = new UserInfoBean();
                            userInfoBean.setAccount(jsonArray.get(i).toString());
                            userInfoBean.setPassword("");
                            sub.add(userInfoBean);
                        }
                    }
                    // Runs even when accountList is missing, merging an empty list and saving the
                    // current accounts again.
                    setAllUserToService(sub);

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void Fail(String error) {
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    //fetches the ad configuration
    private void gameAdvert() {
        IApi.getInstance().gameAdvert(getInstance().context, getInstance().getAdId(), new DouYouPostAsyncTask.HttpGetDataListener() {
            @Override
            public void getData(String returnData) {
                try {
                    JSONObject objdata = new JSONObject(returnData);
                    int is_advert = objdata.optInt("is_advert", 0);
                    // Only is_advert 1 switches ads on and stores the app and ad unit ids. Any
                    // other value leaves Constant.openAD as it was.
                    if (is_advert == 1) {
                        Constant.openAD = true;
                        Constant.DY_GROMORE_APPID = objdata.optString("app_id", "");
                        Constant.DY_GROMORE_NAME = objdata.optString("app_name", "");
                        Constant.ADadUnitIdHORIZONTAL = objdata.optString("horizontal_screen_ad_unit_id", "");
                        Constant.ADadUnitIdVERTICAL = objdata.optString("vertical_screen_ad_unit_id", "");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void Fail(String error) {
                // Errors are shown as a toast on the stored host Activity.
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    //fetches notices and opens the notice page if one has type 1
    public void getNotice() {

        // Skipped while Constant.is_register is true. Otherwise it sends the login token and
        // channel along with the fixed arguments 1 and 10.
        if (!Constant.is_register) {
            IApi.getInstance().ballGetNotice(getInstance().context,
                    getInstance().loginSuccessBean.getToken(),
                    dy.getAdId(), 1, 10, new DouYouPostAsyncTask.HttpGetDataListener() {
                        @Override
                        public void getData(String returnData) {
                            try {
                                JSONArray jsonArray = new JSONArray(returnData);
                                boolean isNotice = false;
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // A notice without a type counts as type 1, so it also
                                        // opens the notice page.
                                        int type = jsonObject.optInt("type", 1);
                                        if (type == 1) {
                                            isNotice = true;
                                        }
                                    }

                                    // Any number of type-1 notices opens DouYouNoticeActivity just
                                    // once. An empty array or other types open nothing.
                                    if (isNotice) {
                                        getInstance().context.startActivity(new Intent(getInstance().context, DouYouNoticeActivity.class));
                                    }

                                }
                            } catch (Exception e) {
                                // Any parse or startActivity failure is only logged.
                                LogUtil.debug("\u7f51\u7edc\u5f02\u5e38");
                            }

                        }

                        @Override
                        public void Fail(String error) {
                        }
                    });
        }


    }


    //reports role info
    public void reportRole(final Context context, RoleInfoBean roleInfo) {
        // When third is set, the role goes to the plugin's submitExtraData. The native path runs
        // only when logged in.
        if (third) {

            DouyouUser.getInstance().submitExtraData(roleInfo);

        } else {
            if (Constant.isLogin) {
                // The role is stored and listeners get code 41 before the request is sent, so the
                // game is told even if the report later fails. Both response handlers are empty.
                DouYouDataCollection.getInstance().setRoleInfoBean(roleInfo);
                getInstance().onResult(41, "\u7814\u53d1 submitExtraData");

                IApi.getInstance().reportRole(context, roleInfo,
                        loginSuccessBean.getToken(), getAdId(),
                        new DouYouPostAsyncTask.HttpGetDataListener() {
                            @Override
                            public void getData(String returnData) {
                            }

                            @Override
                            public void Fail(String error) {
                            }
                        });
            } else {
                LogUtil.debug("\u672a\u767b\u5f55");
            }
        }

    }

    /**
     * Red packet cash out
     *
     * @param context
     */
    public void cashOut(final Context context, RoleInfoBean roleInfo) {

        if (third) {
            // When third is set, the role is sent through the same submitExtraData as reportRole;
            // the plugin has no separate cash-out call.
            DouyouUser.getInstance().submitExtraData(roleInfo);
        } else {
            if (Constant.isLogin) {
                DouYouDataCollection.getInstance().setRoleInfoBean(roleInfo);
                // Listeners get code 42 before the request is sent.
                getInstance().onResult(42, "\u7ea2\u5305\u63d0\u73b0");
                IApi.getInstance().cashOut(context, roleInfo,
                        loginSuccessBean.getToken(), getAdId(),
                        new DouYouPostAsyncTask.HttpGetDataListener() {
                            @Override
                            public void getData(String returnData) {
                                try {

                                    JSONObject objdata = new JSONObject(returnData);
                                    // A bindWX value of 2 shows the cash-out explanation dialog
                                    // from the douyou_hongbao_shuoming string. A missing field
                                    // defaults to 1, and 1 or any other value shows nothing.
                                    int type = objdata.optInt("bindWX", 1);

                                    if (type == 2) {

                                        new DouYouAgeDescriptionDialog(getInstance().context,
                                                ResourceUtil.getStyleId(getInstance().context, "CustomDialog"),
                                                "\u7ea2\u5305\u63d0\u73b0\u8bf4\u660e",
                                                getInstance().context.getResources().getString(ResourceUtil.getStringId(getInstance().context,"douyou_hongbao_shuoming")),
                                                new DouYouAgeDescriptionDialog.DouYouQuanXianListener() {
                                                    @Override
                                                    public void onDouYouFinish() {
                                                        Log.d("DouYou", "\u7ea2\u5305-----------------------");

                                                    }
                                                }).show();

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtil.debug("red\u7f51\u7edc\u5f02\u5e38");
                                }
                            }

                            @Override
                            public void Fail(String error) {
                            }
                        });
            } else {
                LogUtil.debug("\u672a\u767b\u5f55");
            }
        }


    }


    //reports role login, then reports a click
    public void reportRoleLogin(final Context context, RoleInfoBean roleInfo) {
        // Like reportRole, but it sends only the role id, nickname, level and sid, and follows a
        // successful reply with a click report.
        if (third) {
            DouyouUser.getInstance().submitExtraData(roleInfo);
        } else {
            if (Constant.isLogin) {
                DouYouDataCollection.getInstance().setRoleInfoBean(roleInfo);
                getInstance().onResult(41, "\u7814\u53d1 submitExtraData");

                IApi.getInstance().roleLogin(context, getInstance().loginSuccessBean.getToken(), getInstance().getAdId(), roleInfo.getId(), roleInfo.getNickname(), roleInfo.getLevel(), roleInfo.getSid(), new DouYouPostAsyncTask.HttpGetDataListener() {
                    @Override
                    public void getData(String returnData) {
                        // The click report is sent only after the role-login request succeeds.
                        h5ReportClick();
                    }

                    @Override
                    public void Fail(String error) {
                        // The toast is built with null text and then given the error through
                        // setText.
                        Toast toast = Toast.makeText(context, null, Toast.LENGTH_LONG);
                        toast.setText(error);
                        toast.show();
                    }
                });
            } else {
                LogUtil.debug("\u672a\u767b\u5f55");
            }
        }

    }

    private void h5ReportClick() {
        // Sends the channel, the fixed value "10" and the logged-in uid as a string. Both response
        // handlers are empty.
        IApi.getInstance().h5ReportClick(getInstance().context,
                dy.getAdId(), "10", getInstance().loginSuccessBean.getUid() + "",
                new DouYouPostAsyncTask.HttpGetDataListener() {
                    @Override
                    public void getData(String returnData) {

                    }

                    @Override
                    public void Fail(String error) {
                    }
                });
    }


    /**
     * Permission check; returns false when permissions were requested
     */
    public boolean doCheckPermission() {
        // Permissions are requested when DY_TOUTIAO_OPEN is "0" or no request result has been
        // recorded yet. After the first result, with the media SDK on, it returns true without
        // asking. A false return means a request was sent, and the game should wait for
        // onRequestPermissionResult.
        if ("0".equals(DouYouSDKTools.getMetaData(context, "DY_TOUTIAO_OPEN"))
                || !SpUtil.getInstance().getBoolean("no_open_power", false)) {
            PermissionsChecker mPermissionsChecker = new PermissionsChecker(getInstance().context);
            if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                ActivityCompat.requestPermissions(getInstance().context, PERMISSIONS, PERMISSION_REQUEST_CODE);
                return false;
            }
        }
        return true;


    }

    /**
     * Returns false on the first denial. An empty array never enters the loop and counts as all
     * granted.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Call from the Activity's onCreate
     *
     * @param activity the calling Activity
     * @param savedInstanceState the Activity's onCreate argument
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        LogUtil.debug("Douyou onCreate");
        // This forwarding pattern is shared by the lifecycle methods below. Each one passes the
        // event to every registered DouyouActivityCallback in the order they were added.
        if (activityCallbacks != null) {
            for (DouyouActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onCreate(savedInstanceState);
            }
        }


    }

    public void onStart(Activity activity) {
        LogUtil.debug("Douyou onStart");
        if (activityCallbacks != null) {
            for (DouyouActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onStart();
            }
        }
    }

    public void onPause(Activity activity) {
        LogUtil.debug("Douyou onPause");
        if (activityCallbacks != null) {
            for (DouyouActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onPause();
            }
        }

    }

    /**
     * Call from the Activity's onResume
     *
     * @param activity the calling Activity
     */
    public void onResume(Activity activity) {
        LogUtil.debug("Douyou onResume");
        // Recorded so that the activation reply can replay onResume if it arrives after this call.
        isonResume = true;
        if (activityCallbacks != null) {
            // Loops over a copy so a callback can add or remove callbacks during dispatch. The
            // delivered flag becomes true only if at least one callback exists.
            for (DouyouActivityCallback activityCallback : new ArrayList<>(activityCallbacks)) {
                activityCallback.onResume();
                isDouyouActivityCallback = true;
            }
        }

        // Runs init again after a permission detour if activation has not yet succeeded, passing
        // the current adId as the fallback channel.
        if (toSetpremission) {
            if (!isInit) {
                toSetpremission = false;
                init(getInstance().context, getInstance().adId, true, gameCallback, gameHomeCallback);
            }
        }


    }

    public void onStop(Activity activity) {
        LogUtil.debug("Douyou onStop");
        if (activityCallbacks != null) {
            for (DouyouActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onStop();
            }
        }
    }

    public void onDestroy(Activity activity) {
        LogUtil.debug("Douyou onDestroy");
        if (activityCallbacks != null) {
            for (DouyouActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onDestroy();
            }
        }
    }

    public void onRestart(Activity activity) {
        LogUtil.debug("Douyou onRestart");
        if (activityCallbacks != null) {
            for (DouyouActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onRestart();
            }
        }

    }

    /**
     * Time of the last back press that began a new two-second window. It starts at 0, so the first
     * press never triggers exit.
     */
    private long mPressedTime = 0;

    public void onBackPressed() {
        LogUtil.debug("Douyou onBackPressed");
        if (activityCallbacks != null) {
            for (DouyouActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onBackPressed();
            }
        }


        //a second back press within 2 seconds triggers exit
        long mNowTime = System.currentTimeMillis();
        // Example: a press at 10000 ms with mPressedTime 0 only records 10000. The next press at
        // 11500 is 1500 ms later, which is within the window, so exit runs. mPressedTime is not
        // updated on that path, so a third press before 12000 also triggers exit.
        if ((mNowTime - mPressedTime) > 2000) {
            mPressedTime = mNowTime;
        } else {
            int douyou_exit = 1;
            try {
                // If Douyou_EXIT is missing, the exception leaves the default of 1, so exit runs.
                douyou_exit = getInstance().getSDKParams().getInt("Douyou_EXIT");
            } catch (Exception e) {
                LogUtil.debug("\u914d\u7f6e\u6587\u4ef6\u6ca1\u6709 Douyou_EXIT \u503c");
            }

            if (douyou_exit == 0) {
                // Douyou_EXIT = 0: no exit page
            } else {
                exit();
            }
        }
    }

    public void onNewIntent(Intent intent) {
        LogUtil.debug("Douyou onNewIntent");
        if (activityCallbacks != null) {
            for (DouyouActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onNewIntent(intent);
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.debug("Douyou onConfigurationChanged");
        if (activityCallbacks != null) {
            for (DouyouActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onConfigurationChanged(newConfig);
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        LogUtil.debug("Douyou onSaveInstanceState");
        if (activityCallbacks != null) {
            for (DouyouActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onSaveInstanceState(outState);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug("Douyou onActivityResult");
        if (activityCallbacks != null) {
            for (DouyouActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Permission request result
     */
    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.debug("Douyou onRequestPermissionResult requestCode \uff1a" + requestCode);
        // Activity callbacks get every permission result, including the SDK's own request codes,
        // before the SDK handles them.
        if (activityCallbacks != null) {
            for (DouyouActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:

                // Records that the startup request has been answered. doCheckPermission and
                // showLogin use this to avoid asking again.
                SpUtil.getInstance().putBoolean("no_open_power", true);

                // If everything is granted, init runs. After a denial, DY_TOUTIAO_OPEN "0" shows
                // the missing-permission dialog and init does not run; any other value runs init
                // anyway.
                if (hasAllPermissionsGranted(grantResults)) {
                    isRequireCheck = true;
                    init(getInstance().context, getInstance().adId, true, gameCallback, gameHomeCallback);
                } else {
                    isRequireCheck = false;
                    if ("0".equals(DouYouSDKTools.getMetaData(context, "DY_TOUTIAO_OPEN"))) {
                        DouYouManage.getInstance().showMissingPermissionDialog();
                    } else {
                        isRequireCheck = true;
                        init(getInstance().context, getInstance().adId, true, gameCallback, gameHomeCallback);
                    }

                }
                break;
            case SHANYAN_READ_PHONE_STATE:

                // Records the answer, then runs the oaid lookup again whether or not permission
                // was granted. If reflection fails, SDKActive is called, and it does nothing while
                // an activation is pending or has succeeded.
                SpUtil.getInstance().putBoolean("no_open_power", true);

                try {
                    Class<?> clz = Class.forName("com.sdk.douyou.util.MiitHelper");
                    Constructor<?> constructor = clz.getConstructor(AppIdsUpdater.class);
                    Object o = constructor.newInstance(appIdsUpdater);
                    Method method = clz.getMethod("getDeviceIds", Context.class);
                    method.invoke(o, activity.getApplicationContext());
                } catch (Exception e) {
                    SDKActive(getInstance().context);
                    e.printStackTrace();
                }

                // Only the first result is checked, since this request asks for READ_PHONE_STATE
                // alone. An empty array counts as denied and nothing opens.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtil.debug("\u95ea\u9a8c\u6240\u9700\u6743\u9650\u6388\u6743\u6210\u529f");
                    getInstance().context.startActivity(new Intent(getInstance().context, DouYouPointShanYanLoginActivity.class));
                } else {
                    LogUtil.debug("\u95ea\u9a8c\u6240\u9700\u6743\u9650\u672a\u6388\u6743");

                }


                break;

            default:
        }

    }

    /**
     * Window focus change
     *
     * @param hasFocus
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.debug("Douyou onWindowFocusChanged");
        if (activityCallbacks != null) {
            for (DouyouActivityCallback activityCallback : activityCallbacks) {
                activityCallback.onWindowFocusChanged(hasFocus);
            }
        }
    }

    public void onAppCreate(Application app) {
        // Application events go to the proxy listeners built in onAppAttachBaseContext, so the
        // game's Application code runs inside the SDK's Application.
        for (DouyouApplicationListener lis : applicationListeners) {
            lis.onDyProxyCreate(app);
        }
    }

    public void onAppAttachBaseContext(Application app, Context base) {
        // Clearing first means a second attach does not leave two copies of the game listener.
        applicationListeners.clear();
        // Loads the SDK params and meta-data that init and later lookups rely on; this has to come
        // before init.
        this.developInfo = DouyouPluginFactory.getInstance().getSDKParams(base);
        this.metaData = DouyouPluginFactory.getInstance().getMetaData(base);
        // create the game's Application proxy listener declared in meta-data
        if (this.metaData.containsKey("DY_Game_Application")) {
            String gameAppName = this.metaData.getString("DY_Game_Application");
            DouyouApplicationListener listener = newApplicationInstance(app, gameAppName);
            if (listener != null) {
                Log.d("DouYou", "add a game application listener:" + gameAppName);
                applicationListeners.add(listener);
            }

        }

        // The game listener gets attachBaseContext right after it is created, before onAppCreate.
        for (DouyouApplicationListener lis : applicationListeners) {
            lis.onDyProxyAttachBaseContext(app);
        }


    }

    public void onAppConfigurationChanged(Application app, Configuration newConfig) {
        for (DouyouApplicationListener lis : applicationListeners) {
            lis.onDyProxyConfigurationChanged(newConfig);
        }
    }

    public void onAppTerminate(Application app) {
        for (DouyouApplicationListener lis : applicationListeners) {
            lis.onDyProxyTerminate(app);
        }
    }

    public void onAppLowMemory(Application app) {
        for (DouyouApplicationListener lis : applicationListeners) {
            lis.onDyProxyLowMemory();
        }
    }

    public void onAppTrimMemory(Application app, int level) {
        for (DouyouApplicationListener lis : applicationListeners) {
            lis.onDyProxyTrimMemory(level);
        }
    }


    private DouyouApplicationListener newApplicationInstance(Application app, String proxyAppName) {
        DouyouApplicationListener listener = null;
        if (proxyAppName != null && !DouyouPluginFactory.isNullOrEmpty(proxyAppName)) {
            String className = proxyAppName;
            // A name starting with "." gets the SDK package as a prefix. Example: ".GameApp"
            // becomes "com.sdk.douyou.GameApp". A fully qualified name is used as given.
            if (proxyAppName.startsWith(".")) {
                className = "com.sdk.douyou" + proxyAppName;
            }

            try {
                Class<?> clazz = Class.forName(className);
                // Creates the instance through the class's no-arg constructor. If the class is
                // missing or cannot be instantiated, the error is logged and null is returned, so
                // no listener is added.
                listener = (DouyouApplicationListener) clazz.newInstance();
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
            }

            return listener;
        } else {
            return null;
        }
    }

}

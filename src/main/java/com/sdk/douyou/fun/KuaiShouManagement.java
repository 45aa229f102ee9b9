/*
 * Bridges DouYou SDK events to the Kuaishou TurboAgent attribution library. initSDK reads app id,
 * name and channel from manifest meta-data, initialises TurboAgent, and then hooks DouYou's result
 * listener and activity callback so that later events reach this class. Activation, registration
 * and payment are each first posted to the backend through IApi.oceanengineReport as a JSON body
 * of device ids, and the TurboAgent call is made only when the reply allows it. Role progress
 * instead calls TurboAgent directly and then posts its report. The stored Activity and DouYou's
 * loginSuccessBean are shared by every report, so initSDK must run first and a login must exist
 * before registration, payment or role events arrive.
 */
package com.sdk.douyou.fun;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.sdk.douyou.Constant;
import com.sdk.douyou.DouYou;
import com.sdk.douyou.adapter.DouYouSDKListenerAdapter;
import com.sdk.douyou.bean.OrderInfoBean;
import com.sdk.douyou.bean.RoleInfoBean;
import com.sdk.douyou.data.DouYouDataCollection;
import com.sdk.douyou.listen.DouyouActivityCallback;
import com.sdk.douyou.util.DeviceUtil;
import com.sdk.douyou.util.DouYouSDKTools;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;

import org.json.JSONException;
import org.json.JSONObject;

public class KuaiShouManagement {

    /**
     * Created lazily on the first getInstance call; no locking is used, so every caller gets the
     * one instance held in this static field.
     */
    private static KuaiShouManagement instance;
    /**
     * Set by initSDK and used as the context for device-id lookups and backend posts; it is null
     * until initSDK has run.
     */
    private Activity activity;
    /**
     * These three fields are filled by getParams from manifest meta-data and handed unchanged to
     * the TurboConfig builder in init.
     */
    private String APPID;
    private String APPName;
    private String Channel;

    public static KuaiShouManagement getInstance() {
        if (instance == null) {
            instance = new KuaiShouManagement();
        }
        return instance;
    }

    /**
     * Order matters: the Activity is stored first because init's activation report reads
     * this.activity, and getParams must fill the three config fields before init builds
     * TurboConfig from them.
     */
    public void initSDK(Activity activity) {
        this.activity = activity;
        getParams(activity);
        init(activity);
    }

    /**
     * The meta-data keys read here are the DY_TOUTIAO_* names; each value is logged so a missing
     * entry shows up in debug output.
     */
    private void getParams(Activity activity) {
        APPID = DouYouSDKTools.getMetaData(activity, "DY_TOUTIAO_APP_ID");
        APPName = DouYouSDKTools.getMetaData(activity, "DY_TOUTIAO_APP_NAME");
        Channel = DouYouSDKTools.getMetaData(activity, "DY_TOUTIAO_CHANNEL");
        LogUtil.debug("kuaishou" + "-APPID: " + APPID);
        LogUtil.debug("kuaishou" + "-APPName: " + APPName);
        LogUtil.debug("kuaishou" + "-Channel: " + Channel);
    }

    /**
     * Works in three steps: configure TurboAgent, post the activation report (type "0"), then
     * install the DouYou result listener and lifecycle callback that route later events into
     * setRegister, purchase, setUpdateLevel and TurboAgent's page timing.
     */
    private void init(Activity activity) {
        //快手SDK初始化
        LogUtil.debug("kuaishou" + "- sdk-V1.0.14 init: start ");
        // TurboAgent is initialised here, before the activation reply can lead to onAppActive;
        // debug mode is switched on unconditionally.
        TurboAgent.init(
                TurboConfig.TurboConfigBuilder.create(activity)
                        .setAppId(APPID) // 应用唯一标识
                        .setAppName(APPName) // 应用名称
                        .setAppChannel(Channel) // 应用渠道
                        .setEnableDebug(true) // 辅助调试功能开关，正式上线前须关闭
                        .build()
        );

        //激活SDK
        final JSONObject object = new JSONObject();
        // A JSONException is only printed, and the object is still sent with whichever keys were
        // added before the failure.
        try {
            object.put("android_id", Constant.androidId);
            object.put("imei", Constant.imei);
            object.put("oaid", Constant.oaid);
            // is_simulator is sent as a string by appending an empty string to the flag, e.g. true
            // becomes "true".
            object.put("is_simulator", Constant.isSimulator + "");
            object.put("uuid", DeviceUtil.getAndroidId(this.activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Type "0" marks the activation report; the backend reply is handled in getData below,
        // which decides whether TurboAgent records the activation.
        IApi.getInstance().oceanengineReport(
                this.activity,
                "0",
                object.toString(),
                DouYou.getInstance().getAdId(),
                new DouYouPostAsyncTask.HttpGetDataListener() {
                    @Override
                    public void getData(String returnData) {
                        LogUtil.debug("kuaishou" + "- active");
                        try {
                            JSONObject obj = new JSONObject(returnData);
                            // optBoolean defaults to true, so a reply without is_report still
                            // reports: {} leads to onAppActive, while {"is_report":false} skips
                            // it.
                            Boolean isReport = obj.optBoolean("is_report", true);
                            LogUtil.debug("kuaishou" + "-active-is_report: " + isReport);
                            if (isReport) {
                                // 激活验证数据成功，调用唯一激活上报方法
                                TurboAgent.onAppActive();
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON ends here, and TurboAgent is not told
                            // about the activation.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void Fail(String error) {
                        // A failed request is only logged; no TurboAgent call is made and nothing
                        // retries.
                        LogUtil.debug(error);
                    }
                }
        );
        LogUtil.debug("kuaishou" + "-  sdk init: end");

        //回调设置
        DouYou.getInstance().setSDKListener(new DouYouSDKListenerAdapter() {
            @Override
            public void onResult(int code, String message) {
                //注册回调
                if (code == 39) {
                    LogUtil.debug("kuaishou" + "- register success");
                    // The method string is fixed and is only echoed in the log of setRegister's
                    // reply handler.
                    String method = "wechat";
                    setRegister(method, true);
                    LogUtil.debug("kuaishou" + "- toutiao register success");
                } else if (code == 41) {
                    LogUtil.debug("kuaishou" + "- extra data");
                    // The role data comes from DouYouDataCollection's stored RoleInfoBean, not
                    // from the callback's arguments, so it must have been recorded before code 41
                    // arrives.
                    setUpdateLevel(DouYouDataCollection.getInstance().getRoleInfoBean());
                    LogUtil.debug("kuaishou" + "- toutiao extra data");
                }
            }

            @Override
            public void onPayResult(int code, OrderInfoBean data) {
                // Only code 10 is forwarded; purchase always receives true, which becomes the
                // is_no field of the report.
                if (code == 10) {
                    LogUtil.debug("kuaishou" + "- pay success");
                    boolean isreal = true;
                    purchase(data, isreal);
                    LogUtil.debug("kuaishou" + "- pay success");
                }
            }

        });

        // Only onPause and onResume do work, pairing TurboAgent.onPagePause with onPageResume; the
        // other lifecycle hooks are left empty.
        DouYou.getInstance().setActivityCallback(new DouyouActivityCallback() {
            @Override
            public void onCreate(Bundle paramBundle) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onPause() {
                LogUtil.debug("kuaishou" + "- onPause: ");
                // 进入失去焦点的时候记录时间间隔的结束
                TurboAgent.onPagePause();
            }

            @Override
            public void onResume() {
                LogUtil.debug("kuaishou" + "- onResume: ");
                // 进入获取焦点执行的方法，执行统计时间间隔的开始
                TurboAgent.onPageResume();
            }

            @Override
            public void onStop() {

            }

            @Override
            public void onDestroy() {

            }

            @Override
            public void onRestart() {

            }

            @Override
            public void onBackPressed() {

            }

            @Override
            public void onNewIntent(Intent newIntent) {

            }

            @Override
            public void onSaveInstanceState(Bundle paramBundle) {

            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

            }

            @Override
            public void onWindowFocusChanged(boolean paramBoolean) {

            }
        });

    }

    /**
     * Posts report type "1" with device ids and the logged-in uid, and on a permitting reply calls
     * TurboAgent.onRegister.
     */
    private void setRegister(final String method, final boolean is_success) {
        //用户注册行为记录
        JSONObject object = new JSONObject();
        try {
            object.put("android_id", Constant.androidId);
            object.put("imei", Constant.imei);
            object.put("oaid", Constant.oaid);
            object.put("is_simulator", Constant.isSimulator + "");
            // loginSuccessBean must be non-null here; without a login, getUid throws a
            // NullPointerException, which the JSONException catch does not handle, and no request
            // is sent.
            object.put("user_id", DouYou.getInstance().loginSuccessBean.getUid());
            object.put("uuid", DeviceUtil.getAndroidId(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        IApi.getInstance().oceanengineReport(activity,
                "1",
                object.toString(),
                DouYou.getInstance().getAdId(),
                new DouYouPostAsyncTask.HttpGetDataListener() {
                    @Override
                    public void getData(String returnData) {
                        LogUtil.debug("kuaishou" + "- setRegister");
                        LogUtil.debug("kuaishou" + "- method: " + method);
                        try {
                            JSONObject obj = new JSONObject(returnData);
                            // Same rule as activation: a reply that omits is_report counts as
                            // true.
                            Boolean isReport = obj.optBoolean("is_report", true);
                            LogUtil.debug("kuaishou" + "- setRegister-is_report: " + isReport);
                            if (isReport) {
                                TurboAgent.onRegister();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void Fail(String error) {
                        LogUtil.debug(error);
                    }
                }
        );
    }

    /**
     * Builds the purchase report (type "2") from the order and the logged-in uid; on a permitting
     * reply TurboAgent.onPay receives the amount the backend returns in report_money, and the
     * local order amount only when report_money is missing or not a number.
     */
    private void purchase(final OrderInfoBean params, final boolean is_success) {
        //支付行为记录
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", DouYou.getInstance().loginSuccessBean.getUid()); //用户ID
            object.put("order_id", params.getXxx()); //订单号
            object.put("cp_role_id", params.getRoleId());  //角色ID
            object.put("uuid", DeviceUtil.getAndroidId(activity));
            object.put("android_id", Constant.androidId);
            object.put("imei", Constant.imei);
            object.put("oaid", Constant.oaid);
            object.put("is_simulator", Constant.isSimulator + "");
            // product_type and product_name both carry getProductName.
            object.put("product_type", params.getProductName()); //商品动作类型
            object.put("product_name", params.getProductName());  //商品名称
            object.put("product_id", params.getProductId()); //商品ID
            // Quantity is always 1, the recharge channel is always an empty string, and the
            // currency is a fixed symbol.
            object.put("num", 1); //商品数量
            object.put("qudao", ""); //充值渠道
            object.put("bin", "¥"); //币种
            // is_no carries the is_success argument, which onPayResult always passes as true.
            object.put("is_no", is_success); //true正式false测试
            // The order amount string is trimmed, parsed as a double and truncated toward zero: "
            // 6.99 " becomes 6.99 and then 6. A non-numeric amount throws NumberFormatException,
            // which the JSONException catch does not cover.
            object.put("money", new Double(params.getCpOrderMoney().trim()).intValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        IApi.getInstance().oceanengineReport(activity,
                "2",
                object.toString(),
                DouYou.getInstance().getAdId(),
                new DouYouPostAsyncTask.HttpGetDataListener() {
                    @Override
                    public void getData(String returnData) {
                        LogUtil.debug("kuaishou" + "- purchase: " + is_success);
                        LogUtil.debug("kuaishou" + "- price: " + new Double(params.getCpOrderMoney().trim()).intValue() + "元");
                        try {
                            JSONObject obj = new JSONObject(returnData);
                            Boolean isReport = obj.optBoolean("is_report", true);
                            // report_money falls back to the local order amount when absent or
                            // not a number; only is_report decides whether onPay is called.
                            double reportMoney = obj.optDouble("report_money", new Double(params.getCpOrderMoney().trim()));
                            LogUtil.debug("kuaishou" + "- purchase-is_report: " + isReport);
                            LogUtil.debug("kuaishou" + "- purchase-report_money: " + reportMoney);
                            if (isReport) {
                                // The backend amount is truncated the same way as the order
                                // amount, so "30.5" is reported as 30.
                                TurboAgent.onPay((int) reportMoney);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void Fail(String error) {
                        LogUtil.debug(error);
                    }
                }
        );

    }

    /**
     * Role progress: type 0 returns before anything is reported, type 1 calls onGameCreateRole
     * with the nickname, and type 3 calls onGameUpgradeRole with the level. Every type other than
     * 0, including those with no TurboAgent call, then posts report type "3". Unlike the other
     * events, the TurboAgent call here does not wait for a backend is_report.
     */
    private void setUpdateLevel(RoleInfoBean params) {
        //游戏内关键路径行为记录
        LogUtil.debug("kuaishou" + "- setUpdateLevel");
        LogUtil.debug("kuaishou" + "- dataType: " + params.getType());
        if (params.getType() == 0) { //进入事件
            return;
        } else if (params.getType() == 1) { //创建角色事件
            TurboAgent.onGameCreateRole(params.getNickname()); //角色名称
        } else if (params.getType() == 3) { //角色升级事件
            // getLevel is a string; a non-numeric level throws NumberFormatException, which ends
            // the method before the backend report is posted.
            TurboAgent.onGameUpgradeRole(Integer.parseInt(params.getLevel()));
        }
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", DouYou.getInstance().loginSuccessBean.getUid()); //用户ID
            // The role id comes from the role bean's getId, whereas purchase takes it from the
            // order's getRoleId.
            object.put("cp_role_id", params.getId());
            object.put("uuid", DeviceUtil.getAndroidId(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        IApi.getInstance().oceanengineReport(
                activity,
                "3",
                object.toString(),
                DouYou.getInstance().getAdId(),
                new DouYouPostAsyncTask.HttpGetDataListener() {
                    // The reply is not read; only failures are logged.
                    @Override
                    public void getData(String returnData) {
                    }

                    @Override
                    public void Fail(String error) {
                        LogUtil.debug(error);
                    }
                }
        );

    }

}

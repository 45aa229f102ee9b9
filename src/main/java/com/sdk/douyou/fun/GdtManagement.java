/*
 * Connects the SDK to the GDTAction tracking library. initSDK reads the app id, name and channel
 * from manifest meta-data, initializes the library and sends an activation report. It then
 * registers an SDK listener and an activity callback. Every tracking event takes the same path: a
 * JSON body of device and user ids is posted through oceanengineReport with a numeric type string.
 * Only if the reply's is_report flag is true, which is the default when the flag is absent, is the
 * event passed to GDTAction or ActionUtils. Registration, purchase and role events come in as
 * result codes at the SDK listener, so initSDK must run before them.
 */
package com.sdk.douyou.fun;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.qq.gdt.action.PrivateController;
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

public class GdtManagement {

    private static GdtManagement instance;

    /**
     * Filled by getParams from manifest meta-data and passed to GDTAction.init, so getParams must
     * run before init.
     */
    private String APPID, APPName, Channel;
    /**
     * Saved by initSDK and reused by every later report and by the private controller, which reads
     * the Android id from it.
     */
    private Activity activity;

    public static GdtManagement getInstance() {
        if (instance == null) {
            instance = new GdtManagement();
        }
        return instance;
    }

    public void initSDK(Activity activity) {
        // The activity is stored before init because init reads this.activity rather than its own
        // argument.
        this.activity = activity;
        getParams(activity);
        init(activity);
    }

    //  读取配置参数
    private void getParams(Activity activity) {
        APPID = DouYouSDKTools.getMetaData(activity, "DY_TOUTIAO_APP_ID");
        APPName = DouYouSDKTools.getMetaData(activity, "DY_TOUTIAO_APP_NAME");
        Channel = DouYouSDKTools.getMetaData(activity, "DY_TOUTIAO_CHANNEL");
        LogUtil.debug("gdt-APPID: " + APPID);
        LogUtil.debug("gdt-APPName: " + APPName);
        LogUtil.debug("gdt-Channel: " + Channel);

    }

    //  初始化插件
    private void init(Activity activity) {
        LogUtil.debug("gdt- sdk-V1.8.8 init: start ");
        GDTAction.init(this.activity, APPID, APPName, Channel);
        // The controller reports phone state as unusable and supplies the Android id where an IMEI
        // is asked for.
        GDTAction.setPrivateController(new PrivateController() {
            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            @Override
            public String getDevImei() {
                return DeviceUtil.getAndroidId(GdtManagement.this.activity);
            }
        });

        //激活统计
        JSONObject report = new JSONObject();
        // A JSONException here only skips the remaining fields; the partly filled body is still
        // sent.
        try {
            report.put("android_id", Constant.androidId);
            report.put("imei", Constant.imei);
            report.put("oaid", Constant.oaid);
            report.put("is_simulator", Constant.isSimulator + "");
            report.put("uuid", DeviceUtil.getAndroidId(this.activity));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The activation report goes out with type "0"; START_APP is logged only after the server
        // replies and does not turn it off.
        IApi.getInstance().oceanengineReport(this.activity, "0", report.toString(), DouYou.getInstance().getAdId(),
                new DouYouPostAsyncTask.HttpGetDataListener() {
                    @Override
                    public void getData(String returnData) {
                        LogUtil.debug("gdt- active");
                        try {
                            JSONObject obj = new JSONObject(returnData);
                            // A reply without is_report counts as true, so the event is logged
                            // unless the server explicitly returns false.
                            Boolean isReport = obj.optBoolean("is_report", true);
                            LogUtil.debug("gdt-active-is_report: " + isReport);
                            if (isReport) {
                                GDTAction.logAction("START_APP");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void Fail(String error) {
                        LogUtil.debug(error);
                    }
                });

        LogUtil.debug("gdt-  sdk init: end");
        //  事件回调
        DouYou.getInstance().setSDKListener(new DouYouSDKListenerAdapter() {
            @Override
            public void onResult(int code, String content) {
                switch (code) {
                    case 41: // 角色数据上报完成
                        LogUtil.debug("gdt- extra data");
                        // Reads the role data stored in DouYouDataCollection rather than the
                        // content string. setUpdateLevel dereferences it, so a bean must be stored
                        // there by the time code 41 arrives.
                        RoleInfoBean roleInfoBean = DouYouDataCollection.getInstance().getRoleInfoBean();
                        setUpdateLevel(roleInfoBean);
                        LogUtil.debug("gdt- extra data");
                        break;
                    case 39: // 注册成功
                        LogUtil.debug("gdt- register success");
                        setRegister("wechat", true);
                        LogUtil.debug("gdt- register success");
                        break;
                }
            }

            @Override
            public void onPayResult(int code, final OrderInfoBean params) {
                switch (code) {
                    case 10: // 支付成功
                        LogUtil.debug("gdt- pay success");
                        // Only a successful payment is reported, always with is_success set to
                        // true.
                        purchase(params, true);
                        LogUtil.debug("gdt- pay success");
                        break;
                }


            }
        });

        //  生命周期回调
        DouYou.getInstance().setActivityCallback(new DouyouActivityCallback() {

            // Only pause and resume write a log line; every other lifecycle method is empty.
            @Override
            public void onPause() {
                LogUtil.debug("gdt- onPause: ");
            }

            @Override
            public void onResume() {
                LogUtil.debug("gdt- onResume: ");
            }

            @Override
            public void onCreate(Bundle paramBundle) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onRestart() {
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public void onSaveInstanceState(Bundle paramBundle) {
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            }

            @Override
            public void onBackPressed() {
            }

            @Override
            public void onConfigurationChanged(Configuration paramConfiguration) {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }

            @Override
            public void onNewIntent(Intent paramIntent) {
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
            }
        });
    }

    private void setRegister(final String method, final boolean isSuccess) {

        JSONObject report = new JSONObject();

        try {
            report.put("android_id", Constant.androidId);
            report.put("imei", Constant.imei);
            report.put("oaid", Constant.oaid);
            report.put("is_simulator", Constant.isSimulator + "");
            // user_id comes from loginSuccessBean, so a registration report assumes a login result
            // is already stored.
            report.put("user_id", DouYou.getInstance().loginSuccessBean.getUid());
            report.put("uuid", DeviceUtil.getAndroidId(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent with type "1"; ActionUtils.onRegister runs only if the reply allows it.
        IApi.getInstance().oceanengineReport(activity, "1", report.toString(), DouYou.getInstance().getAdId(),
                new DouYouPostAsyncTask.HttpGetDataListener() {
                    @Override
                    public void getData(String returnData) {
                        LogUtil.debug("gdt- setRegister");
                        LogUtil.debug("gdt- method: " + method);
                        try {
                            JSONObject obj = new JSONObject(returnData);
                            Boolean isReport = obj.optBoolean("is_report", true);
                            LogUtil.debug("gdt- setRegister-is_report: " + isReport);
                            if (isReport) {
                                ActionUtils.onRegister(method, isSuccess);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void Fail(String error) {
                        LogUtil.debug(error);
                    }
                });

    }

    private void purchase(final OrderInfoBean params, final boolean is_success) {

        // The purchase body mixes user, order and device fields; product_type and product_name
        // both take getProductName.
        JSONObject report = new JSONObject();

        try {
            report.put("user_id", DouYou.getInstance().loginSuccessBean.getUid());
            // getXxx holds the server order id that DouyouPay wrote with setXxx before handing the
            // order to the pay plugin.
            report.put("order_id", params.getXxx());
            report.put("cp_role_id", params.getRoleId());
            report.put("uuid", DeviceUtil.getAndroidId(activity));
            report.put("android_id", Constant.androidId);
            report.put("imei", Constant.imei);
            report.put("oaid", Constant.oaid);
            report.put("is_simulator", Constant.isSimulator + "");
            report.put("product_type", params.getProductName());
            report.put("product_name", params.getProductName());
            report.put("product_id", params.getProductId());
            report.put("num", 1);
            report.put("qudao", "");
            report.put("bin", "¥");
            report.put("is_no", is_success);
            // The money string is trimmed, parsed as a double and truncated toward zero, so "
            // 6.99" becomes 6.
            report.put("money", Double.valueOf(params.getCpOrderMoney().trim()).intValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent with type "2"; the reply decides whether ActionUtils.onPurchase runs.
        IApi.getInstance().oceanengineReport(activity, "2", report.toString(), DouYou.getInstance().getAdId(),
                new DouYouPostAsyncTask.HttpGetDataListener() {
                    @Override
                    public void getData(String returnData) {
                        LogUtil.debug("gdt- purchase: " + is_success);
                        // The logged price uses the local order money, truncated as in the report
                        // body, which can differ from the report_money in the reply.
                        LogUtil.debug("gdt- price: " + Double.valueOf(params.getCpOrderMoney().trim()).intValue() + "元");
                        try {
                            JSONObject obj = new JSONObject(returnData);
                            Boolean isReport = obj.optBoolean("is_report", true);
                            // The amount passed to onPurchase is the server's report_money, or
                            // the local order money when the reply lacks a number there. It is
                            // multiplied by 100 and rounded, so "6.5" becomes 650.
                            double report_money = obj.optDouble("report_money", Double.valueOf(params.getCpOrderMoney().trim()));
                            LogUtil.debug("gdt- purchase-is_report: " + isReport);
                            LogUtil.debug("gdt- purchase-report_money: " + report_money);
                            if (isReport) {
                                ActionUtils.onPurchase(params.getProductName(), params.getProductName(), params.getProductName(), 1, "支付", "CNY", (int) Math.round(report_money * 100), true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void Fail(String error) {
                        LogUtil.debug(error);
                    }
                });

    }

    private void setUpdateLevel(final RoleInfoBean params) {

        LogUtil.debug("gdt- setUpdateLevel");

        LogUtil.debug("gdt- dataType: " + params.getType());
        // Type 0 returns before any report is sent. Types 1 and 3 call ActionUtils directly
        // without asking the server. Any other type skips ActionUtils but still sends the type "3"
        // report.
        if (params.getType() == 0) {
            return;
        } else if (params.getType() == 1) {
            ActionUtils.onCreateRole(params.getNickname());
        } else if (params.getType() == 3) {
            // getLevel must hold a decimal integer; otherwise parseInt throws and nothing below it
            // runs.
            ActionUtils.onUpdateLevel(Integer.parseInt(params.getLevel()));
        }

        JSONObject report = new JSONObject();

        try {
            report.put("user_id", DouYou.getInstance().loginSuccessBean.getUid());
            report.put("cp_role_id", params.getId());
            report.put("uuid", DeviceUtil.getAndroidId(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply to this report is ignored and only failures are logged; the ActionUtils calls
        // above have already run whatever the server answers.
        IApi.getInstance().oceanengineReport(activity, "3", report.toString(), DouYou.getInstance().getAdId(),
                new DouYouPostAsyncTask.HttpGetDataListener() {
                    @Override
                    public void getData(String returnData) {
                    }

                    @Override
                    public void Fail(String error) {
                        LogUtil.debug(error);
                    }
                });
    }
}

/*
 * Sends a game's payment request to a pay plugin loaded by reflection. It first asks the server
 * for an order id, then hands the order bean, updated with that id, to the plugin. init must run
 * before pay or isSupport; without a loaded plugin, pay does nothing and isSupport returns false.
 * The order id from the latest server reply is kept in a field shared by all calls.
 */
package com.sdk.douyou.fun;

import android.util.Log;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.bean.OrderInfoBean;
import com.sdk.douyou.listen.DYPay;
import com.sdk.douyou.util.LogUtil;
import com.sdk.douyou.util.net.DouYouPostAsyncTask;
import com.sdk.douyou.util.net.IApi;

import org.json.JSONException;
import org.json.JSONObject;

public class DouyouPay {
    private DYPay payPlugin;
    /**
     * Holds the order id from the most recent successful reply; each pay call that gets a reply
     * overwrites it.
     */
    String order_id;


    private static DouyouPay instance;

    public static DouyouPay getInstance() {
        if (instance == null) {
            instance = new DouyouPay();
        }
        return instance;
    }

    public void init() {
        payPlugin = (DYPay) DouyouPluginFactory.getInstance().initPlugin("com.sdk.douyou.gamesdk.ThirdPay");
        if (payPlugin == null) {
        }
    }


    public boolean isSupport(String method) {
        return payPlugin != null && payPlugin.isSupportMethod(method);
    }


    public void pay(final OrderInfoBean data) {
        if (payPlugin != null) {
            Log.d("DouYouSDK", "****PayParams Print Begin****");
            Log.d("DouYouSDK", "orderID=" + data.getOrderID());
            Log.d("DouYouSDK", "cpOrderMoney=" + data.getCpOrderMoney());
            Log.d("DouYouSDK", "roleId=" + data.getRoleId());
            Log.d("DouYouSDK", "roleLevel=" + data.getRoleLevel());//角色等级
            Log.d("DouYouSDK", "roleServiceId=" + data.getRoleServiceId());
            Log.d("DouYouSDK", "roleName=" + data.getRoleName());
            Log.d("DouYouSDK", "productName=" + data.getProductName());
            Log.d("DouYouSDK", "other=" + data.getOther());
            Log.d("DouYouSDK", "****PayParams Print End****");


            // The request carries the token from loginSuccessBean, so pay must be called after a
            // login has filled that bean. The plugin is only invoked from the asynchronous success
            // callback, never directly from pay.
            IApi.getInstance().thirdPartyOrderId(DouYou.getInstance().context, DouYou.getInstance().sdk_key, DouYou.getInstance().getAdId(),
                    data.getCpOrderMoney(), data.getRoleId(), data.getRoleLevel(), data.getRoleServiceId(), data.getRoleName(), data.getProductName(), data.getOther(),
                    DouYou.getInstance().loginSuccessBean.getToken(),
                    new DouYouPostAsyncTask.HttpGetDataListener() {
                        @Override
                        public void getData(String returnData) {

                            try {
                                JSONObject objdata = new JSONObject(returnData);
                                // A reply without order_id yields an empty string, which is still
                                // written into the bean through both setters and passed on. A
                                // reply that is not JSON is caught, and the plugin is not called.
                                order_id = objdata.optString("order_id", "");
                                data.setOrderID(order_id);
                                data.setXxx(order_id);
                                payPlugin.pay(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void Fail(String error) {
                            LogUtil.debug("获取订单异常" + error);
                        }
                    }
            );
        }
    }
}

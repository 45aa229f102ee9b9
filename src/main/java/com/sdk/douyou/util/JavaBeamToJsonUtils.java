/*
 * Converts order data between OrderInfoBean and JSONObject using a fixed set of thirteen keys, and
 * turns a Bundle into a JSONObject. OrderToJson and JsonToOrder mirror each other key for key, so
 * a key added to one must also be added to the other for a round trip to keep it. Failures are
 * printed and logged rather than thrown.
 */
package com.sdk.douyou.util;

import android.os.Bundle;

import com.sdk.douyou.bean.OrderInfoBean;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaBean数据转Json对象
 */
public class JavaBeamToJsonUtils {
    /**
     * 订单消息转换为Json
     *
     * @param orderInfo 订单信息
     * @return 订单Json对象
     */
    public static JSONObject OrderToJson(OrderInfoBean orderInfo) {
        // putOpt skips a null value, so a null getter leaves its key out instead of storing JSON
        // null. The object is created before the first put, so with a null orderInfo the
        // NullPointerException is caught and an empty object is returned.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.putOpt("orderID", orderInfo.getOrderID());                          //订单号
            jsonObject.putOpt("productDesc", orderInfo.getProductDesc());                  //计费点描述
            jsonObject.putOpt("productName", orderInfo.getProductName());                  //计费点名称
            jsonObject.putOpt("productId", orderInfo.getProductId());                      //计费点Id
            // The key is "MoneyType" with a capital M, and JsonToOrder reads exactly this
            // spelling.
            jsonObject.putOpt("MoneyType", orderInfo.getMoneyType());                      //货币单位
            jsonObject.putOpt("cpOrderMoney", orderInfo.getCpOrderMoney());                //订单金额
            jsonObject.putOpt("roleId", orderInfo.getRoleId());                            //角色Id
            jsonObject.putOpt("roleLevel", orderInfo.getRoleLevel());                      //角色等级
            jsonObject.putOpt("roleServiceId", orderInfo.getRoleServiceId());              //区服
            jsonObject.putOpt("roleName", orderInfo.getRoleName());                        //角色名
            jsonObject.putOpt("other", orderInfo.getOther());                              //游戏拓展信息
            jsonObject.putOpt("checkTimes", orderInfo.getCheckTimes());
            jsonObject.putOpt("xxx", orderInfo.getXxx());                                  //您自定义的参数
            LogUtil.debug("OrderToJson : " + jsonObject.toString());
        }catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug("OrderToJson 异常");
        }

        return jsonObject;
    }

    /**
     * 订单消息转换为JavaBeam
     *
     * @param jsonObject 订单信息Json对象
     * @return 订单信息
     */
    public static OrderInfoBean JsonToOrder(JSONObject jsonObject) {
        // Every field defaults to "" when its key is absent, and checkTimes defaults to 0. With a
        // null jsonObject, the first opt call throws, the exception is caught, and the empty bean
        // is returned.
        OrderInfoBean orderInfoBean = new OrderInfoBean();
        try {
            orderInfoBean.setOrderID(jsonObject.optString("orderID",""));
            orderInfoBean.setProductDesc(jsonObject.optString("productDesc",""));
            orderInfoBean.setProductName(jsonObject.optString("productName",""));
            orderInfoBean.setProductId(jsonObject.optString("productId",""));
            orderInfoBean.setMoneyType(jsonObject.optString("MoneyType",""));
            orderInfoBean.setCpOrderMoney(jsonObject.optString("cpOrderMoney",""));
            orderInfoBean.setRoleId(jsonObject.optString("roleId",""));
            orderInfoBean.setRoleLevel(jsonObject.optString("roleLevel",""));
            orderInfoBean.setRoleServiceId(jsonObject.optString("roleServiceId",""));
            orderInfoBean.setRoleName(jsonObject.optString("roleName",""));
            orderInfoBean.setOther(jsonObject.optString("other",""));
            // checkTimes is the only int field. optInt also converts a numeric string, so "3"
            // becomes 3, and any value that is not a number gives 0.
            orderInfoBean.setCheckTimes(jsonObject.optInt("checkTimes", 0));
            orderInfoBean.setXxx(jsonObject.optString("xxx",""));
        }catch (Exception e){
            e.printStackTrace();
            LogUtil.debug("JsonToOrder 异常");
        }

        return orderInfoBean;
    }

    /**
     * 将Bundle转化为JSON
     *
     * @param bundle   传入的Bundle
     * @return JSONObject
     */
    public static JSONObject BundleToJson(Bundle bundle) {
        // bundle must not be null, since keySet is called before any try block.
        JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            try {
                // wrap turns a null value into JSON null, arrays and collections into JSONArray,
                // and maps into JSONObject. It returns null for types it cannot handle, and put
                // then drops that key. Each key has its own try, so one failing value does not
                // stop the rest.
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}

package com.sdk.douyou.adapter;

import com.sdk.douyou.bean.OrderInfoBean;
import com.sdk.douyou.listen.DouYouSDKListener;

/**
 * DouYouSDKListener that ignores every event; override the ones you need.
 */
public class DouYouSDKListenerAdapter implements DouYouSDKListener {
    @Override
    public void onResult(int code, String msg) {
    }

    @Override
    public void onPayResult(int code, OrderInfoBean orderInfoBean) {
    }
}

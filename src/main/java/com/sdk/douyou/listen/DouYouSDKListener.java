package com.sdk.douyou.listen;

import com.sdk.douyou.bean.OrderInfoBean;

/**
 * SDK events for the game and the attribution plugins. onResult codes: 39 registered, 41 role
 * reported, 42 cash-out; onPayResult codes: 10 paid, 11 still unpaid after the last check.
 */
public interface DouYouSDKListener {
    void onResult(int code, String msg);

    void onPayResult(int code, OrderInfoBean orderInfoBean);
}

package com.sdk.douyou.listen;

import com.sdk.douyou.bean.OrderInfoBean;

/**
 * Pay plugin, loaded by class name in DouyouPay.
 */
public interface DYPay {
    void pay(OrderInfoBean data);

    boolean isSupportMethod(String methodName);
}

/*
 * Implements DYPay by handing every payment to the shared HaiDaoSDK instance, and reports every
 * method name as supported.
 */
package com.sdk.douyou.gamesdk;

import com.sdk.douyou.bean.OrderInfoBean;
import com.sdk.douyou.listen.DYPay;

public class ThirdPay implements DYPay {
    @Override
    public void pay(OrderInfoBean data) {
        HaiDaoSDK.getInstance().pay(data);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }
}

/*
 * Stand-in for the ShanYan one-tap login callback com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {

    void getPhoneInfoStatus(int code, String result);
}

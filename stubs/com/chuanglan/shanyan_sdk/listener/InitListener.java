/*
 * Stand-in for the ShanYan one-tap login callback com.chuanglan.shanyan_sdk.listener.InitListener.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {

    void getInitStatus(int code, String result);
}

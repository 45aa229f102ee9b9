/*
 * Stand-in for the ShanYan one-tap login callback com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {

    void getOneKeyLoginStatus(int code, String result);
}

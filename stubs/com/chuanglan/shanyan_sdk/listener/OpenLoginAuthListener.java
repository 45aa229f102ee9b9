/*
 * Stand-in for the ShanYan one-tap login callback com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {

    void getOpenLoginAuthStatus(int code, String result);
}

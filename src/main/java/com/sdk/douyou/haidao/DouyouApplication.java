/*
 * Forwards the Application lifecycle to HTBSDK: each override first runs the superclass step, then
 * passes this Application to the matching HTBSDK hook at attach, create and terminate.
 */
package com.sdk.douyou.haidao;

import android.app.Application;
import android.content.Context;

import htbsdk.HTBSDK;

public class DouyouApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        HTBSDK.applicationAttachBaseContext(this);;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HTBSDK.applicationOnCreate(this);;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        HTBSDK.applicationOnTerminate(this);;
    }
}

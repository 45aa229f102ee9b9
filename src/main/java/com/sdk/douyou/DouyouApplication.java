/*
 * Application subclass that passes each process lifecycle callback to the DouYou singleton after
 * calling the superclass, giving it this instance and the callback's arguments.
 */
package com.sdk.douyou;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

public class DouyouApplication extends Application {
    public void onCreate() {
        super.onCreate();
        Log.d("Douyou","douyou-onAppCreate");
        DouYou.getInstance().onAppCreate(this);

    }


    /**
     * Android calls this before onCreate, so DouYou receives the base context first.
     */
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        Log.d("Douyou","douyou-onAppAttachBaseContext");
        DouYou.getInstance().onAppAttachBaseContext(this, context);

    }


    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        DouYou.getInstance().onAppConfigurationChanged(this, configuration);

    }


    public void onTerminate() {
        super.onTerminate();
        DouYou.getInstance().onAppTerminate(this);

    }


    public void onLowMemory() {
        super.onLowMemory();
        DouYou.getInstance().onAppLowMemory(this);

    }


    /**
     * The trim level is passed on unchanged.
     */
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        DouYou.getInstance().onAppTrimMemory(this, level);

    }
}

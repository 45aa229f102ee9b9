package com.sdk.douyou.listen;

import android.app.Application;
import android.content.res.Configuration;

/**
 * Application events handed to the game's listener named by the DY_Game_Application meta-data;
 * implementations need a public no-arg constructor.
 */
public interface DouyouApplicationListener {
    void onDyProxyCreate(Application app);

    void onDyProxyAttachBaseContext(Application app);

    void onDyProxyConfigurationChanged(Configuration newConfig);

    void onDyProxyLowMemory();

    void onDyProxyTrimMemory(int level);

    void onDyProxyTerminate(Application app);
}

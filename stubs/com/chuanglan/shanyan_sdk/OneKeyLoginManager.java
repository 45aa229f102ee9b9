/*
 * Stand-in for the ShanYan carrier one-tap login (com.chuanglan.shanyan_sdk.OneKeyLoginManager).
 * No carrier is asked and no auth page is drawn: init succeeds (1022), the number prefetch
 * succeeds (1022), and openLoginAuth reports the page opened (1000) and then a one-tap login
 * (1000) whose result is a JSON object holding a fresh token. Callbacks come on the main thread.
 */
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import java.util.UUID;

public class OneKeyLoginManager {
    private static final String TAG = "OneKeyLoginManager";
    private static final int INIT_OK = 1022;
    private static final int PREFETCH_OK = 1022;
    private static final int LOGIN_OK = 1000;
    /**
     * The stand-in's own answer to a call made before init.
     */
    private static final int NOT_INITIALIZED = 1023;

    private static OneKeyLoginManager instance;
    private boolean debug;
    private boolean initialized;
    private ShanYanUIConfig portraitConfig;
    private ShanYanUIConfig landscapeConfig;

    public static OneKeyLoginManager getInstance() {
        if (instance == null) {
            instance = new OneKeyLoginManager();
        }
        return instance;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void init(Context context, String appId, final InitListener listener) {
        initialized = true;
        log("init appId=" + appId);
        post(new Runnable() {
            @Override
            public void run() {
                // Init reports success whatever the appId, without asking any carrier, whereas the
                // real init can fail.
                listener.getInitStatus(INIT_OK, "init ok");
            }
        });
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        final boolean init = initialized;
        log("getPhoneInfo init=" + init);
        post(new Runnable() {
            @Override
            public void run() {
                listener.getPhoneInfoStatus(init ? PREFETCH_OK : NOT_INITIALIZED, init ? "prefetch ok" : "not initialized");
            }
        });
    }

    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
        portraitConfig = portrait;
        landscapeConfig = landscape;
    }

    public void openLoginAuth(boolean isFinish, final OpenLoginAuthListener openListener, final OneKeyLoginListener loginListener) {
        if (!initialized) {
            post(new Runnable() {
                @Override
                public void run() {
                    openListener.getOpenLoginAuthStatus(NOT_INITIALIZED, "not initialized");
                }
            });
            return;
        }
        log("openLoginAuth themed=" + (portraitConfig != null) + "/" + (landscapeConfig != null));
        // This is a random UUID, not a token issued by ShanYan's service as in the real SDK.
        final String token = UUID.randomUUID().toString();
        post(new Runnable() {
            @Override
            public void run() {
                // Both results come at once, with no page drawn and no tap, whereas the real SDK
                // waits for the user to press the login button.
                openListener.getOpenLoginAuthStatus(LOGIN_OK, "auth page opened");
                loginListener.getOneKeyLoginStatus(LOGIN_OK, "{\"token\":\"" + token + "\"}");
            }
        });
    }
}

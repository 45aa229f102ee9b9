/*
 * Stand-in for the HaiDao channel platform SDK (htbsdk.HTBSDK), which signs the player in to the
 * channel and takes payments. No platform server is asked: sdkInit keeps the logout listener and
 * succeeds; login signs in this device's channel account (a uid kept in the app's preferences) with
 * a fresh token; pay, a billing stand-in, answers unpaid: it charges nothing and reports that
 * nothing was paid; reportData accepts the role data;
 * loginOut signs out and calls the stored logout listener; exit confirms. Lifecycle and application
 * hooks have nothing to do. Callbacks come on the main thread.
 */
package htbsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class HTBSDK {
    private static final String TAG = "HTBSDK";
    private static Activity activity;
    private static HTListener logoutListener;
    private static String loginUid;

    private static void finish(final HTListener listener, final Map<String, String> result, final boolean isSuccess) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(result, isSuccess);
            }
        });
    }

    private static Map<String, String> message(String msg) {
        Map<String, String> result = new HashMap<>();
        result.put("msg", msg);
        return result;
    }

    public static void sdkInit(Activity act, int mode, HTListener initListener, HTListener logout) {
        activity = act;
        logoutListener = logout;
        Log.d(TAG, "sdkInit mode=" + mode);
        finish(initListener, message("init ok"), true);
    }

    public static void login(HTListener listener) {
        if (activity == null) {
            finish(listener, message("not initialized"), false);
            return;
        }
        SharedPreferences sp = activity.getSharedPreferences("htbsdk", Context.MODE_PRIVATE);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = String.valueOf(10000000 + new Random().nextInt(90000000));
            sp.edit().putString("uid", uid).apply();
        }
        loginUid = uid;
        Map<String, String> result = new HashMap<>();
        result.put("uid", uid);
        result.put("token", UUID.randomUUID().toString());
        Log.d(TAG, "login uid=" + uid);
        finish(listener, result, true);
    }

    public static void reportData(Map<String, String> params, HTListener listener) {
        Log.d(TAG, "reportData " + params);
        finish(listener, message("ok"), true);
    }

    public static void pay(Map<String, String> params, HTListener listener) {
        if (loginUid == null) {
            finish(listener, message("not logged in"), false);
            return;
        }
        Log.d(TAG, "pay uid=" + loginUid + " " + params + " (nothing is charged)");
        Map<String, String> result = message("not paid: this stand-in takes no payments");
        result.put("cpOrderId", params.get("cpOrderId"));
        finish(listener, result, false);
    }

    public static void loginOut() {
        Map<String, String> result = message("logout");
        result.put("uid", String.valueOf(loginUid));
        loginUid = null;
        if (logoutListener != null) {
            finish(logoutListener, result, true);
        }
    }

    public static void exit(HTListener listener) {
        finish(listener, message("exit"), true);
    }

    public static void onCreate(Activity act) {
    }

    public static void onStart() {
    }

    public static void onRestart() {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onStop() {
    }

    public static void onDestroy() {
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onConfigurationChanged(Activity act, Configuration newConfig) {
    }

    public static void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
    }

    public static void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void applicationAttachBaseContext(Application application) {
    }

    public static void applicationOnCreate(Application application) {
    }

    public static void applicationOnTerminate(Application application) {
    }
}

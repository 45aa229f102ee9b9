/*
 * Singleton helper that builds plugins by reflection and reads configuration from manifest
 * meta-data and the douyou.properties asset. The pay, user and ad wrappers call initPlugin with a
 * fully qualified class name. It returns null rather than throwing when the class or a usable
 * constructor is missing, so callers check the result for null.
 */
package com.sdk.douyou.fun;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.sdk.douyou.DouYou;
import com.sdk.douyou.util.DouYouSDKParams;
import com.sdk.douyou.util.GameCofigUtil;
import com.sdk.douyou.util.LogUtil;

import java.lang.reflect.Constructor;
import java.util.Map;

public class DouyouPluginFactory {


    private static DouyouPluginFactory instance;

    public static DouyouPluginFactory getInstance() {
        if (instance == null) {
            instance = new DouyouPluginFactory();
        }
        return instance;
    }


    public Object initPlugin(String type) {
        Object obj = null;
        try {
            Log.d("DouyouSDK", "The config of the DouyouSDK is support plugin type:" + type);

            Class<?> clazz = Class.forName(type);
            try {
                // Tries a constructor taking an Activity first, passing DouYou's context. If that
                // fails for any reason, it falls back to the no-argument constructor. Only when
                // both fail are both stack traces printed and null returned.
                Constructor<?> constructor = clazz.getDeclaredConstructor(Activity.class);
                obj = constructor.newInstance(DouYou.getInstance().context);
            } catch (Exception e) {
                try {
                    obj = clazz.getDeclaredConstructor().newInstance();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    e.printStackTrace();
                }
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public Bundle getMetaData(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Never returns null: missing application info or missing meta-data both give an empty
            // Bundle.
            if (appInfo == null || appInfo.metaData == null) {
                return new Bundle();
            }
            return appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.debug("metaData出错");
            return new Bundle();
        }
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public DouYouSDKParams getSDKParams(Context context) {
        Map<String, String> cfg = GameCofigUtil.getAssetPropConfig(context,"douyou.properties");
        return new DouYouSDKParams(cfg);
    }

}

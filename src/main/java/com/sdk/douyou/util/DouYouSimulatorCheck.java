/*
 * Decides whether the app runs in an emulator, using a lazily created singleton that holds no
 * state. It checks the qemu kernel property first, then hardware names, then build fields. It
 * returns true on the first match and false if any step throws.
 */
package com.sdk.douyou.util;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * 模拟器检测
 */
public class DouYouSimulatorCheck {
    private static DouYouSimulatorCheck instance;

    private DouYouSimulatorCheck() {
    }

    public static synchronized DouYouSimulatorCheck getInstance() {
        if (instance == null) {
            instance = new DouYouSimulatorCheck();
        }
        return instance;
    }

    /**
     * 读取系统属性和编译信息判断是否运行在模拟器上
     *
     * @return true 模拟器
     */
    public boolean readSysProperty(Context context) {
        try {
            if ("1".equals(getProperty("ro.kernel.qemu"))) {
                return true;
            }
            // The property and Build.HARDWARE are joined and lowercased so that one set of
            // substring checks covers both.
            String hardware = (getProperty("ro.hardware") + " " + Build.HARDWARE).toLowerCase();
            if (hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox")
                    || hardware.contains("nox") || hardware.contains("ttvm")) {
                return true;
            }
            String product = Build.PRODUCT.toLowerCase();
            // The MODEL, MANUFACTURER and FINGERPRINT prefix checks are case-sensitive, while
            // product is lowercased; a product such as "sdk_gphone_x86" matches
            // startsWith("sdk_").
            return Build.FINGERPRINT.startsWith("generic")
                    || Build.FINGERPRINT.toLowerCase().contains("vbox")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for")
                    || Build.MANUFACTURER.contains("Genymotion")
                    || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                    || product.equals("sdk") || product.startsWith("sdk_") || product.contains("_sdk");
        } catch (Exception e) {
            LogUtil.debug("模拟器检测失败：" + e);
            // A failed check reports false, the same answer as a real device.
            return false;
        }
    }

    /**
     * 通过android.os.SystemProperties读取系统属性，读不到返回""
     */
    private String getProperty(String key) throws Exception {
        // The SystemProperties class is reached by reflection; any lookup or invoke failure
        // propagates to the catch in readSysProperty.
        Class<?> clazz = Class.forName("android.os.SystemProperties");
        Method get = clazz.getMethod("get", String.class);
        String value = (String) get.invoke(null, key);
        return value == null ? "" : value;
    }
}

/*
 * Reads device identifiers and whether the QQ app is installed, turning missing values into an
 * empty string or false so that callers never get null.
 */
package com.sdk.douyou.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息
 */
public class DeviceUtil {

    /**
     * 获取ANDROID_ID，取不到时返回""
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * 获取IMEI，无权限或系统不允许（Android 10以上）时返回""
     */
    public static String getIMEI(Context context) {
        try {
            // A null manager and a SecurityException from getDeviceId both land in the catch and
            // yield an empty string.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            LogUtil.debug("获取IMEI失败：" + e);
            return "";
        }
    }

    /**
     * 是否安装了QQ
     */
    public static boolean isQQClientAvailable(Context context) {
        try {
            // Flag 0 asks for no extra package details, since only whether the lookup throws
            // matters.
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

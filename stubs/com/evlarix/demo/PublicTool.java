/*
 * Stand-in for the Unity game shell (a host program that is not rebuilt): its helper that reads
 * the application's manifest meta-data.
 */
package com.evlarix.demo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PublicTool {

    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The meta-data value under key as an int, or def when the manifest has none. */
    public static int GetIntInAppMetaData(Context context, String key, int def) {
        Bundle meta = metaData(context);
        return meta == null ? def : meta.getInt(key, def);
    }

    /** The meta-data value under key as text (numbers too), or def when the manifest has none. */
    public static String GetStringInAppMetaData(Context context, String key, String def) {
        Bundle meta = metaData(context);
        Object value = meta == null ? null : meta.get(key);
        return value == null ? def : String.valueOf(value);
    }
}

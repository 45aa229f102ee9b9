/*
 * Checks runtime permissions against the stored context, stopping at the first denied one.
 */
package com.sdk.douyou.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限检查
 */
public class PermissionsChecker {
    private final Context mContext;

    public PermissionsChecker(Context context) {
        mContext = context;
    }

    /**
     * @return 有任一权限未授予时返回true
     */
    public boolean lacksPermissions(String... permissions) {
        // With no permissions passed, the loop never runs and the result is false, meaning nothing
        // is lacking.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Stand-in for the MSA OAID SDK entry (com.bun.miitmdid.core.MdidSdkHelper). No device maker's id
 * service is present, so every device is unsupported: InitSdk returns 1008612 and reports
 * OnSupport(false, null) to the listener on the main thread.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isLogOn, final IIdentifierListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnSupport(false, null);
            }
        });
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}

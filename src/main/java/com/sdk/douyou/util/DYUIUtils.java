/*
 * Sizes and centres a dialog-style activity's window from the screen metrics and the current
 * orientation, writing the result back through the window's layout attributes.
 */
package com.sdk.douyou.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class DYUIUtils {

    /**
     * 按横竖屏设置弹窗式Activity的窗口大小并居中，在setContentView之前调用
     * 横屏：宽为屏宽的3/5，高为屏高的2.6/3；竖屏：宽为屏宽的2.5/3，高为屏高的1.5/3
     */
    public static void setWindowSize(Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = metrics.widthPixels / 5 * 3;
            // Integer division runs before the factor is applied: a 2340×1080 landscape screen
            // gives 2340/5*3 = 1404 wide, and 1080/3 = 360, times 2.6 = 936 high.
            params.height = (int) (metrics.heightPixels / 3 * 2.6);
        } else {
            params.width = (int) (metrics.widthPixels / 3 * 2.5);
            params.height = (int) (metrics.heightPixels / 3 * 1.5);
        }
        // Changes to params take effect only once they are written back here.
        window.setAttributes(params);
    }
}

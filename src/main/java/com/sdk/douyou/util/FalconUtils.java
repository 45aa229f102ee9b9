/*
 * Captures the activity, together with any dialog windows over it, into a file. Falcon's own
 * failure exception is turned into IOException so that callers handle one checked type.
 */
package com.sdk.douyou.util;

import android.app.Activity;

import com.jraska.falcon.Falcon;

import java.io.File;
import java.io.IOException;

/**
 * 截屏（包含Activity上显示的Dialog窗口），由Falcon完成
 */
public class FalconUtils {

    /**
     * 把activity及其弹窗截图写入file，失败时抛出IOException
     */
    public static void takeScreenshot(Activity activity, File file) throws IOException {
        try {
            Falcon.takeScreenshot(activity, file);
        } catch (Falcon.UnableToTakeScreenshotException e) {
            throw new IOException(e);
        }
    }
}

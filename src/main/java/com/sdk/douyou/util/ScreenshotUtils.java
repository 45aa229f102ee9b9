/*
 * Saves a screenshot of an Activity as a PNG inside a folder named after the app, then asks the
 * media scanner to index it. copytocustompicturelib gets the target from createFile, which joins
 * getRealPath with getAppName. getRealPath gives the external storage root when it is mounted and
 * the app cache dir otherwise. FalconUtils then writes the image, and the file's Uri is broadcast.
 */
package com.sdk.douyou.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class ScreenshotUtils {
    /**
     * 截屏文件复制到自定义文件夹
     *
     * @param context
     */
    public static void copytocustompicturelib(Activity context) throws IOException {
        // The file name is the current time in whole seconds, so 1700000000123 ms gives
        // "1700000000.png". Two shots within the same second reuse the same file, because
        // createFile returns an existing file.
        final File outputFile = createFile(context, getAppName(context),
                System.currentTimeMillis() / 1000 + ".png");
        FalconUtils.takeScreenshot(context,outputFile);
        final Uri uri = Uri.fromFile(outputFile);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri);
        context.sendBroadcast(scanFileIntent);
    }

    /**
     * 创建分类所属的文件夹，如网易云音乐等等
     *
     * @param context
     * @param path    文件路径 如getAppName
     * @param Name    文件名称
     * @return
     * @throws IOException
     */
    public static File createFile(Context context, String path, String Name) throws IOException {
        // For example, root R and app name Game give R/Game/. If the folder cannot be made,
        // createNewFile throws IOException to the caller.
        String subForder = getRealPath(context) + "/" + path + "/";
        File foder = new File(subForder);
        if (!foder.exists()) {
            foder.mkdirs();
        }
        File myCaptureFile = new File(subForder, Name);
        if (!myCaptureFile.exists()) {
            myCaptureFile.createNewFile();
        }
        return myCaptureFile;
    }

    /**
     * 获取存储路径
     *
     * @param context
     * @return
     */
    public static String getRealPath(Context context) {
        String recAudioPath;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //获得根目录
            recAudioPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            Log.i("swl", "recAudioPath1 = " + recAudioPath);
        } else {
            // 获取内部储存的cachce路径
            recAudioPath = context.getCacheDir().getPath();
            Log.i("swl", "recAudioPath2 = " + recAudioPath);
        }
        return recAudioPath;
    }

    /**
     * 获取当前应用名称
     *
     * @return
     */
    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();

        // Stays "" if the package lookup fails. The folder path then becomes R// and files land
        // directly in the storage root.
        String appName = "";
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }
}

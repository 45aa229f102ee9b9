/*
 * Small context helpers that read one application meta-data entry as text, copy text to the
 * clipboard with a toast, and read a UTF-8 text asset. The two readers fail soft, returning null
 * or an empty string.
 */
package com.sdk.douyou.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DouYouSDKTools {

    /**
     * 读取application下的meta-data，数字类型的值也按文本返回
     *
     * @return 值的文本，没有该项时返回null
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData == null || !metaData.containsKey(key)) {
                return null;
            }
            // The manifest stores numeric and boolean values as such, so String.valueOf turns an
            // integer 100 into "100" and a boolean into "true" or "false".
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 复制到剪贴板并提示
     *
     * @param text 复制的内容
     * @param tip  提示的前缀，如"你的礼包码是"
     */
    public static void copy(Context context, String text, String tip) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The tip doubles as the clip's label.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(tip, text));
        Toast.makeText(context, tip + "：" + text + "，已复制", Toast.LENGTH_SHORT).show();
    }

    /**
     * 读取assets下的文本文件（UTF-8），失败返回""
     */
    public static String getFromAsset(Context context, String fileName) {
        StringBuilder result = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Newlines go only between lines, so a file "a\nb\n" reads as "a\nb", and CRLF
                // endings also become "\n". An empty asset returns "" just as a failure does.
                if (result.length() > 0) {
                    result.append("\n");
                }
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return result.toString();
    }
}

/*
 * Keeps one SharedPreferences file behind a process-wide singleton. init picks the file, and the
 * typed getters and putters then read and write it.
 */
package com.sdk.douyou.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences封装，每个渠道一个文件（init时指定文件名）
 */
public class SpUtil {
    private static SpUtil instance;
    private SharedPreferences sp;

    private SpUtil() {
    }

    public static synchronized SpUtil getInstance() {
        if (instance == null) {
            instance = new SpUtil();
        }
        return instance;
    }

    /**
     * 打开名为name的配置文件，可重复调用（重新初始化时切换文件）
     */
    public void init(Context context, String name) {
        // A later call swaps the file for every caller at once, since all of them share this one
        // instance.
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    //init之前读取返回默认值，写入忽略
    public String getString(String key, String defValue) {
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp == null ? defValue : sp.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        if (sp != null) {
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a get right after a put sees the new value.
            sp.edit().putString(key, value).apply();
        }
    }

    public void putInt(String key, int value) {
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }

    public void putBoolean(String key, boolean value) {
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }
}

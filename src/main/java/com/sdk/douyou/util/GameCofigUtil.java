/*
 * Reads game settings from the douyou.properties asset. Each getter opens and parses the asset
 * again and returns one key's value. It logs an empty value, and every getter except getIsDebug
 * also shows a toast for it. If the asset cannot be read, the getter returns "".
 * getAssetPropConfig instead loads any named asset as UTF-8 into a map of trimmed keys and values,
 * and returns null on any failure.
 */
package com.sdk.douyou.util;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class GameCofigUtil {

    //判断SDK是否调试模式
    public static String getIsDebug(Context context) {
        // "" stays the result when the asset cannot be opened or parsed. getProperty returns null
        // for an absent key, and "".equals(null) is false, so the warning fires only for a key
        // that is present with an empty value.
        String isDebug = "";
        Properties properties = new Properties();
        // try-with-resources closes the asset stream even when load throws. Loading from an
        // InputStream decodes the file as ISO 8859-1, unlike the UTF-8 reader in
        // getAssetPropConfig.
        try (InputStream in = context.getAssets().open("douyou.properties")) {
            properties.load(in);
            isDebug = properties.getProperty("isDebug");
            if ("".equals(isDebug)) {
                LogUtil.debug("参数配置错误,appsecret获取失败");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isDebug;
    }

    //获取闪验的shanyan_appId
    public static String getShanYanAppId(Context context) {
        String shanyan_appId = "";
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("douyou.properties")) {
            properties.load(in);
            shanyan_appId = properties.getProperty("shanyan_appId");
            // Unlike getIsDebug, an empty value is also shown to the user as a short toast.
            if ("".equals(shanyan_appId)) {
                LogUtil.debug("参数配置错误,appsecret获取失败");
                Toast.makeText(context, "缺参数", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return shanyan_appId;
    }

    //获取闪验的shanyan_appKey
    public static String getShanYanAppKey(Context context) {
        String shanyan_appKey = "";
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("douyou.properties")) {
            properties.load(in);
            shanyan_appKey = properties.getProperty("shanyan_appKey");
            if ("".equals(shanyan_appKey)) {
                LogUtil.debug("参数配置错误,appsecret获取失败");
                Toast.makeText(context, "缺参数", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return shanyan_appKey;
    }

    //获取isWalleHum
    public static String getIsWalleHum(Context context) {
        String isWalleHum = "";
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("douyou.properties")) {
            properties.load(in);
            isWalleHum = properties.getProperty("isWalleHum");
            if ("".equals(isWalleHum)) {
                LogUtil.debug("参数配置错误,appsecret获取失败");
                Toast.makeText(context, "缺参数", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isWalleHum;
    }

    //获取isTouTiao
    public static String getIsTouTiao(Context context) {
        String isTouTiao = "";
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("douyou.properties")) {
            properties.load(in);
            isTouTiao = properties.getProperty("isTouTiao");
            // The toast here names the key, unlike the generic message the other getters show.
            if ("".equals(isTouTiao)) {
                LogUtil.debug("参数配置错误,appsecret获取失败");
                Toast.makeText(context, "isTouTiao缺参数", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isTouTiao;
    }

    /**
     * 读取Assets目录下文件配置
     *
     * @param context
     * @param assetsPropertiesFile Assets目下的配置文件名
     * @return 配置键值对，读取失败返回null
     */
    public static Map<String, String> getAssetPropConfig(Context context, String assetsPropertiesFile) {
        // The UTF-8 reader lets non-ASCII values in the asset decode correctly.
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(assetsPropertiesFile), "UTF-8")) {
            Properties pro = new Properties();
            pro.load(reader);
            Map<String, String> map = new HashMap<>();
            for (Map.Entry<Object, Object> entry : pro.entrySet()) {
                // Keys are trimmed, so two distinct property keys can become the same string.
                // containsKey keeps whichever comes first from the entry set, and that iteration
                // order is not specified.
                String keyStr = entry.getKey().toString().trim();
                String keyVal = entry.getValue().toString().trim();
                if (!map.containsKey(keyStr)) {
                    map.put(keyStr, keyVal);
                }
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Wraps the configuration map in read-only lookups. Text values come back as stored, and numbers
 * are parsed on each getInt call.
 */
package com.sdk.douyou.util;

import java.util.HashMap;
import java.util.Map;

/**
 * assets/douyou.properties 中的配置参数
 */
public class DouYouSDKParams {
    private final Map<String, String> configs;

    /**
     * @param configs 配置键值对，读取配置失败时为null
     */
    public DouYouSDKParams(Map<String, String> configs) {
        // Substituting an empty map keeps both lookups from hitting a null map when reading the
        // configuration failed.
        this.configs = configs == null ? new HashMap<String, String>() : configs;
    }

    /**
     * @return 配置值，没有该项时返回null
     */
    public String getString(String key) {
        return configs.get(key);
    }

    /**
     * 没有该项或不是数字时抛出NumberFormatException
     */
    public int getInt(String key) {
        return Integer.parseInt(configs.get(key));
    }
}

/*
 * Converts between second-based timestamps, millisecond ones and date text.
 */
package com.sdk.douyou.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * 10位（秒）时间戳转日期文本，不是数字时原样返回（如""）
     */
    public static String stampToDateTen(String stamp) {
        try {
            long seconds = Long.parseLong(stamp);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            // Date takes milliseconds, so the seconds are scaled by 1000, and the text uses the
            // device's default time zone.
            return format.format(new Date(seconds * 1000));
        } catch (NumberFormatException e) {
            return stamp;
        }
    }

    /**
     * 毫秒时间戳转10位（秒）时间戳
     */
    public static long timestampConvent(long millis) {
        // Truncates, so 1999 ms gives 1.
        return millis / 1000;
    }
}

/*
 * Formats epoch milliseconds in the device time zone with a new SimpleDateFormat on each call, so
 * no formatter is shared between threads.
 */
package com.taltanix.daijia.consumer.szkbcxclient.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateFormatUtils {
    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}

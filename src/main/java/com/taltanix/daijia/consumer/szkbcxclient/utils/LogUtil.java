/*
 * Passes error-level messages straight to android.util.Log.
 */
package com.taltanix.daijia.consumer.szkbcxclient.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

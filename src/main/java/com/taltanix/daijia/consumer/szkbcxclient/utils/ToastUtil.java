/*
 * Shows a short toast with the given text on the given context.
 */
package com.taltanix.daijia.consumer.szkbcxclient.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastUtil {
    public static void showMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}

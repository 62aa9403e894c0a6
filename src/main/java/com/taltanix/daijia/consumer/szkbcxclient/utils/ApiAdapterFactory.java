/*
 * Hands out one shared ApiAdapter whose applyPreferenceChanges commits an editor with apply, which
 * updates memory at once and writes to disk in the background.
 */
package com.taltanix.daijia.consumer.szkbcxclient.utils;

import android.content.SharedPreferences;

/**
 * 按系统版本提供的接口适配
 */
public class ApiAdapterFactory {
    private static final ApiAdapter apiAdapter = new ApiAdapter();

    public static ApiAdapter getApiAdapter() {
        return apiAdapter;
    }

    public static class ApiAdapter {
        public void applyPreferenceChanges(SharedPreferences.Editor editor) {
            editor.apply();
        }
    }
}

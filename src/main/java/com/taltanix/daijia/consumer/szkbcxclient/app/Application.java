/*
 * Stores the application context statically in onCreate so code without a Context can reach it
 * later; before that, getContext returns null.
 */
package com.taltanix.daijia.consumer.szkbcxclient.app;

import android.content.Context;

/**
 * 应用基类，保存全局 Context
 */
public class Application extends android.app.Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}

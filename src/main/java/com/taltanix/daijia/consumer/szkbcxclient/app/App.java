/*
 * Application subclass that publishes itself through a static accessor set in onCreate, so me()
 * returns null until then. It also opens the shared "em" preferences file in private mode.
 */
package com.taltanix.daijia.consumer.szkbcxclient.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 乘客端 Application
 */
public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App me() {
        return instance;
    }

    /*应用共用的 SharedPreferences*/
    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences("em", Context.MODE_PRIVATE);
    }
}

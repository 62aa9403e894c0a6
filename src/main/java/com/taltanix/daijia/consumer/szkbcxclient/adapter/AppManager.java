/*
 * Keeps one process-wide stack of activities that callers push and pop themselves; the activity
 * pushed last is reported as current.
 */
package com.taltanix.daijia.consumer.szkbcxclient.adapter;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity 栈管理
 */
public class AppManager {
    private static final AppManager instance = new AppManager();

    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Removes only the first equal entry, so an activity added twice is still held once.
        activityStack.remove(activity);
    }

    /*栈顶 Activity，没有时为 null*/
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }
}

/*
 * Helpers that report which activity is on top of the AppManager stack and whether this app's
 * process is outside the foreground.
 */
package com.taltanix.daijia.consumer.szkbcxclient.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.taltanix.daijia.consumer.szkbcxclient.adapter.AppManager;

import java.util.List;

/**
 * 工具类
 */
public class Utils {

    /*当前显示的 Activity 类名，没有时为空串*/
    public static String getCurrentActivityName(Context context) {
        Activity activity = AppManager.getAppManager().currentActivity();
        // The answer is only as current as the AppManager stack that activities maintain
        // themselves.
        return activity == null ? "" : activity.getClass().getName();
    }

    /*本进程不在前台即为后台运行*/
    public static boolean isRunningInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // A process matches by its pid or by a name equal to the package name, and the
                // first match decides; for example, importance FOREGROUND gives false.
                if (process.pid == Process.myPid() || process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // With no process list or no matching entry, the app is reported as running in the
        // background.
        return true;
    }
}

package com.taltanix.daijia.consumer.szkbcxclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Helpers the tests share: server replies arrive on other threads and land on the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The looper is idled before each check so queued replies run first. The condition fails
        // after 5 s, and the sleep lets other threads post.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
        }
    }

    /** The "em" preferences every part of the app uses. */
    public static SharedPreferences prefs() {
        // This must be the file the app reads, or logIn has no effect.
        return RuntimeEnvironment.getApplication().getSharedPreferences("em", Context.MODE_PRIVATE);
    }

    /** A user who has agreed and logged in with this phone. */
    public static void logIn(String phone) {
        // commit() writes the values before the test goes on, unlike apply().
        prefs().edit().putBoolean("isAgreed", true).putBoolean("login", true).putString("phone", phone).commit();
    }
}

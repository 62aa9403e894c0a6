/*
 * Stand-in for the support library's FragmentActivity (the support library is served only from a
 * repository these machines don't reach): the platform Activity does the work.
 */
package android.support.v4.app;

import android.app.Activity;

/**
 * Lacks getSupportFragmentManager, unlike the support library.
 */
public class FragmentActivity extends Activity {
}

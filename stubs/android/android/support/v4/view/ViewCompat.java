/*
 * Stand-in for the support library's ViewCompat: the member the app calls, handing on to View.
 */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static void setFitsSystemWindows(View view, boolean fitSystemWindows) {
        view.setFitsSystemWindows(fitSystemWindows);
    }
}

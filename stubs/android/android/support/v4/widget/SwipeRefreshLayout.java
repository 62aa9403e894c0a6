/*
 * Stand-in for the support library's SwipeRefreshLayout: only its inflating constructor is used.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Only a FrameLayout here; no pull-to-refresh, unlike the support library.
 */
public class SwipeRefreshLayout extends FrameLayout {

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Stand-in for the support library's ViewPager: only its inflating constructor is used.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Only a FrameLayout here; nothing pages, unlike the support library.
 */
public class ViewPager extends FrameLayout {

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Stand-in for the support library's RecyclerView: only its inflating constructor is used.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Only a FrameLayout here; no adapter or recycling, unlike the support library.
 */
public class RecyclerView extends FrameLayout {

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

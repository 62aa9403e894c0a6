/*
 * Plain View with no drawing or state of its own, built only through XML inflation.
 */
package com.taltanix.daijia.consumer.szkbcxclient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 广告页指示器
 */
public class IndicatorView extends View {

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

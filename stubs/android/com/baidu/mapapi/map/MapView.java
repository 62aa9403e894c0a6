/*
 * Stand-in for the Baidu map SDK's MapView, a map renderer whose native libraries can't load
 * here: a plain inflatable view showing a solid placeholder colour.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xC8, 0xE6, 0xC9));
    }
}

/*
 * Tests XListView's pull-to-refresh header and load-more footer directly. The list holds two rows
 * in a bare Activity, and every listener call is recorded in calls. pull() simulates a finger drag
 * and is also used by the screen tests.
 */
package com.taltanix.daijia.consumer.szkbcxclient.xlist;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taltanix.daijia.consumer.szkbcxclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
    /**
     * Each listener call appends one word, so a single string compares both the order and the
     * number of calls.
     */
    private final StringBuilder calls = new StringBuilder();
    private XListView list;

    /** Drags the list down by dy pixels from its top and lets go, as a finger would. */
    public static void pull(View list, float dy) {
        long t = SystemClock.uptimeMillis();
        // The drag goes down at y 5, makes ten moves of a tenth of dy each and lifts at the last
        // point: dy 300 moves in 30-pixel steps to y 305.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 50, 5 + dy * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 50, 5 + dy, 0));
    }

    private String text(int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    private void open() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Built in code with a null AttributeSet rather than inflated from a layout.
        list = new XListView(activity, null);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override public void onRefresh() { calls.append("refresh "); }
            @Override public void onLoadMore() { calls.append("more "); }
        });
        activity.setContentView(list);
    }

    @Test
    public void onlyAPullPastTheHeaderRefreshesAndOnlyOnceUntilStopped() {
        open();
        // A 60-pixel pull does not pass the header's trigger height, so no refresh is requested.
        pull(list, 60);
        assertEquals("", calls.toString());
        // A 300-pixel pull passes it, and the header shows its loading hint while the refresh
        // runs.
        pull(list, 300);
        assertEquals("正在加载…", text(R.id.xlistview_header_hint));
        pull(list, 300);
        // The second pull, made while the refresh is still running, adds no call.
        assertEquals("refresh ", calls.toString());
        // stopRefresh returns the hint to idle and collapses the header content to height 0, so
        // the next pull can refresh again.
        list.stopRefresh();
        list.setRefreshTime("2026-12-05 10:00");
        assertEquals("下拉刷新", text(R.id.xlistview_header_hint));
        assertEquals("2026-12-05 10:00", text(R.id.xlistview_header_time));
        assertEquals(0, list.findViewById(R.id.xlistview_header_content).getLayoutParams().height);
        pull(list, 300);
        assertEquals("refresh refresh ", calls.toString());
    }

    @Test
    public void footerShowsWhileEnabledAndTapLoadsOnceUntilStopped() {
        open();
        View footer = list.findViewById(R.id.xlistview_footer_hint);
        // The footer stays hidden until setPullLoadEnable(true).
        assertEquals(View.GONE, footer.getVisibility());
        list.setPullLoadEnable(true);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        footer.performClick();
        // The second tap, made while the first load is still running, is ignored. stopLoadMore
        // lets the next tap load again.
        assertEquals("more ", calls.toString());
        list.stopLoadMore();
        footer.performClick();
        assertEquals("more more ", calls.toString());
    }
}

/*
 * ListView whose header grows as the user drags down from the top, firing onRefresh when released
 * past the header's layout height, plus a footer that fires onLoadMore when tapped. The refreshing
 * and loading flags stop each callback from firing again until stopRefresh or stopLoadMore clears
 * them, so the listener must call those when its work ends. The header's natural height is read
 * once from the layout as the refresh threshold, then the header is collapsed to zero until a drag
 * opens it.
 */
package com.taltanix.daijia.consumer.szkbcxclient.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.taltanix.daijia.consumer.szkbcxclient.R;

/**
 * 下拉刷新、点击加载更多的 ListView
 */
public class XListView extends ListView {
    /*手指移动距离与头部拉开高度之比*/
    private static final float OFFSET_RATIO = 1.8f;

    private final View headerContent;
    private final TextView headerHint;
    private final TextView headerTime;
    private final TextView footerView;
    /**
     * Header content height from the XML layout, used both as the release threshold and as the
     * height held while a refresh runs.
     */
    private final int refreshHeight;

    private IXListViewListener listener;
    /**
     * -1 means no gesture is in progress; it is reset on every action other than down or move.
     */
    private float lastY = -1;
    private boolean refreshing;
    private boolean loading;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.xlistview_header, this, false);
        headerContent = header.findViewById(R.id.xlistview_header_content);
        headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
        headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        // Must be read before setHeaderHeight(0) overwrites the same layout params object.
        refreshHeight = headerContent.getLayoutParams().height;
        setHeaderHeight(0);
        addHeaderView(header);

        View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
        footerView = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a load is running or before a listener is set.
                if (!loading && listener != null) {
                    loading = true;
                    footerView.setText(R.string.xlistview_footer_loading);
                    listener.onLoadMore();
                }
            }
        });
        // Hidden until setPullLoadEnable(true) is called.
        footerView.setVisibility(GONE);
        addFooterView(footer);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerContent.getLayoutParams();
        // Clamped so an upward drag never yields a negative height.
        params.height = Math.max(height, 0);
        headerContent.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used, so the list scrolling under the finger does not
                // shift the reference point.
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int height = headerContent.getLayoutParams().height;
                // Resizes only when the list is at its top and the header is already open or the
                // finger moves down. Upward drags can therefore shrink an open header while normal
                // scrolling is left alone.
                if (!refreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
                    // For example, a 90 px finger move adds 90 / 1.8 = 50 px of header.
                    height += (int) (deltaY / OFFSET_RATIO);
                    setHeaderHeight(height);
                    headerHint.setText(height > refreshHeight ? R.string.xlistview_header_hint_ready
                            : R.string.xlistview_header_hint_normal);
                }
                break;
            // Up, cancel and any other action end the gesture.
            default:
                lastY = -1;
                if (!refreshing) {
                    // Released past the threshold, the header is held at its natural height and
                    // the refresh starts; otherwise the header collapses.
                    if (headerContent.getLayoutParams().height > refreshHeight && listener != null) {
                        refreshing = true;
                        headerHint.setText(R.string.xlistview_header_hint_loading);
                        setHeaderHeight(refreshHeight);
                        listener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // Every event is still passed on, so the list scrolls as usual.
        return super.onTouchEvent(ev);
    }

    public void setPullLoadEnable(boolean enable) {
        footerView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        // Guarded, so a call with no refresh running leaves a header that is being dragged alone.
        if (refreshing) {
            refreshing = false;
            headerHint.setText(R.string.xlistview_header_hint_normal);
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        // Clearing the flag re-enables footer taps.
        loading = false;
        footerView.setText(R.string.xlistview_footer_hint_normal);
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /**
     * 刷新、加载更多回调
     */
    public interface IXListViewListener {
        /**
         * Called once per release past the threshold; no further call comes until stopRefresh.
         */
        void onRefresh();

        /**
         * Called once per footer tap; no further call comes until stopLoadMore.
         */
        void onLoadMore();
    }
}

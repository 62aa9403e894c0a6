/*
 * Handles a tap on one service-type label. It hides the map web view and the swipe-refresh list,
 * marks a service click, sets currentServiceType to str_zuCe, and clears the activity's isFreight
 * and isPaotui flags. It then resets the background and text color of the service_type view in
 * every child of noScrollContainer. Finally it highlights txtzuche with the corners_service_type
 * background and white text.
 */
package com.taltanix.daijia.consumer.szkbcxclient.view;

import android.view.View;
import android.widget.TextView;

import com.taltanix.daijia.consumer.szkbcxclient.R;

/**
 * 点击 服务类型 改变颜色
 */
class ServiceTypeClickListener implements View.OnClickListener {

    final TextView txtzuche;
    final MapActivity activity;

    ServiceTypeClickListener(MapActivity  activity, TextView txtzuche) {
        this.activity = activity;
        this.txtzuche = txtzuche;
    }

    @Override
    public void onClick(View v) {
        activity.map_webView.setVisibility(View.GONE);
        activity.swipeRefreshLayout.setVisibility(View.GONE);
        activity.isServiceOnclick = true;
        activity.currentServiceType = activity.str_zuCe;
        activity.isFreight = false;//不是货运
        activity.isPaotui = false;
        // Each child must hold a TextView with the ID service_type; otherwise the cast fails, or
        // the calls fail on a missing view.
        for (int idx = 0; idx < activity.noScrollContainer.getChildCount(); idx++) {
            TextView txt = (TextView) activity.noScrollContainer.getChildAt(idx).findViewById(R.id.service_type);
            txt.setBackgroundDrawable(null);
            txt.setTextColor(activity.getResources().getColor(R.color.black_bg));
        }
        txtzuche.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.corners_service_type));
        txtzuche.setTextColor(activity.getResources().getColor(R.color.white));

    }
}

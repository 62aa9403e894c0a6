/*
 * Shows orders in the shared three-line record row, with a title formatted from a string resource
 * and the price and time as detail and date.
 */
package com.taltanix.daijia.consumer.szkbcxclient.adapter;

import android.content.Context;
import android.widget.TextView;

import com.taltanix.daijia.consumer.szkbcxclient.R;
import com.taltanix.daijia.consumer.szkbcxclient.data.OrderInfo;

import java.util.List;

/**
 * 我的订单
 */
public class MyOrderAdapter extends RecordAdapter<OrderInfo> {
    /**
     * Kept here because RecordAdapter's own context is private, and bind needs one to format
     * order_title.
     */
    private final Context context;

    public MyOrderAdapter(Context context, List<OrderInfo> orders) {
        super(context, orders);
        this.context = context;
    }

    @Override
    protected void bind(OrderInfo item, TextView title, TextView detail, TextView date) {
        // order_title receives serviceType and contact as its first and second format arguments.
        title.setText(context.getString(R.string.order_title, item.serviceType, item.contact));
        detail.setText(item.price);
        date.setText(item.time);
    }
}

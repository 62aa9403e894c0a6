/*
 * Order detail screen that differs from the running one only in its title.
 */
package com.taltanix.daijia.consumer.szkbcxclient.view;

import com.taltanix.daijia.consumer.szkbcxclient.R;

/**
 * 订单评价
 */
public class OrderDetailReview extends OrderDetailRunning {

    @Override
    protected int titleId() {
        return R.string.order_review;
    }
}

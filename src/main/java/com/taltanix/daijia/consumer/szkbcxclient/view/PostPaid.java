/*
 * Order detail screen reused for payment, differing only in its title.
 */
package com.taltanix.daijia.consumer.szkbcxclient.view;

import com.taltanix.daijia.consumer.szkbcxclient.R;

/**
 * 订单支付
 */
public class PostPaid extends OrderDetailRunning {

    @Override
    protected int titleId() {
        return R.string.post_paid;
    }
}

/*
 * Shows an order detail layout whose title comes from titleId, which subclasses override. Its
 * label formats the "orderId" extra, which is 0 when the extra is absent.
 */
package com.taltanix.daijia.consumer.szkbcxclient.view;

import android.os.Bundle;
import android.widget.TextView;

import com.taltanix.daijia.consumer.szkbcxclient.R;

/**
 * 进行中的订单
 */
public class OrderDetailRunning extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        ((TextView) findViewById(R.id.tv_title)).setText(titleId());
        ((TextView) findViewById(R.id.order_label)).setText(getString(R.string.order_label,
                getIntent().getLongExtra("orderId", 0)));
    }

    /*标题*/
    protected int titleId() {
        // The review and payment screens override this to reuse the layout under another title.
        return R.string.order_running;
    }
}

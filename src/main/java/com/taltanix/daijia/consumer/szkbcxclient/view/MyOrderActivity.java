/*
 * Lists the user's orders for one service type. The type arrives as the "serviceType" intent extra
 * and also prefixes the screen title. The adapter is built over the orders list field, and the
 * page callback fills that same list. onRefresh asks the API for page 0 of the stored phone's
 * orders of that type, and the no-order hint ends up visible only when the list is still empty.
 */
package com.taltanix.daijia.consumer.szkbcxclient.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taltanix.daijia.consumer.szkbcxclient.R;
import com.taltanix.daijia.consumer.szkbcxclient.adapter.MyOrderAdapter;
import com.taltanix.daijia.consumer.szkbcxclient.app.ApiService;
import com.taltanix.daijia.consumer.szkbcxclient.app.RetrofitUtils;
import com.taltanix.daijia.consumer.szkbcxclient.data.OrderInfo;
import com.taltanix.daijia.consumer.szkbcxclient.presenter.PageCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单：按服务类型列出
 */
public class MyOrderActivity extends BaseActivity {
    TextView no_order;
    String serviceType;
    /**
     * Shared by the adapter and the page callback, so it must stay this one list object rather
     * than be replaced.
     */
    List<OrderInfo> orders = new ArrayList<OrderInfo>();
    MyOrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        serviceType = getIntent().getStringExtra("serviceType");
        ((TextView) findViewById(R.id.tv_title)).setText(serviceType + getString(R.string.my_order));
        no_order = (TextView) findViewById(R.id.no_order);
        adapter = new MyOrderAdapter(this, orders);
        ((ListView) findViewById(R.id.order_list)).setAdapter(adapter);
        // Runs only after the adapter and hint are bound, because the callback uses both.
        onRefresh();
    }

    /*重新加载订单*/
    public void onRefresh() {
        // An empty string is sent when no phone has been saved.
        String phone = getMyPreferences().getString("phone", "");
        RetrofitUtils.create(ApiService.class).pageOrder(phone, serviceType, 0,
                new PageCallback<OrderInfo>(this, this, orders, adapter, true, OrderInfo.class) {
                    @Override
                    protected void onPage(boolean full) {
                    }

                    @Override
                    protected void stopRefresh() {
                        // Visibility follows the list's final content: zero orders show the hint,
                        // and one matching order hides it.
                        no_order.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }
}

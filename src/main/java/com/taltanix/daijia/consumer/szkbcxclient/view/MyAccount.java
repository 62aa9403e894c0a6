/*
 * Lists the passenger's account records in a pull-to-refresh XListView backed by
 * MyAccountPresenter, which owns the adapter and the records list and reports back through the
 * view interface. onCreate binds the views by ID, sets up the list and requests page 0, passing
 * the page as a string. A refresh resets the page to 0 and load-more increments it; each sends the
 * query after a two-second delay on a main-thread handler.
 */
package com.taltanix.daijia.consumer.szkbcxclient.view;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.taltanix.daijia.consumer.szkbcxclient.R;
import com.taltanix.daijia.consumer.szkbcxclient.adapter.MyAccountAdapter;
import com.taltanix.daijia.consumer.szkbcxclient.presenter.MyAccountPresenter;
import com.taltanix.daijia.consumer.szkbcxclient.utils.DateFormatUtils;
import com.taltanix.daijia.consumer.szkbcxclient.viewInterface.MyAccountViewInterface;
import com.taltanix.daijia.consumer.szkbcxclient.xlist.XListView;

/**
 * 乘客---我的 账户
 */
public class MyAccount extends BaseActivity implements MyAccountViewInterface,
    XListView.IXListViewListener {

    private XListView accountList;
    private TextView no_record;
    Handler mHandler;

    MyAccountPresenter presenter;
    /** ListView-----adapter*/
    MyAccountAdapter adapter;
    /**
     * This zero-based page counter is sent to the presenter as a string, for example "1" after one
     * load-more.
     */
    int page = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        accountList = (XListView) findViewById(R.id.my_account_xlist);
        no_record = (TextView) findViewById(R.id.no_record);

        mHandler = new Handler();
        presenter = new MyAccountPresenter(this, this);

        // The adapter is taken from the presenter before initXList runs, because initXList
        // attaches it to the list.
        adapter = presenter.adapter;
        initXList();
        /** 第一次请求*/
        presenter.queryAccount(String.valueOf(page));
    }

    /**初始化XList*/
    private void initXList() {
        accountList.setAdapter(adapter);
        accountList.setPullLoadEnable(false);   //默认 不显示 加载更多
        accountList.setAdapter(presenter.adapter);
        accountList.setXListViewListener(this);
    }

    /**
     * 通知xlist 停止刷新
     */
    @Override
    public void xlistStopRefresh() {
        String date = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
        accountList.stopRefresh();
        accountList.stopLoadMore();
        accountList.setRefreshTime(date);

        // no_record is shown only when the presenter's account list is empty after a load
        // finishes.
        if (presenter.accounts.size() != 0) {
            no_record.setVisibility(View.GONE);
        } else {
            no_record.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 显示加载更多
     */
    @Override
    public void showLoadMore() {
        accountList.setPullLoadEnable(true);
    }

    /**
     * 隐藏 加载更多
     */
    @Override public void hideLoadMore() {
        accountList.setPullLoadEnable(false);
    }

    /**
     * 触发刷新
     */
    @Override
    public void onRefresh() {
        // Only the page counter is reset here. The presenter's account list is left as it is until
        // the page 0 query runs two seconds later.
        page = 0;
        mHandler.postDelayed(new Runnable() {
            @Override public void run() {
                presenter.queryAccount(String.valueOf(page));
            }
        }, 2000);
    }

    /**
     * 触发加载更多
     */
    @Override
    public void onLoadMore() {
        // The counter advances now, and the runnable reads it when it fires two seconds later.
        page++;
        mHandler.postDelayed(new Runnable() {
            @Override public void run() {
                presenter.queryAccount(String.valueOf(page));
            }
        }, 2000);
    }

    /**
     * 返回键
     */
    @Override
    public void backAction(View view) {
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * The back key finishes the screen with the same slide animation as backAction, and false is
     * returned for every key.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        return false;
    }
}

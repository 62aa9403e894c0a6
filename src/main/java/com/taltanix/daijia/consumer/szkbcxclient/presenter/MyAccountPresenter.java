/*
 * Loads pages of account entries for the phone saved in the "em" preferences into a list bound to
 * a MyAccountAdapter. PageCallback replaces the list when page is "0" and appends otherwise. The
 * view then shows or hides load-more and stops refreshing.
 */
package com.taltanix.daijia.consumer.szkbcxclient.presenter;

import android.content.Context;

import com.taltanix.daijia.consumer.szkbcxclient.adapter.MyAccountAdapter;
import com.taltanix.daijia.consumer.szkbcxclient.app.ApiService;
import com.taltanix.daijia.consumer.szkbcxclient.app.RetrofitUtils;
import com.taltanix.daijia.consumer.szkbcxclient.data.AccountRecord;
import com.taltanix.daijia.consumer.szkbcxclient.viewInterface.MyAccountViewInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的账户
 */
public class MyAccountPresenter {
    private final Context context;
    private final MyAccountViewInterface view;

    public List<AccountRecord> accounts = new ArrayList<AccountRecord>();
    public MyAccountAdapter adapter;

    public MyAccountPresenter(Context context, MyAccountViewInterface view) {
        this.context = context;
        this.view = view;
        adapter = new MyAccountAdapter(context, accounts);
    }

    /*查询登录手机号的账户明细*/
    public void queryAccount(String page) {
        // Opens the "em" file by name, the same file App.getSharedPreferences opens; when no phone
        // is saved, an empty string is sent.
        String phone = context.getSharedPreferences("em", Context.MODE_PRIVATE).getString("phone", "");
        RetrofitUtils.create(ApiService.class).queryAccount(phone, page,
                new PageCallback<AccountRecord>(context, view, accounts, adapter, "0".equals(page), AccountRecord.class) {
                    @Override
                    protected void onPage(boolean full) {
                        if (full) {
                            view.showLoadMore();
                        } else {
                            view.hideLoadMore();
                        }
                    }

                    @Override
                    protected void stopRefresh() {
                        view.xlistStopRefresh();
                    }
                });
    }
}

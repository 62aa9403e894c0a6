/*
 * Loads pages of notices into a list it owns and binds to a MessageNotifiAdapter. Each request
 * gives PageCallback that list, the adapter and whether page 0 was asked for, so page 0 replaces
 * the list and later pages append. The view is then told whether to offer loading more and to stop
 * its refresh indicator.
 */
package com.taltanix.daijia.consumer.szkbcxclient.presenter;

import android.content.Context;

import com.taltanix.daijia.consumer.szkbcxclient.adapter.MessageNotifiAdapter;
import com.taltanix.daijia.consumer.szkbcxclient.app.ApiService;
import com.taltanix.daijia.consumer.szkbcxclient.app.RetrofitUtils;
import com.taltanix.daijia.consumer.szkbcxclient.data.NoticeInfo;
import com.taltanix.daijia.consumer.szkbcxclient.viewInterface.MessageNotifiViewInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新动态
 */
public class MessageNotifiPresenter {
    private final Context context;
    private final MessageNotifiViewInterface view;

    /**
     * The adapter reads this same list object, so assigning a new list to the field would leave
     * the adapter showing the old one.
     */
    public List<NoticeInfo> activeNoticeInfos = new ArrayList<NoticeInfo>();
    public MessageNotifiAdapter adapter;

    public MessageNotifiPresenter(Context context, MessageNotifiViewInterface view) {
        this.context = context;
        this.view = view;
        adapter = new MessageNotifiAdapter(context, activeNoticeInfos);
    }

    /*分页查询通知*/
    public void pageNotice(int page) {
        RetrofitUtils.create(ApiService.class).pageNotice(page,
                new PageCallback<NoticeInfo>(context, view, activeNoticeInfos, adapter, page == 0, NoticeInfo.class) {
                    @Override
                    protected void onPage(boolean full) {
                        // For example, 10 notices show the load-more control and 4 hide it.
                        if (full) {
                            view.showLoadMore();
                        } else {
                            view.hideLoadMore();
                        }
                    }

                    @Override
                    protected void stopRefresh() {
                        view.xListStopRefresh();
                    }
                });
    }
}

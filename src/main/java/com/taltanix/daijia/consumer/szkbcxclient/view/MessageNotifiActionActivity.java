/*
 * Shows notices in a pull-to-refresh XListView. A MessageNotifiPresenter loads the pages, owns the
 * adapter and the notice list, and reports back through the view-interface methods. onCreate
 * clears the new-notice flag and requests page 0. A refresh clears the list and restarts at page
 * 0, and load-more advances the page; each request runs after a one-second delay on a main-thread
 * handler.
 */
package com.taltanix.daijia.consumer.szkbcxclient.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.taltanix.daijia.consumer.szkbcxclient.R;
import com.taltanix.daijia.consumer.szkbcxclient.presenter.MessageNotifiPresenter;
import com.taltanix.daijia.consumer.szkbcxclient.utils.DateFormatUtils;
import com.taltanix.daijia.consumer.szkbcxclient.viewInterface.MessageNotifiViewInterface;
import com.taltanix.daijia.consumer.szkbcxclient.xlist.XListView;

/**
 * 最新动态
 */
public class MessageNotifiActionActivity extends BaseActivity implements MessageNotifiViewInterface,
    XListView.IXListViewListener {
    @InjectView(R.id.message_xlist) XListView xListView;
    @InjectView(R.id.no_msg) TextView no_msg;
    MessageNotifiPresenter presenter;

    SharedPreferences preferences;

    Handler handler;

    String phone;

    /**
     * This zero-based page index is shared by onRefresh and onLoadMore. Each delayed request reads
     * it when it runs, so it uses the value current at that moment.
     */
    int page = 0;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_inform);
        ButterKnife.inject(this);
        presenter = new MessageNotifiPresenter(this, this);
        preferences = getMyPreferences();
        // Clears the haveNewNotice flag as soon as the screen opens; apply writes the change
        // asynchronously.
        SharedPreferences.Editor medit = preferences.edit();
        medit.putBoolean("haveNewNotice", false);
        medit.apply();

        phone = preferences.getString("phone", "");
        // 隐藏 加载更多
        xListView.setPullLoadEnable(false);
        // 设置 回调
        xListView.setXListViewListener(this);

        presenter.pageNotice(page);
        xListView.setAdapter(presenter.adapter);
        handler = new Handler();
    }

    @Override public void hideLoadMore() {
        xListView.setPullLoadEnable(false);
    }

    @Override public void showLoadMore() {
        xListView.setPullLoadEnable(true);
    }

    @Override public void xListStopRefresh() {
        String date = DateFormatUtils.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime(date);

        // The empty label is chosen from the presenter's list after each refresh or load. An empty
        // list shows no_msg, for example after a refresh cleared the list and no notices came
        // back.
        if (presenter.activeNoticeInfos.size() != 0) {
            no_msg.setVisibility(View.GONE);
        } else {
            no_msg.setVisibility(View.VISIBLE);
        }
    }

    @Override public void backAction(View view) {
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }

        return false;
    }

    @Override public void onRefresh() {
        // The list is cleared and load-more is hidden before the delayed reload, so old notices
        // are not mixed with the new page 0.
        presenter.activeNoticeInfos.clear();
        xListView.setPullLoadEnable(false);
        page = 0;
        handler.postDelayed(new Runnable() {

            @Override public void run() {
                presenter.pageNotice(page);
            }
        }, 1000);
    }

    @Override public void onLoadMore() {
        page++;
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                presenter.pageNotice(page);
            }
        }, 1000);
    }
}

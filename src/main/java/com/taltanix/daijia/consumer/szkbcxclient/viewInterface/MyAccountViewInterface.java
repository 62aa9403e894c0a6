/*
 * Same list-control additions as the notice view, for the account screen.
 */
package com.taltanix.daijia.consumer.szkbcxclient.viewInterface;

/**
 * 我的账户
 */
public interface MyAccountViewInterface extends BaseViewInterface {
    void xlistStopRefresh();

    void showLoadMore();

    void hideLoadMore();
}

/*
 * Adds list refresh stopping and load-more footer control to the base view.
 */
package com.taltanix.daijia.consumer.szkbcxclient.viewInterface;

/**
 * 最新动态
 */
public interface MessageNotifiViewInterface extends BaseViewInterface {
    void xListStopRefresh();

    void showLoadMore();

    void hideLoadMore();
}

/*
 * Actions a presenter can ask of any view: loading indicator, messages, closing the screen.
 */
package com.taltanix.daijia.consumer.szkbcxclient.viewInterface;

import android.content.Context;

/**
 * 视图基础接口
 */
public interface BaseViewInterface {
    void showLoading(Context context);

    void hideLoading(Context context);

    void showMessage(Context context, String msg);

    void finishActivity();
}

/*
 * Shared Retrofit callback for paged lists. On a success code it decodes data into a list of
 * itemClass, replaces or extends the caller's list, refreshes the adapter and reports whether the
 * page was full. An error code or a network failure shows a message instead. stopRefresh runs
 * after every outcome.
 */
package com.taltanix.daijia.consumer.szkbcxclient.presenter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltanix.daijia.consumer.szkbcxclient.R;
import com.taltanix.daijia.consumer.szkbcxclient.params.ApiResult;
import com.taltanix.daijia.consumer.szkbcxclient.viewInterface.BaseViewInterface;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 分页请求回调：第 0 页替换列表，之后的页追加；出错时提示
 */
public abstract class PageCallback<T> implements Callback<ApiResult> {
    /**
     * A page of exactly 10 items is treated as full.
     */
    public static final int PAGE_SIZE = 10;

    private final Context context;
    private final BaseViewInterface view;
    private final List<T> list;
    private final BaseAdapter adapter;
    private final boolean firstPage;
    private final Class<T> itemClass;

    public PageCallback(Context context, BaseViewInterface view, List<T> list, BaseAdapter adapter,
                        boolean firstPage, Class<T> itemClass) {
        this.context = context;
        this.view = view;
        this.list = list;
        this.adapter = adapter;
        this.firstPage = firstPage;
        this.itemClass = itemClass;
    }

    @Override
    public void success(ApiResult apiResult, Response response) {
        if (apiResult.code == 0) {
            // getParameterized builds List of itemClass at runtime because T is erased; with a
            // plain List type Gson would produce maps instead of items.
            List<T> items = new Gson().fromJson(apiResult.data,
                    TypeToken.getParameterized(List.class, itemClass).getType());
            // Clearing only on page 0 keeps earlier pages; for example, page 0 with 10 items
            // followed by page 1 with 3 leaves 13 rows.
            if (firstPage) {
                list.clear();
            }
            list.addAll(items);
            adapter.notifyDataSetChanged();
            onPage(items.size() == PAGE_SIZE);
        } else {
            view.showMessage(context, apiResult.message);
        }
        stopRefresh();
    }

    @Override
    public void failure(RetrofitError error) {
        view.showMessage(context, context.getString(R.string.conn_error));
        stopRefresh();
    }

    /*full 为 true 表示本页已满，可能还有下一页*/
    protected abstract void onPage(boolean full);

    protected abstract void stopRefresh();
}

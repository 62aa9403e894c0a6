/*
 * Shows account entries in the shared three-line record row: memo goes to the title, amount to the
 * detail and date to the date view, each as plain text.
 */
package com.taltanix.daijia.consumer.szkbcxclient.adapter;

import android.content.Context;
import android.widget.TextView;

import com.taltanix.daijia.consumer.szkbcxclient.data.AccountRecord;

import java.util.List;

/**
 * 账户明细
 */
public class MyAccountAdapter extends RecordAdapter<AccountRecord> {

    public MyAccountAdapter(Context context, List<AccountRecord> accounts) {
        super(context, accounts);
    }

    @Override
    protected void bind(AccountRecord item, TextView title, TextView detail, TextView date) {
        title.setText(item.memo);
        detail.setText(item.amount);
        date.setText(item.date);
    }
}

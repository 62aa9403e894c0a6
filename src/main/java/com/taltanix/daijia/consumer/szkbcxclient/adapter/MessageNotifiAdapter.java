/*
 * Shows notices in the shared three-line record row: a notice's title, content and date go into
 * the title, detail and date views that RecordAdapter finds.
 */
package com.taltanix.daijia.consumer.szkbcxclient.adapter;

import android.content.Context;
import android.widget.TextView;

import com.taltanix.daijia.consumer.szkbcxclient.data.NoticeInfo;

import java.util.List;

/**
 * 消息通知
 */
public class MessageNotifiAdapter extends RecordAdapter<NoticeInfo> {

    public MessageNotifiAdapter(Context context, List<NoticeInfo> notices) {
        super(context, notices);
    }

    @Override
    protected void bind(NoticeInfo item, TextView title, TextView detail, TextView date) {
        title.setText(item.title);
        detail.setText(item.content);
        date.setText(item.date);
    }
}

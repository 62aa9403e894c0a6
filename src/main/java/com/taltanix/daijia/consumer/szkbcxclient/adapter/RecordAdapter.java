/*
 * Base list adapter over a list the caller owns, which is held rather than copied. Row count and
 * items come straight from that list, and each subclass only maps one item onto the title, detail
 * and date views of item_record. Callers change the list, then call notifyDataSetChanged.
 */
package com.taltanix.daijia.consumer.szkbcxclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltanix.daijia.consumer.szkbcxclient.R;

import java.util.List;

/**
 * 三行文字（标题、内容、日期）的列表适配器
 */
public abstract class RecordAdapter<T> extends BaseAdapter {
    private final Context context;
    private final List<T> records;

    public RecordAdapter(Context context, List<T> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public T getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list offers no recycled view, and a recycled row is
        // rebound from scratch, so bind must set all three views every time.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_record, parent, false);
        }
        bind(getItem(position), (TextView) convertView.findViewById(R.id.record_title),
                (TextView) convertView.findViewById(R.id.record_detail),
                (TextView) convertView.findViewById(R.id.record_date));
        return convertView;
    }

    protected abstract void bind(T item, TextView title, TextView detail, TextView date);
}

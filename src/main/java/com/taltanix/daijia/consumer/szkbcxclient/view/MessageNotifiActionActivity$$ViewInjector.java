/*
 * Binds the message list and the empty-state label of a MessageNotifiActionActivity to its two
 * @InjectView fields. inject throws on the first missing or wrongly typed view, and reset nulls
 * both references.
 */
package com.taltanix.daijia.consumer.szkbcxclient.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taltanix.daijia.consumer.szkbcxclient.R;
import com.taltanix.daijia.consumer.szkbcxclient.xlist.XListView;

public class MessageNotifiActionActivity$$ViewInjector<T extends MessageNotifiActionActivity> implements ButterKnife.Injector<T> {
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view = finder.findRequiredView(source, R.id.message_xlist, "field 'xListView'");
        target.xListView = finder.castView(view, R.id.message_xlist, "field 'xListView'");
        view = finder.findRequiredView(source, R.id.no_msg, "field 'no_msg'");
        target.no_msg = finder.castView(view, R.id.no_msg, "field 'no_msg'");
    }

    public void reset(T target) {
        target.xListView = null;
        target.no_msg = null;
    }
}

/*
 * Builds, fills and shows a dialog with the progress_hud layout and a message text in a single
 * static call.
 */
package com.taltanix.daijia.consumer.szkbcxclient.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.taltanix.daijia.consumer.szkbcxclient.R;

/**
 * 加载中对话框
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context);
    }

    /**
     * The dialog is returned already showing, so callers hold it only to dismiss it later.
     */
    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
                                   boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        // The content view must be set before the findViewById below, or the message lookup finds
        // nothing.
        dialog.setContentView(R.layout.progress_hud);
        ((TextView) dialog.findViewById(R.id.message)).setText(message);
        dialog.setCancelable(cancelable);
        // A null listener leaves cancelling with no callback.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}

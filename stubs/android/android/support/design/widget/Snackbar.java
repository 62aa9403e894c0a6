/*
 * Stand-in for the design library's Snackbar: the calls the app makes, handing on to the served
 * mrengineer13 SnackBar.
 */
package android.support.design.widget;

import android.app.Activity;
import android.os.Parcelable;
import android.view.View;

import com.github.mrengineer13.snackbar.SnackBar;

public class Snackbar {
    public static final int LENGTH_LONG = 0;

    private final View view;
    private final SnackBar.Builder builder;

    private Snackbar(View view, String text) {
        this.view = view;
        builder = new SnackBar.Builder((Activity) view.getContext()).withMessage(text)
                .withDuration(SnackBar.LONG_SNACK);
    }

    /**
     * The duration argument is ignored and every snackbar shows for the long time, unlike the
     * design library, which uses the duration given.
     */
    public static Snackbar make(View view, String text, int duration) {
        return new Snackbar(view, text);
    }

    public Snackbar setAction(int resId, final View.OnClickListener listener) {
        builder.withActionMessageId(resId).withOnClickListener(new SnackBar.OnMessageClickListener() {
            @Override
            public void onMessageClick(Parcelable token) {
                listener.onClick(view);
            }
        });
        return this;
    }

    public void show() {
        builder.show();
    }
}

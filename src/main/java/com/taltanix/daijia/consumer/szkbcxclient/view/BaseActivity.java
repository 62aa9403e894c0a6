/*
 * Base activity for the app's screens. It registers itself with AppManager on create and removes
 * itself on destroy. Between onStart and onStop it listens for seven app-defined broadcast actions
 * about notices and order state changes. Each receiver turns the intent's title and message extras
 * into an AlertDialog whose confirm button opens a follow-up screen, often chosen by comparing
 * Utils.getCurrentActivityName with a fully qualified class name. The accept, arrive, confirm and
 * pay-complete receivers share the alertDialog field, so a new prompt replaces the old one. It
 * also offers loading, toast and SnackBar helpers and a runtime permission check.
 */
package com.taltanix.daijia.consumer.szkbcxclient.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.taltanix.daijia.consumer.szkbcxclient.R;
import com.taltanix.daijia.consumer.szkbcxclient.adapter.AppManager;
import com.taltanix.daijia.consumer.szkbcxclient.app.Api;
import com.taltanix.daijia.consumer.szkbcxclient.app.App;
import com.taltanix.daijia.consumer.szkbcxclient.app.Application;
import com.taltanix.daijia.consumer.szkbcxclient.data.ShenBuOrder;
import com.github.mrengineer13.snackbar.SnackBar;
import com.taltanix.daijia.consumer.szkbcxclient.utils.CrashHandler;
import com.taltanix.daijia.consumer.szkbcxclient.utils.ToastUtil;
import com.taltanix.daijia.consumer.szkbcxclient.utils.Utils;
import com.taltanix.daijia.consumer.szkbcxclient.viewInterface.BaseViewInterface;
import com.taltanix.daijia.consumer.szkbcxclient.widget.ProgressHUD;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * Activity基类
 */
public class BaseActivity extends FragmentActivity implements BaseViewInterface, SnackBar.OnMessageClickListener {
    /**
     * Broadcast actions for the two general prompts; onStart registers one receiver per action, so
     * a sender must use exactly these strings for the dialogs to appear.
     */
    public static final String NEW_NOTICE_ARRIVED = "com.taltanix.daijia.consumer.szkbcxclient.view.activity.NEW_NOTICE_ARRIVED";
    public static final String NEW_ACTIVITY_ARRIVED = "com.taltanix.daijia.consumer.szkbcxclient.view.activity.NEW_ACTIVITY_ARRIVED";

    /**
     * Order-state actions. The accept, arrive, confirm and finished receivers read the extras
     * orderId (long, default 0) and orderType (int, default 0); the cancel receiver reads
     * serviceType instead.
     */
    public static final String ORDER_ACCEPT = "com.taltanix.daijia.consumer.szkbcxclient.view.activity.ORDER_ACCEPT";
    public static final String ORDER_ARRIVE = "com.taltanix.daijia.consumer.szkbcxclient.view.activity.ORDER_ARRIVE";
    public static final String ORDER_CONFIRM = "com.taltanix.daijia.consumer.szkbcxclient.view.activity.ORDER_CONFIRM";
    public static final String ORDER_CANCEL = "com.taltanix.daijia.consumer.szkbcxclient.view.activity.ORDER_CANCEL";
    public static final String ORDER_FINISHED = "com.taltanix.daijia.consumer.szkbcxclient.view.activity.ORDER_FINISHED";
    /**
     * Set in onCreate from Application.getContext(), cast to the app's Application subclass.
     */
    protected Application mApp;

    /**
     * Receivers are created anew and registered in every onStart and unregistered in onStop, so
     * these fields hold live registrations only while the activity is started.
     */
    protected NewNoticeBroadcastReceiver newNoticeReceiver;
    protected NewActivityBroadcastReceiver newActivityReceiver;

    protected OrderAcceptBroadcastReceiver orderAcceptReceiver;
    // 司机到达监听广播
    protected OrderArriveBroadcastReceiver orderArriveReceiver;
    // 订单确认后跳转支付广播
    protected OrderConfirmBroadcastReceiver orderConfirmBroadcastReceiver;
    //取消订单广播
    protected OrderCancelBroadcastReceiver orderCancelBroadcastReceiver;
    //司机点击完成支付之后点击支付广播
    protected OrderPayCompleteReceiver orderPayCompleteReceiver;

    /**
     * Filled only by the success callback of findOne, which also stamps the caller's order type
     * onto it.
     */
    private ShenBuOrder mOrder;

    /*弹出框*/
    SnackBar snackBar;
    String message = "";

    /**
     * 弹出框
     */
    public void snackBarShow(String message) {
        // Builds and shows a SnackBar for 2000 milliseconds with this activity as click listener,
        // so onMessageClick can close it; each call replaces the instance kept in snackBar.
        snackBar = new SnackBar.Builder(this)
                .withOnClickListener(this)
                .withMessage(message)
                .withStyle(SnackBar.Style.DEFAULT)
                .withBackgroundColorId(R.color.sb__snack_bkgnd)
                .withDuration((short) 2000)
                .show();
    }

    /**
     * 沉浸状态栏，针对Android 5.0以上
     */
    @TargetApi(21)
    protected void setStateBar() {
        // On API 21 and above, makes the status bar translucent and lets the first child of the
        // content frame reserve room for system windows. If no layout has been set yet, that child
        // is null and only the translucent flag applies, so call this after setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                ViewCompat.setFitsSystemWindows(mChildView, true);
            }
        }
    }

    /**
     * Registers this activity with AppManager first; the matching removal is in onDestroy. A new
     * CrashHandler is built from the application context on every creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        mApp = (Application) Application.getContext();

        new CrashHandler(mApp);
    }

    /**
     * Registers seven receivers, each a fresh instance stored in its field. They are tied to the
     * started state: onStop unregisters exactly these instances, so order and notice prompts
     * appear only while this activity is started.
     */
    @Override
    protected void onStart() {
        super.onStart();

        newNoticeReceiver = new NewNoticeBroadcastReceiver();
        IntentFilter newNoticeFilter = new IntentFilter(NEW_NOTICE_ARRIVED);
        registerReceiver(newNoticeReceiver, newNoticeFilter);

        newActivityReceiver = new NewActivityBroadcastReceiver();
        IntentFilter newActivityFilter = new IntentFilter(NEW_ACTIVITY_ARRIVED);
        registerReceiver(newActivityReceiver, newActivityFilter);

        orderAcceptReceiver = new OrderAcceptBroadcastReceiver();
        IntentFilter orderAcceptFilter = new IntentFilter(ORDER_ACCEPT);
        registerReceiver(orderAcceptReceiver, orderAcceptFilter);

        orderArriveReceiver = new OrderArriveBroadcastReceiver();
        IntentFilter orderArriveFilter = new IntentFilter(ORDER_ARRIVE);
        registerReceiver(orderArriveReceiver, orderArriveFilter);

        orderConfirmBroadcastReceiver = new OrderConfirmBroadcastReceiver();
        IntentFilter orderConfirmFilter = new IntentFilter(ORDER_CONFIRM);
        registerReceiver(orderConfirmBroadcastReceiver, orderConfirmFilter);

        orderCancelBroadcastReceiver = new OrderCancelBroadcastReceiver();
        IntentFilter orderCancelFilter = new IntentFilter(ORDER_CANCEL);
        registerReceiver(orderCancelBroadcastReceiver, orderCancelFilter);

        orderPayCompleteReceiver = new OrderPayCompleteReceiver();
        IntentFilter orderPayFilter = new IntentFilter(ORDER_FINISHED);
        registerReceiver(orderPayCompleteReceiver, orderPayFilter);

    }

    /**
     * Maps the order type to an order lookup endpoint: 0, 1, 2 and 3 each select a different
     * service path and pass the same id and type on. Any other type makes no request and shows no
     * loading dialog.
     */
    private void findOnOrder( long orderID, int type) {
        if (type == 0) {
            findOne("http://wx.ridehail.example/api/daijia/findOne?", orderID, type);
        } else if (type == 1) {
            findOne("http://wx.ridehail.example/api/zhuanche/findOne?", orderID, type);
        } else if (type == 2) {
            findOne("http://wx.ridehail.example/api/freight/findByOrderId?", orderID, type);
        } else if (type == 3) {
            findOne("http://wx.ridehail.example/api/errand/v2/orders/findOne?", orderID, type);
        }
    }

    /**
     * Shows the loading dialog, then asks Api to fetch the order at urlHost with orderId. Every
     * callback path hides the loader: success parses the JSON into a ShenBuOrder kept in mOrder,
     * an error toasts the server message, and a connection failure toasts the conn_error string.
     */
    private void findOne(String urlHost, final long orderId, final int type) {
        showLoading(BaseActivity.this);
        Api.getInstance().findOne(urlHost, orderId, new Api.ApiCallbackJson1() {
            @Override
            public void doSuccess(JsonElement data) {
                Gson gson = new Gson();
                // Gson maps the returned JSON element onto ShenBuOrder; setType runs afterwards,
                // so the caller's type overrides any value parsed from the response.
                mOrder = gson.fromJson(data, ShenBuOrder.class);
                mOrder.setType(type);
                hideLoading(BaseActivity.this);

            }

            @Override
            public void doError(String message) {
                hideLoading(BaseActivity.this);
                showMessage(BaseActivity.this, message);


            }

            @Override
            public void connErr() {
                hideLoading(BaseActivity.this);
                showMessage(BaseActivity.this, getResources().getString(R.string.conn_error));


            }
        });
    }

    /*得到Activity默认的SharedPreferences*/
    public SharedPreferences getMyPreferences() {
        // Every activity uses the same private preferences file named em; the two notice receivers
        // read its login and isAgreed flags from here.
        return getSharedPreferences("em", Context.MODE_PRIVATE);
    }

    /**
     * Returns a fresh editor on each call; the lint warning about uncommitted edits is suppressed
     * because the caller must call commit or apply, or the changes are lost.
     */
    @SuppressLint("CommitPrefEdits")
    public SharedPreferences.Editor getPreferencesEditor() {
        return getMyPreferences().edit();
    }

    /**
     * One loading dialog reused by every showLoading call, created with the context passed on the
     * first call. alertDialog holds the latest order prompt so the next one can dismiss it.
     */
    ProgressHUD dialog;
    AlertDialog alertDialog;

    /**
     * Does nothing once the activity is finishing. Repeated calls do not stack dialogs: the first
     * call creates the HUD, later ones only show it again if it is hidden.
     */
    @Override
    public void showLoading(Context context) {
        if (!this.isFinishing()) {
            if (dialog == null) {
                dialog = ProgressHUD.show(context, getResources().getString(R.string.please_wait), false, true, null);
            }
            if (!dialog.isShowing())
                dialog.show();
        }
    }

    /**
     * Does nothing when the loader was never created or is already hidden, so each findOne
     * callback can call it unconditionally.
     */
    @Override
    public void hideLoading(Context context) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void showMessage(Context context, String msg) {
        // Delegates to ToastUtil with the caller's context, not necessarily this activity.
        ToastUtil.showMessage(context, msg);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    /**
     * 点击SnackBar的响应
     */
    @Override
    public void onMessageClick(Parcelable token) {
        // Calls clear and then hide on the last SnackBar built by snackBarShow; the null check
        // covers a click before any SnackBar was built.
        if (snackBar != null) {
            snackBar.clear();
            snackBar.hide();
        }
    }

    /**
     * Unregisters the seven instances registered in onStart. The calls must stay paired with
     * onStart, because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver(newNoticeReceiver);
        unregisterReceiver(newActivityReceiver);
        unregisterReceiver(orderAcceptReceiver);
        unregisterReceiver(orderArriveReceiver);
        unregisterReceiver(orderConfirmBroadcastReceiver);
        unregisterReceiver(orderCancelBroadcastReceiver);
        unregisterReceiver(orderPayCompleteReceiver);
    }

    /**
     * Removes this activity from AppManager before the framework teardown, mirroring the add in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 后退
     */
    public void backAction(View view) {
        // Takes a View so layouts can bind it as an onClick handler; it only finishes the
        // activity.
        finish();
    }

    /**
     * application层新信息提示
     */
    class NewNoticeBroadcastReceiver extends BroadcastReceiver {
        /**
         * Shows the notice title and message in a dialog. Confirm routes by the em flags: without
         * isAgreed it opens AgreementActivity; agreed but not logged in opens LoginActivity;
         * otherwise MessageNotifiActionActivity with message set to true. This dialog is not kept
         * in alertDialog, so later order prompts do not dismiss it.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SharedPreferences sp = getMyPreferences();
                    boolean isLogin = sp.getBoolean("login", false);
                    boolean isAgreed = sp.getBoolean("isAgreed", false);
                    if (isAgreed) {
                        if (isLogin) {
                            Intent noticeIntent = new Intent();
                            noticeIntent.setClass(BaseActivity.this, MessageNotifiActionActivity.class);
                            noticeIntent.putExtra("message", true);
                            startActivity(noticeIntent);
                        } else {
                            Intent loginIntent = new Intent();
                            loginIntent.setClass(BaseActivity.this, LoginActivity.class);
                            startActivity(loginIntent);
                        }
                    } else {
                        Intent intent = new Intent(BaseActivity.this, AgreementActivity.class);
                        startActivity(intent);
                    }
                }
            }).show();
        }
    }

    /**
     * Same flow as the notice receiver, except the message extra sent to
     * MessageNotifiActionActivity is false; the two intents differ only in that flag.
     */
    class NewActivityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SharedPreferences sp = getMyPreferences();
                    boolean isLogin = sp.getBoolean("login", false);
                    boolean isAgreed = sp.getBoolean("isAgreed", false);
                    if (isAgreed) {
                        if (isLogin) {
                            Intent noticeIntent = new Intent();
                            noticeIntent.setClass(BaseActivity.this, MessageNotifiActionActivity.class);
                            noticeIntent.putExtra("message", false);
                            startActivity(noticeIntent);
                        } else {
                            Intent loginIntent = new Intent();
                            loginIntent.setClass(BaseActivity.this, LoginActivity.class);
                            startActivity(loginIntent);
                        }
                    } else {
                        Intent intent = new Intent(BaseActivity.this,
                                AgreementActivity.class);
                        startActivity(intent);
                    }
                }
            }).show();
        }
    }

    /*应用层订单被司机接之后信息提示*/
    class OrderAcceptBroadcastReceiver extends BroadcastReceiver {
        /**
         * Dismisses any previous order prompt, then shows one for the accepted order; absent
         * extras give order id 0 and type 0. Confirm opens OrderDetailRunning with the id and
         * type. When OrderDetailRunning is already reported as current, this activity is finished
         * before the new one starts, so the detail screen is replaced rather than stacked.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            final Long orderID = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    // Compares with a hard-coded fully qualified name, so moving or renaming
                    // OrderDetailRunning changes which branch runs.
                    if (!currentName.equals("com.taltanix.daijia.consumer.szkbcxclient.view.OrderDetailRunning")) {
                        Intent orderAcceptIntent = new Intent();
                        orderAcceptIntent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        orderAcceptIntent.putExtra("orderId", orderID);
                        orderAcceptIntent.putExtra("orderType", type);
                        startActivity(orderAcceptIntent);
                    } else {
                        Intent orderAcceptIntent = new Intent();
                        orderAcceptIntent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        orderAcceptIntent.putExtra("orderId", orderID);
                        orderAcceptIntent.putExtra("orderType", type);
                        finish();
                        startActivity(orderAcceptIntent);
                    }
                }
            });
            // Stored so the next accept, arrive, confirm or pay-complete broadcast dismisses this
            // dialog before showing its own.
            alertDialog = builder.show();
        }
    }

    /*司机到达提示信息*/
    class OrderArriveBroadcastReceiver extends BroadcastReceiver {
        /**
         * Same routing as the accept receiver for the driver-arrival message: it replaces the
         * previous order prompt and on confirm opens OrderDetailRunning, finishing this activity
         * first when OrderDetailRunning is reported as current.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            final Long orderID = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    if (!currentName.equals("com.taltanix.daijia.consumer.szkbcxclient.view.OrderDetailRunning")) {
                        Intent orderAcceptIntent = new Intent();
                        orderAcceptIntent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        orderAcceptIntent.putExtra("orderId", orderID);
                        orderAcceptIntent.putExtra("orderType", type);
                        startActivity(orderAcceptIntent);
                    } else {
                        Intent orderAcceptIntent = new Intent();
                        orderAcceptIntent.setClass(BaseActivity.this, OrderDetailRunning.class);
                        orderAcceptIntent.putExtra("orderId", orderID);
                        orderAcceptIntent.putExtra("orderType", type);
                        finish();
                        startActivity(orderAcceptIntent);
                    }
                }
            });
            alertDialog = builder.show();
        }
    }

    /**
     * This prompt cannot be closed by back or an outside touch, so the user must pick a button.
     * Confirm opens PostPaid with the order id and type unless PostPaid is already reported as
     * current. Both buttons finish this activity when OrderDetailRunning is current, so the
     * running-order screen closes once this prompt is answered.
     */
    class OrderConfirmBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final long orderId = intent.getLongExtra("orderId", 0);
            final int orderType = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    // Skipping the start when PostPaid is current prevents opening a second
                    // payment screen for the same prompt.
                    if (!currentName.equals("com.taltanix.daijia.consumer.szkbcxclient.view.PostPaid")) {
                        Intent postPaidIntent = new Intent(context, PostPaid.class);
                        postPaidIntent.putExtra("orderId", orderId);
                        postPaidIntent.putExtra("orderType", orderType);
                        startActivity(postPaidIntent);
                    }
                    if (currentName.equals("com.taltanix.daijia.consumer.szkbcxclient.view.OrderDetailRunning")) {
                        finish();
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    if (currentName.equals("com.taltanix.daijia.consumer.szkbcxclient.view.OrderDetailRunning")) {
                        finish();
                    }
                }
            });
            alertDialog = builder.show();
        }
    }

    /**
     * 取消订单信息提示
     */
    class OrderCancelBroadcastReceiver extends BroadcastReceiver {
        /**
         * Also non-cancelable, and not kept in alertDialog, so a later order prompt does not
         * dismiss it. Confirm refreshes in place when this activity is a MyOrderActivity, or else
         * opens MyOrderActivity with the serviceType extra. The refresh test uses this instance's
         * type, while the finish test uses the reported current activity name.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final String serviceType = intent.getStringExtra("serviceType");
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    if (!(BaseActivity.this instanceof MyOrderActivity)) {
                        Intent cancelIntent = new Intent(context, MyOrderActivity.class);
                        cancelIntent.putExtra("serviceType", serviceType);
                        startActivity(cancelIntent);
                    } else {
                        // The cast is guarded by the instanceof test above; refreshing runs
                        // instead of starting another MyOrderActivity.
                        MyOrderActivity activity = (MyOrderActivity) BaseActivity.this;
                        activity.onRefresh();
                    }
                    if (currentName.equals("com.taltanix.daijia.consumer.szkbcxclient.view.OrderDetailRunning")) {
                        finish();
                    }
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * 支付完成提醒
     */
    class OrderPayCompleteReceiver extends BroadcastReceiver {
        /**
         * Handles ORDER_FINISHED. It replaces the previous order prompt, and confirm opens
         * OrderDetailReview with the order id and type unless OrderDetailReview or PostPaid is
         * reported as current. Neither branch finishes this activity.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            final Long orderID = intent.getLongExtra("orderId", 0);
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            final int type = intent.getIntExtra("orderType", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String currentName = Utils.getCurrentActivityName(context);
                    if (!currentName.equals("com.taltanix.daijia.consumer.szkbcxclient.view.OrderDetailReview") &&
                            !currentName.equals("com.taltanix.daijia.consumer.szkbcxclient.view.PostPaid")) {
                        Intent orderAcceptIntent = new Intent();
                        orderAcceptIntent.setClass(BaseActivity.this, OrderDetailReview.class);
                        orderAcceptIntent.putExtra("orderId", orderID);
                        orderAcceptIntent.putExtra("orderType", type);
                        startActivity(orderAcceptIntent);
                    }
                }
            });
            alertDialog = builder.show();
        }
    }

    /**
     * 权限检测回调接口
     */
    public interface PermissionCallback {
        /**
         * Called by myCheckPermission only when every requested permission is already granted. A
         * grant made through the system dialog arrives in onRequestPermissionsResult, not here.
         */
        void perAccept();
    }

    /**
     * 权限检测方法
     * callback 在所需权限均已授予时回调
     */
    @TargetApi(23)
    protected void myCheckPermission(final String[] permissions,
                                     String shouldShowStr, String refuseStr, final int requestCode, View rootView, PermissionCallback callback) {

        // Checks each permission and ANDs the results, so canNext stays true only if all are
        // granted; an empty array leaves it true and runs the callback at once. Otherwise the
        // rationale decision looks only at permissions[0].
        int[] permissionInt = new int[permissions.length];
        boolean canNext = true;
        for (int i = 0; i < permissions.length; i++) {
            permissionInt[i] = ContextCompat.checkSelfPermission(this, permissions[i]);
            canNext &= permissionInt[i] == PackageManager.PERMISSION_GRANTED;
        }

        if (canNext) {
            callback.perAccept();
        } else {
            // True when the user has declined before without blocking further prompts; the
            // Snackbar then shows shouldShowStr, and its action asks for the whole array again
            // with the same request code.
            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
            Log.e("shouldShow", "" + shouldShow);

            if (shouldShow) {
                Snackbar.make(rootView
                        , shouldShowStr, Snackbar.LENGTH_LONG).setAction(R.string.ensure, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCompat.requestPermissions(BaseActivity.this, permissions,
                                requestCode);
                    }
                }).show();
            } else {
                // No rationale means either the first request or a lasting refusal, and a
                // per-request-code flag in App's preferences tells them apart. For requestCode 5
                // the key is notFirstLocPer5: it is false on the first pass, so the system dialog
                // is requested and the flag set; on later passes it is true and the Snackbar
                // offers the app's settings page.
                SharedPreferences preferences = App.me().getSharedPreferences();
                SharedPreferences.Editor editor = preferences.edit();
                boolean notFirstShow = preferences.getBoolean("notFirstLocPer" + requestCode, false);
                if (notFirstShow) {
                    Snackbar.make(rootView,
                            refuseStr, Snackbar.LENGTH_LONG).setAction(R.string.ensure, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads the package name through PackageManager to build the package:
                            // URI for the app details settings screen; on NameNotFoundException
                            // the stack trace is printed and the intent is still sent.
                            PackageManager packageManager = getPackageManager();
                            String packageName = "";
                            try {
                                PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                                packageName = packageInfo.packageName;

                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            Uri packageURI = Uri.parse("package:" + packageName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    }).show();
                } else {
                    // The flag is written after the request and saved with apply, so from the next
                    // check onward a refusal without rationale takes the settings branch instead
                    // of asking again.
                    requestPermissions(permissions, requestCode);
                    editor.putBoolean("notFirstLocPer" + requestCode, true);
                    editor.apply();
                }
            }
        }
    }
}

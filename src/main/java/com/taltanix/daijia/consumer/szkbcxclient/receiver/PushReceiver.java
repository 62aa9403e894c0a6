/*
 * Receives push-service broadcasts and turns each one into either a system notification or an
 * in-app broadcast, and registers the device's client id with the backend. onReceive branches on
 * the integer "action" extra: passthrough data is decoded from JSON with Gson into a PushMessage
 * and passed to handlePushMessage, and a client id goes to bindDevice. handlePushMessage does
 * nothing unless the "em" preferences hold a saved login, then dispatches on the message type
 * string. When Utils.isRunningInBackground reports true it calls one of the show...Notify helpers;
 * otherwise it sends an app-defined broadcast with title, message and, for most order events,
 * orderId and orderType. Every helper posts under notification id 1, so each new notification
 * replaces the one showing, while bindDevice uses the "bindDevice" preference flag so registration
 * stops once the server answers with code 0.
 */
package com.taltanix.daijia.consumer.szkbcxclient.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.taltanix.daijia.consumer.szkbcxclient.R;
import com.taltanix.daijia.consumer.szkbcxclient.app.ApiService;
import com.taltanix.daijia.consumer.szkbcxclient.app.RetrofitUtils;
import com.taltanix.daijia.consumer.szkbcxclient.params.ApiResult;
import com.taltanix.daijia.consumer.szkbcxclient.params.PushMessage;
import com.taltanix.daijia.consumer.szkbcxclient.utils.ApiAdapterFactory;
import com.taltanix.daijia.consumer.szkbcxclient.utils.LogUtil;
import com.taltanix.daijia.consumer.szkbcxclient.utils.SecurityUtils;
import com.taltanix.daijia.consumer.szkbcxclient.utils.Utils;
import com.taltanix.daijia.consumer.szkbcxclient.view.AgreementActivity;
import com.taltanix.daijia.consumer.szkbcxclient.view.LoginActivity;
import com.taltanix.daijia.consumer.szkbcxclient.view.MessageNotifiActionActivity;
import com.taltanix.daijia.consumer.szkbcxclient.view.MyOrderActivity;
import com.taltanix.daijia.consumer.szkbcxclient.view.OrderDetailReview;
import com.taltanix.daijia.consumer.szkbcxclient.view.OrderDetailRunning;
import com.taltanix.daijia.consumer.szkbcxclient.view.PostPaid;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 个推信息接收
 */
@SuppressLint("CommitPrefEdits")
public class PushReceiver extends BroadcastReceiver {


    public static final String ACTIVCE_MESSAGE = "com.taltanix.daijia.consumer.szkbcxclient.view.activity.ACTIVCE_MESSAGE";


    /**
     * Entry point for each broadcast this receiver gets; it only branches and delegates, so all
     * real work happens in handlePushMessage or bindDevice and nothing is returned to the sender.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // getExtras returns null for an intent without extras, in which case the whole method does
        // nothing.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Bundle.getInt yields 0 when "action" is absent or not an int, which falls to the
            // default case and is ignored; 10001 carries the passthrough payload and 10002 the
            // client id, as the inline comments state.
            switch (bundle.getInt("action")) {

                case 10001:
                    // 获取透传数据
                    byte[] payload = bundle.getByteArray("payload");
                    // A missing payload is only logged; no message handling or notification
                    // follows.
                    if (payload != null) {
                        // Decodes the bytes with the platform default charset, which is UTF-8 on
                        // Android, so a payload in another encoding would garble non-ASCII text.
                        String data = new String(payload);
                        Gson gson = new Gson();
                        // Gson fills a PushMessage from the JSON text; the fields read later are
                        // type, title, description and data. Malformed JSON makes fromJson throw
                        // JsonSyntaxException, which propagates out of onReceive.
                        PushMessage pushMessage = gson.fromJson(data, PushMessage.class);

                        LogUtil.e("datadata", "推送数据:" + pushMessage.type);
                        // Handling runs synchronously inside onReceive, so handlePushMessage keeps
                        // to quick work: preference writes with apply, posting notifications and
                        // sending broadcasts.
                        handlePushMessage(context, pushMessage);
                    } else {
                        LogUtil.e("datadata", "推送数据:为空");
                    }
                    break;
                case 10002:
                    // 获取ClientID(CID)
                    // 将CID上传到服务器，并且将当前用户帐号和CID进行关联
                    String cid = bundle.getString("clientid");

                    // Only a non-null client id is registered; repeated 10002 broadcasts are
                    // harmless because bindDevice skips the request once the "bindDevice" flag is
                    // set.
                    if (cid != null) {
                        bindDevice(context, cid);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 处理推送信息
     *
     * @param pushMessage
     */
    private void handlePushMessage(Context context, PushMessage pushMessage) {
        // Everything below is gated on the "login" flag in the "em" preferences; with no saved
        // login, pushes of every type are dropped silently.
        SharedPreferences mSp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
        boolean mIsLogin = mSp.getBoolean("login", false);
        if (mIsLogin) {
            // Type strings are compared as "literal".equals(type), so a null type matches no
            // branch; unknown types likewise fall through every branch with no effect.
            if ("NEW_NOTICE".equals(pushMessage.type)) {
                // 有新的消息
                SharedPreferences.Editor editor = context.getSharedPreferences("em", Context.MODE_PRIVATE).edit();
                // Marks an unread notice and stores its text; a later NEW_NOTICE overwrites
                // notiMessage, so only the latest description is kept.
                editor.putBoolean("haveNewNotice", true);
                editor.putString("notiMessage", pushMessage.description);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so it does not block the broadcast thread.
                editor.apply();

                // The same split recurs in every branch: when Utils.isRunningInBackground reports
                // true the user gets a system notification, otherwise an in-app broadcast lets the
                // visible screens react instead.
                if (Utils.isRunningInBackground(context)) {
                    // Ticker, title and body come from string resources, not from the push, so
                    // pushMessage.title and description reach only the foreground broadcast.
                    showNewMessageNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.new_msg),
                            R.mipmap.lg_launcher);
                } else {
                    // Foreground case: listeners registered for this action receive the push's own
                    // title and description as extras.
                    Intent intent = new Intent("com.taltanix.daijia.consumer.szkbcxclient.view.activity.NEW_NOTICE_ARRIVED");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    context.sendBroadcast(intent);
                }



            } else if ("ORDER_ACCEPT".equals(pushMessage.type)) {
                // 司机接单
                Long orderID = pushMessage.data.getAsLong();

                LogUtil.e("datadata", "orderId---->" + orderID);
                SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                // Re-reads the same "login" flag that gated the outer method; the notification or
                // broadcast happens only when it is true.
                boolean isLogin = sp.getBoolean("login", false);



                if (isLogin) {
                    // orderType 0 matches the "daijia" code used when parsing ORDER_FINISHED
                    // below, and the same number goes into both the notification intent and the
                    // broadcast so both paths describe the order the same way.
                    if (Utils.isRunningInBackground(context)) {
                        showOrderNotify(context, context.getResources().getString(R.string.new_notify), context.getResources().getString(R.string.tips1), context.getResources()
                                .getString(R.string.driver_accept), R.mipmap.lg_launcher, orderID, 0);

                    } else {
                        // 广播

                        Intent intent = new Intent("com.taltanix.daijia.consumer.szkbcxclient.view.activity.ORDER_ACCEPT");
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", 0);
                        context.sendBroadcast(intent);
                    }
                }

            } else if ("ORDER_ACCEPT_ZHUANXIAN".equals(pushMessage.type)) {
                // 专线 司机接单
                Long orderID = pushMessage.data.getAsLong();

                LogUtil.e("datadata", "orderId---->" + orderID);
                SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin = sp.getBoolean("login", false);

                // Dedicated-line acceptance uses the same ORDER_ACCEPT action and driver_accept
                // text as the plain acceptance and differs only in orderType 4, matching the
                // "zhuanxian" code in ORDER_FINISHED.
                if (isLogin) {
                    if (Utils.isRunningInBackground(context)) {
                        showOrderNotify(context, context.getResources().getString(R.string.new_notify), context.getResources().getString(R.string.tips1),

                                context
                                        .getResources()
                                        .getString(R.string.driver_accept), R.mipmap.lg_launcher,

                                orderID, 4);

                    } else {
                        // 广播

                        Intent intent = new Intent("com.taltanix.daijia.consumer.szkbcxclient.view.activity.ORDER_ACCEPT");
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", 4);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("ARRIVE_PLACE".equals(pushMessage.type)) {
                // 司机到达起点
                Long orderID = pushMessage.data.getAsLong();
                // Arrival at the pickup point notifies with driver_arrived and, in the foreground,
                // sends the separate ORDER_ARRIVE action with orderType 0.
                SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin = sp.getBoolean("login", false);

                if (isLogin) {
                    if (Utils.isRunningInBackground(context)) {
                        showOrderNotify(context,
                                context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1),
                                context.getResources().getString(R.string.driver_arrived),
                                R.mipmap.lg_launcher,
                                orderID, 0);
                    } else {
                        // 广播
                        Intent intent = new Intent("com.taltanix.daijia.consumer.szkbcxclient.view.activity.ORDER_ARRIVE");
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", 0);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("WAIT_ORDER_FREIGHT".equals(pushMessage.type)) {
                // 货运 司机到达起点 开始等待
                Long orderID = pushMessage.data.getAsLong();
                // The freight waiting event reuses the arrival text and the ORDER_ARRIVE action;
                // only orderType 2 distinguishes it from ARRIVE_PLACE.
                SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin = sp.getBoolean("login", false);

                if (isLogin) {
                    if (Utils.isRunningInBackground(context)) {
                        showOrderNotify(context,
                                context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1),
                                context.getResources().getString(R.string.driver_arrived),
                                R.mipmap.lg_launcher,
                                orderID, 2);
                    } else {
                        // 广播
                        Intent intent = new Intent("com.taltanix.daijia.consumer.szkbcxclient.view.activity.ORDER_ARRIVE");
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", 2);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("WAIT_ORDER_ZHUANXIAN".equals(pushMessage.type) ||
                    "RUN_ORDER_ZHUANXIAN".equals(pushMessage.type)) {

                // 专线 司机到达起点或开始服务
                Long orderID = pushMessage.data.getAsLong();
                SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin = sp.getBoolean("login", false);

                if (isLogin) {
                    if (Utils.isRunningInBackground(context)) {
                        String contentStr;
                        // Two push types share this branch and only the notification body depends
                        // on which arrived: RUN_ORDER_ZHUANXIAN shows service_begin,
                        // WAIT_ORDER_ZHUANXIAN shows driver_arrived, and both carry orderType 4.
                        if ("RUN_ORDER_ZHUANXIAN".equals(pushMessage.type)) {
                            // 专线 订单开始执行
                            contentStr = context.getResources().getString(R.string.service_begin);
                        } else {
                            // 到达起点
                            contentStr = context.getResources().getString(R.string.driver_arrived);
                        }
                        showOrderNotify(context,
                                context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1),

                                contentStr,
                                R.mipmap.lg_launcher,

                                orderID, 4);
                    } else {
                        // 广播
                        Intent intent = new Intent("com.taltanix.daijia.consumer.szkbcxclient.view.activity.ORDER_ARRIVE");

                        // In the foreground both types send ORDER_ARRIVE with the same orderType
                        // 4, so the push title and message are the only extras that differ between
                        // an arrival and a start of service.
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", 4);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("ORDER_ACCEPT_FREIGHT".equals(pushMessage.type)) {
                // 货运订单接单
                Long orderID = pushMessage.data.getAsLong();
                SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin = sp.getBoolean("login", false);

                if (isLogin) {
                    // Freight acceptance shows the look_driver text with orderType 2 rather than
                    // the driver_accept text used by the other acceptance branches.
                    if (Utils.isRunningInBackground(context)) {
                        showOrderNotify(context,
                                context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1),
                                context.getResources().getString(R.string.look_driver),
                                R.mipmap.lg_launcher,
                                orderID, 2);
                    } else {
                        Intent intent = new Intent("com.taltanix.daijia.consumer.szkbcxclient.view.activity.ORDER_ACCEPT");
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", 2);
                        context.sendBroadcast(intent);
                    }
                }
            } else if ("NEW_ACTIVITY".equals(pushMessage.type)) {
                // 活动通知到达
                SharedPreferences.Editor editor = context.getSharedPreferences("em", Context.MODE_PRIVATE).edit();
                // An activity push raises the same haveNewNotice flag as NEW_NOTICE but leaves
                // notiMessage untouched, so the stored text stays that of the last notice.
                editor.putBoolean("haveNewNotice", true);
                editor.apply();
                if (Utils.isRunningInBackground(context)) {
                    // Background activity pushes go through showActiveNotify, whose tap target is
                    // chosen from the agreement and login flags.
                    showActiveNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.new_active_msg),
                            R.mipmap.lg_launcher);
                } else {
                    Intent intent = new Intent("com.taltanix.daijia.consumer.szkbcxclient.view.activity.NEW_ACTIVITY_ARRIVED");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    context.sendBroadcast(intent);
                }

            } else if ("ORDER_CONFIRM_ZHUAN".equals(pushMessage.type)) {
                // This and the other ORDER_CONFIRM branches do not re-read the login flag; they
                // rely on the gate at the top of the method.
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                // orderType 1 matches the "zhuanche" code; the notification opens PostPaid with
                // it, and the foreground broadcast uses the ORDER_CONFIRM action shared by all
                // confirm types.
                int type = 1;
                if (Utils.isRunningInBackground(context)) {
                    showPostPaidNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.go_pay),
                            R.mipmap.lg_launcher,
                            orderId, type);
                } else {
                    Intent intent = new Intent("com.taltanix.daijia.consumer.szkbcxclient.view.activity.ORDER_CONFIRM");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("orderType", type);
                    context.sendBroadcast(intent);
                }
            } else if ("ORDER_FINISHED".equals(pushMessage.type)) {
                // Unlike the other order events, data here is a string of the form prefix_id, e.g.
                // "freight_123", from which both the order type and the id are derived.
                String content = pushMessage.data.getAsString();
                if (content != null) {
                    // split("_") drops trailing empty strings, so "freight_" yields one element
                    // and is ignored, and "a_b_c" yields three and is ignored as well.
                    String[] contents = content.split("_");
                    if (contents.length == 2) {
                        int type = -1;
                        // Prefix-to-type table with the same numbers the other branches send:
                        // daijia 0, zhuanche 1, freight 2, errand 3, zhuanxian 4; any other prefix
                        // leaves type at -1.
                        if ("daijia".equals(contents[0])) {
                            type = 0;
                        } else if ("zhuanche".equals(contents[0])) {
                            type = 1;
                        } else if ("errand".equals(contents[0])) {
                            type = 3;
                        } else if ("freight".equals(contents[0])) {
                            type = 2;
                        } else if ("zhuanxian".equals(contents[0])) {
                            // 专线
                            type = 4;
                        }
                        // An unknown prefix stops here, with neither a notification nor a
                        // broadcast.
                        if (type != -1) {
                            // For "errand_42" this yields type 3 and orderId 42. A non-numeric id
                            // such as "daijia_abc" makes Long.parseLong throw
                            // NumberFormatException, which propagates out of onReceive.
                            long orderId = Long.parseLong(contents[1]);
                            if (Utils.isRunningInBackground(context)) {
                                // Finished orders open OrderDetailReview rather than the
                                // running-order screen used by acceptance and start events.
                                showReviewNotify(context,
                                        context.getResources().getString(R.string.new_notify),
                                        context.getResources().getString(R.string.tips1),
                                        context.getResources().getString(R.string.pay_complete),
                                        R.mipmap.lg_launcher,
                                        orderId, type);

                            } else {
                                Intent intent = new Intent("com.taltanix.daijia.consumer.szkbcxclient.view.activity.ORDER_FINISHED");
                                intent.putExtra("title", pushMessage.title);
                                intent.putExtra("message", pushMessage.description);
                                intent.putExtra("orderId", orderId);
                                intent.putExtra("orderType", type);
                                context.sendBroadcast(intent);
                            }
                        }
                    }
                }
            } else if ("ORDER_CONFIRM_ZHUANXIAN".equals(pushMessage.type)) {
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                // orderType 4, the "zhuanxian" code; the rest of this branch matches the other
                // confirm branches.
                int type = 4;
                if (Utils.isRunningInBackground(context)) {
                    showPostPaidNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.go_pay),
                            R.mipmap.lg_launcher,
                            orderId, type);
                } else {
                    Intent intent = new Intent("com.taltanix.daijia.consumer.szkbcxclient.view.activity.ORDER_CONFIRM");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("orderType", type);
                    context.sendBroadcast(intent);
                }
            } else if ("ORDER_CONFIRM_FREIGHT".equals(pushMessage.type)) {
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                // orderType 2, the "freight" code, sent through the same PostPaid notification or
                // ORDER_CONFIRM broadcast.
                int type = 2;
                if (Utils.isRunningInBackground(context)) {
                    showPostPaidNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.go_pay),
                            R.mipmap.lg_launcher,
                            orderId, type);
                } else {
                    Intent intent = new Intent("com.taltanix.daijia.consumer.szkbcxclient.view.activity.ORDER_CONFIRM");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("orderType", type);
                    context.sendBroadcast(intent);
                }
            } else if ("ORDER_CONFIRM_ERRAND".equals(pushMessage.type)) {
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                // orderType 3, the "errand" code, sent through the same PostPaid notification or
                // ORDER_CONFIRM broadcast.
                int type = 3;
                if (Utils.isRunningInBackground(context)) {
                    showPostPaidNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.go_pay),
                            R.mipmap.lg_launcher,
                            orderId, type);
                } else {
                    Intent intent = new Intent("com.taltanix.daijia.consumer.szkbcxclient.view.activity.ORDER_CONFIRM");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("orderType", type);
                    context.sendBroadcast(intent);
                }
            } else if ("ORDER_CONFIRM".equals(pushMessage.type)) {
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                // orderType 0, the "daijia" code, for the plain ORDER_CONFIRM type.
                int type = 0;
                if (Utils.isRunningInBackground(context)) {
                    showPostPaidNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.go_pay),
                            R.mipmap.lg_launcher,
                            orderId, type);
                } else {
                    Intent intent = new Intent("com.taltanix.daijia.consumer.szkbcxclient.view.activity.ORDER_CONFIRM");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("orderType", type);
                    context.sendBroadcast(intent);
                }
            } else if ("CANCEL_ORDER".equals(pushMessage.type)) {
                // 取消订单
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                // Cancel events take their own path: the notification opens MyOrderActivity
                // selected by a service label, and the foreground broadcast carries no orderId or
                // orderType extra.
                if (Utils.isRunningInBackground(context)) {
                    showCancelNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.cancel_daijia),
                            R.mipmap.lg_launcher,
                            orderId, context.getResources().getString(R.string.daijia));
                }else{
                    Intent intent = new Intent("com.taltanix.daijia.consumer.szkbcxclient.view.activity.ORDER_CANCEL");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    // serviceType is the localized label from resources, so a listener comparing
                    // it has to read the same string resource rather than a fixed literal.
                    intent.putExtra("serviceType", context.getResources().getString(R.string.daijia));
                    context.sendBroadcast(intent);
                }
            } else if ("CANCEL_ORDER_ZHUANCHE".equals(pushMessage.type)) {
                // 取消订单
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                if (Utils.isRunningInBackground(context)) {
                    showCancelNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.cancel_zhuance),
                            R.mipmap.lg_launcher,
                            orderId, context.getResources().getString(R.string.zhuance));
                }else{
                    Intent intent = new Intent("com.taltanix.daijia.consumer.szkbcxclient.view.activity.ORDER_CANCEL");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    // Uses the zhuance label in both the notification intent and the broadcast,
                    // keeping the two paths consistent.
                    intent.putExtra("serviceType", context.getResources().getString(R.string.zhuance));
                    context.sendBroadcast(intent);
                }
            } else if ("CANCEL_ORDER_FREIGHT".equals(pushMessage.type)) {
                // 取消订单
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                if (Utils.isRunningInBackground(context)) {
                    showCancelNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.cancel_huoyun),
                            R.mipmap.lg_launcher,
                            orderId, context.getResources().getString(R.string.huoyun));
                }else{
                    Intent intent = new Intent("com.taltanix.daijia.consumer.szkbcxclient.view.activity.ORDER_CANCEL");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    // The huoyun label is sent the same way for freight cancellations.
                    intent.putExtra("serviceType", context.getResources().getString(R.string.huoyun));
                    context.sendBroadcast(intent);
                }

            } else if ("CANCEL_ORDER_ZHUANXIAN".equals(pushMessage.type)) {
                // 取消订单
                Long orderId = pushMessage.data.getAsLong();
                LogUtil.e("datadata", "orderId--->" + orderId);
                if (Utils.isRunningInBackground(context)) {
                    showCancelNotify(context,
                            context.getResources().getString(R.string.new_notify),
                            context.getResources().getString(R.string.tips1),
                            context.getResources().getString(R.string.cancel_zhuanxian),
                            R.mipmap.lg_launcher,
                            orderId,

                            context.getResources().getString(R.string.special_line));
                }else{
                    Intent intent = new Intent("com.taltanix.daijia.consumer.szkbcxclient.view.activity.ORDER_CANCEL");
                    intent.putExtra("title", pushMessage.title);
                    intent.putExtra("message", pushMessage.description);
                    // The special_line label is sent the same way for dedicated-line
                    // cancellations.
                    intent.putExtra("serviceType", context.getResources().getString(R.string.special_line));
                    context.sendBroadcast(intent);
                }
            } else if ("ORDER_ACCEPT_ZHUANCHE".equals(pushMessage.type)) {
                // 专车订单接单
                Long orderID = pushMessage.data.getAsLong();

                LogUtil.e("datadata", "orderId---->" + orderID);
                SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin = sp.getBoolean("login", false);

                if (isLogin) {
                    // Private-car acceptance: driver_accept text with orderType 1, broadcast on
                    // ORDER_ACCEPT.
                    if (Utils.isRunningInBackground(context)) {
                        showOrderNotify(context,
                                context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1),

                                context
                                        .getResources()
                                        .getString(R.string.driver_accept),
                                R.mipmap.lg_launcher,
                                orderID, 1);

                    } else {
                        // 广播
                        Intent intent = new Intent("com.taltanix.daijia.consumer.szkbcxclient.view.activity.ORDER_ACCEPT");
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", 1);
                        context.sendBroadcast(intent);

                    }
                }

            } else if ("ORDER_ACCEPT_ERRAND".equals(pushMessage.type)) {
                // 跑腿订单接单
                Long orderID = pushMessage.data.getAsLong();

                LogUtil.e("datadata", "orderId---->" + orderID);
                SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin = sp.getBoolean("login", false);

                if (isLogin) {
                    // Errand acceptance shows the service_accept text with orderType 3.
                    if (Utils.isRunningInBackground(context)) {
                        showOrderNotify(context,
                                context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1),

                                context
                                        .getResources()
                                        .getString(R.string.service_accept),
                                R.mipmap.lg_launcher,
                                orderID, 3);

                    } else {
                        // 广播
                        Intent intent = new Intent("com.taltanix.daijia.consumer.szkbcxclient.view.activity.ORDER_ACCEPT");
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", 3);
                        context.sendBroadcast(intent);
                    }
                }

            } else if ("RUN_ORDER_ERRAND".equals(pushMessage.type) || "RUN_ORDER_ZHUAN".equals(pushMessage.type)
                    || "RUN_ORDER".equals(pushMessage.type)) {
                // 订单开始服务
                Long orderID = pushMessage.data.getAsLong();

                LogUtil.e("datadata", "orderId---->" + orderID);
                SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
                boolean isLogin = sp.getBoolean("login", false);
                int mOrderType;
                if (isLogin) {
                    // Maps each run type to its order code: RUN_ORDER_ERRAND 3, RUN_ORDER_ZHUAN 1,
                    // RUN_ORDER 0; the enclosing condition admits only these three types.
                    if ("RUN_ORDER_ERRAND".equals(pushMessage.type)) {
                        mOrderType = 3;
                    } else if ("RUN_ORDER_ZHUAN".equals(pushMessage.type)) {
                        mOrderType = 1;
                    } else if ("RUN_ORDER".equals(pushMessage.type)) {
                        mOrderType = 0;
                    } else {
                        return;
                    }
                    // Start of service notifies with service_begin and opens OrderDetailRunning,
                    // the same screen as an acceptance.
                    if (Utils.isRunningInBackground(context)) {
                        showOrderNotify(context,
                                context.getResources().getString(R.string.new_notify),
                                context.getResources().getString(R.string.tips1),
                                context.getResources().getString(R.string.service_begin),
                                R.mipmap.lg_launcher,
                                orderID, mOrderType);

                    } else {
                        // 广播
                        Intent intent = new Intent("com.taltanix.daijia.consumer.szkbcxclient.view.activity.ORDER_ACCEPT");
                        // The foreground broadcast reuses the ORDER_ACCEPT action, so listeners
                        // receive a start of service with the same action and extras layout as an
                        // acceptance.
                        intent.putExtra("title", pushMessage.title);
                        intent.putExtra("message", pushMessage.description);
                        intent.putExtra("orderId", orderID);
                        intent.putExtra("orderType", mOrderType);
                        context.sendBroadcast(intent);
                    }
                }

            }

        }
    }


    /**
     * 显示通知
     */
    private void showOrderNotify(Context context, String tips, String title, String content, int resid, long orderID, int orderType) {
        // Builds a notification whose tap opens OrderDetailRunning for the given order; tips
        // becomes the ticker, title and content the two visible lines, and both icons come from
        // fixed resources.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, OrderDetailRunning.class);
        notificationIntent.putExtra("orderId", orderID);
        // orderId goes in as a long extra and orderType as an int extra, so the receiving screen
        // must read them with those types to get the values back.
        notificationIntent.putExtra("orderType", orderType);
        LogUtil.e("showOrderNotify", "orderType-->" + orderType);
        // FLAG_ACTIVITY_CLEAR_TOP: if OrderDetailRunning is already in the task, the activities
        // above it are finished and, without FLAG_ACTIVITY_SINGLE_TOP, that instance is recreated
        // with the new extras.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every PendingIntent for the same activity
        // class one shared object whose extras are replaced; e.g. a notice for order 7 followed by
        // one for order 9 leaves only order 9 reachable.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.bar_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.lg_launcher))
                .setColor(context.getResources().getColor(R.color.title_bg))
                .setTicker(tips)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent);

        Notification notification = mBuilder.build();
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Notification id 1 is used by all six helpers, so any new push notification replaces
        // whichever one is showing.
        mNotificationManager.notify(1, notification);
    }
    /**
     * 显示通知
     */
    private void showPostPaidNotify(Context context, String tips, String title, String content, int resid, long orderID, int orderType) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Same construction as showOrderNotify, but the tap opens PostPaid with orderId and
        // orderType for payment.
        Intent notificationIntent = new Intent(context, PostPaid.class);
        notificationIntent.putExtra("orderId", orderID);
        notificationIntent.putExtra("orderType", orderType);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Although request code 0 is shared, the target class differs from OrderDetailRunning, so
        // this PendingIntent does not overwrite the extras of the order-detail one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.bar_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.lg_launcher))
                .setColor(context.getResources().getColor(R.color.title_bg))
                .setTicker(tips)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent);

        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(1, notification);
    }
    /**
     * 显示通知订单完后
     */
    private void showReviewNotify(Context context, String tips, String title, String content, int resid, long orderID, int orderType) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The tap opens OrderDetailReview; only the ORDER_FINISHED branch calls this helper.
        Intent notificationIntent = new Intent(context, OrderDetailReview.class);
        notificationIntent.putExtra("orderId", orderID);
        notificationIntent.putExtra("orderType", orderType);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.bar_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.lg_launcher))
                .setColor(context.getResources().getColor(R.color.title_bg))
                .setTicker(tips)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent);

        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(1, notification);
    }





    /**
     * 显示通知 取消订单
     */
    private void showCancelNotify(Context context, String tips, String title, String content, int resid, long orderID, String serviceType) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancel notifications open MyOrderActivity with just a serviceType extra, so the screen
        // is selected by service label.
        Intent notificationIntent = new Intent(context, MyOrderActivity.class);
        notificationIntent.putExtra("serviceType",serviceType);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.bar_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.lg_launcher))
                .setColor(context.getResources().getColor(R.color.title_bg))
                .setTicker(tips)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent);

        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(1, notification);
    }

    /**
     * 显示通知
     */
    private void showNewMessageNotify(Context context, String tips, String title, String content, int resid) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent;
        // The tap target depends on two preference flags: without "isAgreed" it is
        // AgreementActivity whatever the login state; agreed but logged out opens LoginActivity;
        // agreed and logged in opens MessageNotifiActionActivity.
        SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
        boolean isLogin = sp.getBoolean("login", false);
        boolean isAgreed = sp.getBoolean("isAgreed", false);

        if (isAgreed) {
            if (isLogin) {
                notificationIntent = new Intent(context, MessageNotifiActionActivity.class);
                // message=true selects the notice view; showActiveNotify passes false to the same
                // activity.
                notificationIntent.putExtra("message",true);
            } else {
                notificationIntent = new Intent(context, LoginActivity.class);
            }
        } else {
            notificationIntent = new Intent(context, AgreementActivity.class);
        }
        // Because request code 0 is shared, message and activity notifications that both target
        // MessageNotifiActionActivity reuse one PendingIntent, and FLAG_UPDATE_CURRENT lets the
        // latest "message" value win.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.bar_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.lg_launcher))
                .setColor(context.getResources().getColor(R.color.title_bg))
                .setTicker(tips)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent);

        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(1, notification);
    }

    /**
     * 显示活动通知
     */
    private void showActiveNotify(Context context, String tips, String title, String content, int resid) {
        // Same routing as showNewMessageNotify, except that "message" is false to select the
        // activity view.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent;
        SharedPreferences sp = context.getSharedPreferences("em", Context.MODE_PRIVATE);
        boolean isLogin = sp.getBoolean("login", false);
        boolean isAgreed = sp.getBoolean("isAgreed", false);

        if (isAgreed) {
            if (isLogin) {
                notificationIntent = new Intent(context, MessageNotifiActionActivity.class);
                notificationIntent.putExtra("message",false);
            } else {
                notificationIntent = new Intent(context, LoginActivity.class);
            }
        } else {
            notificationIntent = new Intent(context, AgreementActivity.class);
        }
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.bar_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.lg_launcher))
                .setColor(context.getResources().getColor(R.color.title_bg))
                .setTicker(tips)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent);

        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(1, notification);
    }

    /**
     * 注册clientId
     *
     * @param clientId
     */
    private void bindDevice(final Context context, final String clientId) {
        // Registers the push client id for the stored phone number with the backend; once a call
        // returns code 0 the "bindDevice" flag turns later calls into no-ops.
        final SharedPreferences sp = context.getSharedPreferences("em",
                Context.MODE_PRIVATE);
        // An empty string is sent as phone when none has been saved, since "" is the default here.
        String phone = sp.getString("phone", "");
        String appKey = "YOUR_APP_KEY";
        // The timestamp is taken once so the signed token and the request carry the same value;
        // each retry re-enters bindDevice and so signs with a fresh timestamp.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String deviceType = "3";
        boolean bindDevice = sp.getBoolean("bindDevice", false);
        if (!bindDevice) {
            //Retrofit
            ApiService apiService = RetrofitUtils.create(ApiService.class);
            // The map holds exactly the five values passed to the request below, so
            // SecurityUtils.getToken derives the token from the same data the server receives.
            Map<String, String> params = new HashMap<String, String>();
            params.put("phone", phone);
            params.put("deviceType", deviceType);
            params.put("cid", clientId);
            params.put("appKey", appKey);
            params.put("timestamp", timestamp);
            String token = SecurityUtils.getToken(params);
            // The call is asynchronous: Retrofit invokes success or failure later, after
            // bindDevice has already returned.
            apiService.bindDevice(phone, deviceType, clientId, appKey, timestamp, token, new Callback<ApiResult>() {
                @Override
                public void success(ApiResult apiResult, Response response) {
                    // Only code 0 marks the device bound; any other code neither sets the flag nor
                    // retries, so the next client-id broadcast attempts the binding again.
                    if (apiResult.code == 0) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("bindDevice", true);
                        // The saved flag goes through the adapter from ApiAdapterFactory instead
                        // of a direct apply or commit on the editor.
                        ApiAdapterFactory.getApiAdapter().applyPreferenceChanges(editor);
                    }
                }

                // On any transport or HTTP error, the code calls bindDevice again one second later.
                // There is no retry limit, so this repeats until a success callback arrives.
                @Override
                public void failure(RetrofitError error) {
                    // 失败后等待一秒重试
                    // The wait is posted, not slept, so the main thread that Retrofit delivers
                    // callbacks on stays free.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The retry re-enters bindDevice from the start, so it re-reads the
                            // flag and the phone and skips the request if another call has
                            // meanwhile set "bindDevice".
                            bindDevice(context, clientId);
                        }
                    }, 1000);
                }
            });
        }
    }
}

/*
 * Drives the push receiver by sending the push service's broadcasts to the application and
 * checking what it does. In the foreground it re-broadcasts each message as an in-app action
 * carrying the order id and type. In the background it posts notification 1, whose content intent
 * opens the matching screen. A client id broadcast binds the stored phone on the backend once.
 * setUp logs a user in and marks the process foreground before each test, so a test that needs
 * otherwise changes it first. Server replies come back on other threads, so tests pump the main
 * looper or wait for a reply to be queued before asserting.
 */
package com.taltanix.daijia.consumer.szkbcxclient.receiver;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.taltanix.daijia.consumer.szkbcxclient.R;
import com.taltanix.daijia.consumer.szkbcxclient.view.MessageNotifiActionActivity;
import com.taltanix.daijia.consumer.szkbcxclient.view.MyOrderActivity;
import com.taltanix.daijia.consumer.szkbcxclient.view.OrderDetailReview;
import com.taltanix.daijia.consumer.szkbcxclient.view.OrderDetailRunning;
import com.taltanix.daijia.consumer.szkbcxclient.view.PostPaid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

import static com.taltanix.daijia.consumer.szkbcxclient.TestSupport.logIn;
import static com.taltanix.daijia.consumer.szkbcxclient.TestSupport.prefs;
import static com.taltanix.daijia.consumer.szkbcxclient.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    /**
     * Action of every push broadcast; message payloads use action extra 10001 and client ids
     * 10002, as push and sendClientId send them.
     */
    private static final String PUSH = "com.igexin.sdk.action.YOUR_APP_ID";
    /**
     * Prefix of each in-app action the receiver re-broadcasts.
     */
    private static final String APP = "com.taltanix.daijia.consumer.szkbcxclient.view.activity.";
    private static final String PHONE = "13800138000";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only some tests start a server; tearDown stops it when set.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        logIn(PHONE);
        inBackground(false);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Reports this package as the single running process, cached for background and foreground
     * otherwise. This is how a test chooses whether the receiver treats the app as in front.
     */
    private void inBackground(boolean background) {
        ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo();
        me.processName = app.getPackageName();
        me.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(me));
    }

    /** Sends the push service's pass-through broadcast and returns the last broadcast afterwards. */
    private Intent push(String type, String data) {
        // Each title and description is the type with a t- or d- prefix, so an assertion can tie a
        // result to its push. The data is inserted raw, so callers pass a number, a quoted string
        // or null.
        String json = "{\"type\":\"" + type + "\",\"title\":\"t-" + type + "\",\"description\":\"d-" + type + "\",\"data\":" + data + "}";
        app.sendBroadcast(new Intent(PUSH).putExtra("action", 10001).putExtra("payload", json.getBytes(StandardCharsets.UTF_8)));
        // Idle runs the receiver and anything it broadcasts before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast is the receiver's re-broadcast when it sent one, else the push
        // itself; tests compare its action with PUSH to see that nothing followed.
        return sent.get(sent.size() - 1);
    }

    /** Delivers the client id broadcast alone, so a fast server reply stays queued for awaitReply. */
    private void sendClientId(String cid) {
        app.sendBroadcast(new Intent(PUSH).putExtra("action", 10002).putExtra("clientid", cid));
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /** Waits until a server reply (or failure) is queued on the main looper. */
    private static void awaitReply() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // A non-idle main looper means some task, such as the reply callback, has been posted; the
        // check fails after five seconds.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("no reply", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** The notification on screen; the receiver always posts under id 1. */
    private Notification shown() {
        // Null when nothing was posted, which the foreground and logged-out tests assert.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /**
     * Checks the fixed title tips1, the per-type text and the screen the pending intent targets,
     * then returns that intent so callers can check its extras.
     */
    private Intent opens(Notification n, int text, Class<?> screen) {
        assertEquals(app.getString(R.string.tips1), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(app.getString(text), String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent target = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(screen.getName(), target.getComponent().getClassName());
        return target;
    }

    private static void assertOrder(Intent intent, long orderId, int orderType) {
        // The -1 defaults make a missing extra fail rather than match a real 0.
        assertEquals(orderId, intent.getLongExtra("orderId", -1));
        assertEquals(orderType, intent.getIntExtra("orderType", -1));
    }

    /**
     * In the foreground each type maps to an action, and the order type comes from its suffix, for
     * example ZHUANXIAN gives 4, FREIGHT 2 and ZHUAN 1. The numeric data becomes the order id.
     */
    @Test
    public void inForegroundMessagesAreBroadcastToTheOpenScreen() {
        Intent accept = push("ORDER_ACCEPT_ZHUANXIAN", "42");
        assertEquals(APP + "ORDER_ACCEPT", accept.getAction());
        assertEquals("t-ORDER_ACCEPT_ZHUANXIAN", accept.getStringExtra("title"));
        assertEquals("d-ORDER_ACCEPT_ZHUANXIAN", accept.getStringExtra("message"));
        assertOrder(accept, 42, 4);

        Intent arrive = push("WAIT_ORDER_FREIGHT", "43");
        assertEquals(APP + "ORDER_ARRIVE", arrive.getAction());
        assertOrder(arrive, 43, 2);

        Intent pay = push("ORDER_CONFIRM_ZHUAN", "44");
        assertEquals(APP + "ORDER_CONFIRM", pay.getAction());
        assertOrder(pay, 44, 1);

        Intent cancel = push("CANCEL_ORDER_FREIGHT", "45");
        assertEquals(APP + "ORDER_CANCEL", cancel.getAction());
        // A cancel carries the service type name from resources instead of an order id.
        assertEquals(app.getString(R.string.huoyun), cancel.getStringExtra("serviceType"));

        // A notice has null data and carries only its description.
        Intent notice = push("NEW_NOTICE", "null");
        assertEquals(APP + "NEW_NOTICE_ARRIVED", notice.getAction());
        assertEquals("d-NEW_NOTICE", notice.getStringExtra("message"));
        // The notice flag and text are stored in preferences even in the foreground.
        assertTrue(prefs().getBoolean("haveNewNotice", false));
        assertEquals("d-NEW_NOTICE", prefs().getString("notiMessage", null));
        // No notification is posted while in the foreground.
        assertNull(shown());
    }

    /**
     * Binding sends the stored phone with the client id and sets bindDevice on success. Once the
     * flag is set, a second id must leave the server's record unchanged.
     */
    @Test
    public void clientIdIsBoundToThePhoneOnceAndLaterIdsSendNothing() throws Exception {
        server = BackendServer.start();
        sendClientId("cid-1");
        waitFor(() -> prefs().getBoolean("bindDevice", false));
        // Exactly one device is recorded: the stored phone mapped to the first id.
        assertEquals(Collections.singletonMap(PHONE, "cid-1"), server.devices);

        sendClientId("cid-2");
        // No reply can be awaited when nothing should be sent, so the test sleeps, then runs any
        // late task before checking.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cid-1", server.devices.get(PHONE));
    }

    /**
     * In the background each push replaces notification 1, so every check reads the latest one.
     * The order type follows the suffix, so ERRAND gives 3.
     */
    @Test
    public void inBackgroundEachMessagePostsANotificationOpeningItsScreen() {
        inBackground(true);
        // Broadcasts are counted first, so the final check sees exactly what these pushes added.
        int before = shadowOf(app).getBroadcastIntents().size();

        push("ORDER_ACCEPT_FREIGHT", "51");
        assertOrder(opens(shown(), R.string.look_driver, OrderDetailRunning.class), 51, 2);
        push("RUN_ORDER_ERRAND", "52");
        assertOrder(opens(shown(), R.string.service_begin, OrderDetailRunning.class), 52, 3);
        push("ORDER_CONFIRM_ERRAND", "53");
        assertOrder(opens(shown(), R.string.go_pay, PostPaid.class), 53, 3);
        // Finished data is a quoted kind_id string; "daijia_54" gives type 0 and id 54.
        push("ORDER_FINISHED", "\"daijia_54\"");
        assertOrder(opens(shown(), R.string.pay_complete, OrderDetailReview.class), 54, 0);
        // A cancel opens the order list with the service type from resources instead of an order.
        push("CANCEL_ORDER_ZHUANCHE", "55");
        assertEquals(app.getString(R.string.zhuance),
                opens(shown(), R.string.cancel_zhuance, MyOrderActivity.class).getStringExtra("serviceType"));
        // A notice opens the message screen with message true and still saves its text.
        push("NEW_NOTICE", "null");
        assertTrue(opens(shown(), R.string.new_msg, MessageNotifiActionActivity.class).getBooleanExtra("message", false));
        assertEquals("d-NEW_NOTICE", prefs().getString("notiMessage", null));

        // only the six pushes themselves were broadcast: no in-app broadcast in the background
        assertEquals(before + 6, shadowOf(app).getBroadcastIntents().size());
    }

    /**
     * Finished data is kind_id: the five kinds map to types 0 to 4, and the id here is 12345. An
     * unknown kind, an extra underscore part or a missing underscore sends nothing, so the last
     * broadcast is the push itself.
     */
    @Test
    public void finishedKindIdGivesOrderTypeAndIdAndOtherFormsAreDropped() {
        String[][] kinds = {{"daijia", "0"}, {"zhuanche", "1"}, {"freight", "2"}, {"errand", "3"}, {"zhuanxian", "4"}};
        for (String[] kind : kinds) {
            Intent finished = push("ORDER_FINISHED", "\"" + kind[0] + "_12345\"");
            assertEquals(APP + "ORDER_FINISHED", finished.getAction());
            assertOrder(finished, 12345, Integer.parseInt(kind[1]));
        }
        for (String bad : new String[]{"\"bus_7\"", "\"freight_7_8\"", "\"freight7\""}) {
            assertEquals(PUSH, push("ORDER_FINISHED", bad).getAction());
        }
    }

    /**
     * With login false, nothing is re-broadcast or posted for any type in either state, and the
     * notice flag is not even written.
     */
    @Test
    public void loggedOutUserGetsNothing() {
        // Only the login flag changes; the agreement and phone set in setUp stay.
        prefs().edit().putBoolean("login", false).commit();
        for (boolean background : new boolean[]{false, true}) {
            inBackground(background);
            for (String type : new String[]{"ORDER_ACCEPT", "ORDER_CONFIRM", "CANCEL_ORDER"}) {
                assertEquals(PUSH, push(type, "61").getAction());
            }
            assertEquals(PUSH, push("NEW_NOTICE", "null").getAction());
            assertEquals(PUSH, push("ORDER_FINISHED", "\"freight_61\"").getAction());
        }
        assertNull(shown());
        // contains is checked rather than the value, so writing even false would fail.
        assertFalse(prefs().contains("haveNewNotice"));
    }

    /**
     * A bind the server rejects leaves bindDevice unset and records no device.
     */
    @Test
    public void aRejectedBindStoresNoFlag() throws Exception {
        server = BackendServer.start();
        // the base URL adds a query field the receiver does not sign, so the server finds the token wrong
        System.setProperty("api.host", server.url() + "/api/member/bindDevice?extra=1");
        sendClientId("cid-unsigned");
        // Waits for the rejection to be queued; the idle below runs it before the flag is read.
        awaitReply();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().getBoolean("bindDevice", false));
        assertTrue(server.devices.isEmpty());
    }

    /**
     * A bind that cannot connect must fail without holding the main looper, then be tried again
     * and succeed once a server listens on the same port.
     */
    @Test(timeout = 20000)
    public void connectionFailureRetriesUntilTheServerAnswers() throws Exception {
        int port;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening, so
        // the first request fails to connect.
        try (ServerSocket reserved = new ServerSocket(0)) {
            port = reserved.getLocalPort();
        }
        System.setProperty("api.host", "http://127.0.0.1:" + port);
        sendClientId("cid-retry");
        awaitReply(); // the connection failure
        long start = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
        // Handling the failure must return within a second; a retry that waited on the main thread
        // would fail this check.
        assertTrue("the failure held the main thread", System.currentTimeMillis() - start < 1000);
        assertFalse(prefs().getBoolean("bindDevice", false));

        // Started on the reserved port so the next attempt reaches it.
        server = BackendServer.start(port);
        // idleFor moves the paused looper's clock forward, which a plain idle would not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the retry is due a second later
        // The retried request reaches the new server on another thread; waitFor pumps until its
        // reply sets the flag.
        waitFor(() -> prefs().getBoolean("bindDevice", false));
        assertEquals("cid-retry", server.devices.get(PHONE));
    }
}

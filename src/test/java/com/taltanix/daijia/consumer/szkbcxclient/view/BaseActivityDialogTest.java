/*
 * Checks the dialogs the app's screens show when an in-app order or notice action is broadcast.
 * Each dialog shows the broadcast's title and message. Its buttons decide which screen starts and
 * whether the current one finishes, depending on the screen in front and on the agreement and
 * login flags. A backend server runs for every test with a user logged in. checkActivities makes
 * starting an activity not declared in the manifest fail the test.
 */
package com.taltanix.daijia.consumer.szkbcxclient.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.taltanix.daijia.consumer.szkbcxclient.R;
import com.taltanix.daijia.consumer.szkbcxclient.data.OrderInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.taltanix.daijia.consumer.szkbcxclient.TestSupport.logIn;
import static com.taltanix.daijia.consumer.szkbcxclient.TestSupport.prefs;
import static com.taltanix.daijia.consumer.szkbcxclient.TestSupport.waitFor;
import static com.taltanix.daijia.consumer.szkbcxclient.view.BaseActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityDialogTest {
    private static final String PHONE = "13800138000";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        logIn(PHONE);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent order(String action) {
        // Order actions carry order 7 of type 2, which assertOrder expects on the started screen.
        return new Intent(action).putExtra("orderId", 7L).putExtra("orderType", 2);
    }

    private static Intent cancel() {
        // A cancel carries a service type instead of an order.
        return new Intent(ORDER_CANCEL).putExtra("serviceType", "租车");
    }

    /** Pushes the broadcast, checks its dialog shows the pushed text, presses the button; answers the screen started. */
    private static Intent press(Activity on, Intent broadcast, int button) {
        // The action's last dot-separated part becomes the tag, so an action a.b.ORDER_ACCEPT
        // gives the dialog title "T ORDER_ACCEPT".
        String name = broadcast.getAction().substring(broadcast.getAction().lastIndexOf('.') + 1);
        RuntimeEnvironment.getApplication().sendBroadcast(broadcast.putExtra("title", "T " + name).putExtra("message", "M " + name));
        // Runs the receiver, so the dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("T " + name, shadowOf(dialog).getTitle().toString());
        assertEquals("M " + name, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Runs the click's work before the next started activity is read; null means nothing was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(on).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    private static void assertOrder(Class<?> screen, Intent started) {
        assertOpens(screen, started);
        assertEquals(7L, started.getLongExtra("orderId", 0));
        assertEquals(2, started.getIntExtra("orderType", 0));
    }

    /**
     * On the map screen, confirming each dialog opens the matching screen. Notices open the
     * message screen with message true and activities with message false. Accept and arrive open
     * the running order, confirm opens the payment screen and finished opens the review screen. A
     * cancel opens the order list for the pushed type. The map screen itself stays open.
     */
    @Test
    public void eachBroadcastShowsItsDialogAndConfirmOpensItsScreen() {
        Activity home = Robolectric.buildActivity(MapActivity.class).setup().get();
        Intent started = press(home, new Intent(NEW_NOTICE_ARRIVED), BUTTON_POSITIVE);
        assertOpens(MessageNotifiActionActivity.class, started);
        assertTrue(started.getBooleanExtra("message", false));
        started = press(home, new Intent(NEW_ACTIVITY_ARRIVED), BUTTON_POSITIVE);
        assertOpens(MessageNotifiActionActivity.class, started);
        assertFalse(started.getBooleanExtra("message", true));
        assertOrder(OrderDetailRunning.class, press(home, order(ORDER_ACCEPT), BUTTON_POSITIVE));
        assertOrder(OrderDetailRunning.class, press(home, order(ORDER_ARRIVE), BUTTON_POSITIVE));
        assertOrder(PostPaid.class, press(home, order(ORDER_CONFIRM), BUTTON_POSITIVE));
        assertOrder(OrderDetailReview.class, press(home, order(ORDER_FINISHED), BUTTON_POSITIVE));
        started = press(home, cancel(), BUTTON_POSITIVE);
        assertOpens(MyOrderActivity.class, started);
        assertEquals("租车", started.getStringExtra("serviceType"));
        assertFalse(home.isFinishing());
    }

    /**
     * Notice dialogs check agreement before login. Not agreed opens the agreement screen even when
     * logged in, and agreed but logged out opens the login screen.
     */
    @Test
    public void noticeDialogsSendUnagreedUserToAgreementAndLoggedOutOneToLogin() {
        Activity screen = Robolectric.buildActivity(OrderDetailRunning.class).setup().get();
        for (String action : new String[]{NEW_NOTICE_ARRIVED, NEW_ACTIVITY_ARRIVED}) {
            prefs().edit().putBoolean("isAgreed", false).putBoolean("login", true).commit();
            assertOpens(AgreementActivity.class, press(screen, new Intent(action), BUTTON_POSITIVE));
            prefs().edit().putBoolean("isAgreed", true).putBoolean("login", false).commit();
            assertOpens(LoginActivity.class, press(screen, new Intent(action), BUTTON_POSITIVE));
        }
    }

    /**
     * With a running order screen in front and the map screen stopped beneath, confirm opens the
     * new screen and finishes this one. Cancelling a confirm dialog finishes it without starting
     * anything. A cancel dialog also finishes it after opening the order list.
     */
    @Test
    public void onRunningOrderScreenDialogsReplaceIt() {
        Robolectric.buildActivity(MapActivity.class).setup().pause().stop();
        OrderDetailRunning running = Robolectric.buildActivity(OrderDetailRunning.class).setup().get();
        for (String action : new String[]{ORDER_ACCEPT, ORDER_ARRIVE, ORDER_CONFIRM}) {
            assertOrder(action.equals(ORDER_CONFIRM) ? PostPaid.class : OrderDetailRunning.class,
                    press(running, order(action), BUTTON_POSITIVE));
            assertTrue(running.isFinishing());
            // Clears the finishing flag, so the next round's assertion is not met by this round.
            shadowOf(running).resetIsFinishing();
        }
        assertNull(press(running, order(ORDER_CONFIRM), BUTTON_NEGATIVE));
        assertTrue(running.isFinishing());
        shadowOf(running).resetIsFinishing();
        assertOpens(MyOrderActivity.class, press(running, cancel(), BUTTON_POSITIVE));
        assertTrue(running.isFinishing());
    }

    /**
     * On the payment screen, confirm and finished dialogs start nothing and leave it open. On the
     * review screen, a finished dialog starts nothing either.
     */
    @Test
    public void onPaymentOrReviewScreenConfirmOpensNothing() {
        ActivityController<PostPaid> paid = Robolectric.buildActivity(PostPaid.class).setup();
        assertNull(press(paid.get(), order(ORDER_CONFIRM), BUTTON_POSITIVE));
        assertNull(press(paid.get(), order(ORDER_FINISHED), BUTTON_POSITIVE));
        assertFalse(paid.get().isFinishing());
        paid.pause().stop().destroy();
        Activity review = Robolectric.buildActivity(OrderDetailReview.class).setup().get();
        assertNull(press(review, order(ORDER_FINISHED), BUTTON_POSITIVE));
    }

    private void addOrder(String phone, String serviceType, String contact) {
        JsonObject order = new JsonObject();
        order.addProperty("phone", phone);
        order.addProperty("serviceType", serviceType);
        order.addProperty("contact", contact);
        // Added under the list's own lock, since request handling may read it from another thread.
        synchronized (server.orders) {
            server.orders.add(order);
        }
    }

    /**
     * On the order list, the cancel dialog reloads without starting a screen. Of three orders,
     * only the one matching both the stored phone and the screen's service type comes back, so the
     * empty hint turns off.
     */
    @Test
    public void cancelDialogOnMyOrdersReloadsThePhonesOrdersOfItsType() throws Exception {
        Activity orders = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent().putExtra("serviceType", "租车")).setup().get();
        final View hint = orders.findViewById(R.id.no_order);
        // The first load finds nothing, so the hint shows before orders are added; waiting here
        // keeps that load apart from the reload.
        waitFor(() -> hint.getVisibility() == View.VISIBLE);
        addOrder(PHONE, "租车", "13911112222");
        addOrder(PHONE, "代驾", "13933334444");
        addOrder("13900000000", "租车", "13955556666");
        assertNull(press(orders, cancel(), BUTTON_POSITIVE));
        waitFor(() -> hint.getVisibility() == View.GONE);
        ListView list = (ListView) orders.findViewById(R.id.order_list);
        assertEquals(1, list.getAdapter().getCount());
        // The single row is the order with matching phone and type, not the other type or the
        // other phone.
        assertEquals("13911112222", ((OrderInfo) list.getAdapter().getItem(0)).contact);
    }
}

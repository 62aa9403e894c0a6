/*
 * Exercises the main map screen of a logged-in user against BackendServer. It covers fare
 * estimates per service type, picking a time and a contact, the contacts permission, placing
 * orders, the notice bar, the advert and the shift row. Each test starts logged in through
 * TestSupport.logIn and most call open(), which builds the activity and waits until the price
 * loading view hides. tap() clicks and then idles the main looper, so work posted by the click has
 * run before any assertion. Tests read the activity's injected view fields directly, and some
 * change server.fares or read server.orders to see what reached the backend.
 */
package com.taltanix.daijia.consumer.szkbcxclient.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taltanix.daijia.consumer.szkbcxclient.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.BackendServer;

import static com.taltanix.daijia.consumer.szkbcxclient.TestSupport.logIn;
import static com.taltanix.daijia.consumer.szkbcxclient.TestSupport.prefs;
import static com.taltanix.daijia.consumer.szkbcxclient.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    private BackendServer server;
    /**
     * Assigned by open() or by the test itself. Every helper reads it, so it must be set before
     * they are called.
     */
    private MapActivity activity;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        logIn("13800138000");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        // The first estimate arrives asynchronously, and hiding the loading container marks it
        // done, so total_money already holds a fare after open().
        waitFor(() -> activity.loading_cash_container.getVisibility() == View.GONE);
    }

    /** A tap through ButterKnife's debouncing listener, which lets the next tap through once the looper runs. */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Idling also runs whatever the click posted, such as showing a dialog or starting an
        // activity, before the test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String snackMessage() {
        // The snackbar's message view is inflated by its library, so its id comes from that
        // library's R class, not the app's.
        return ((TextView) activity.findViewById(com.github.mrengineer13.snackbar.R.id.snackMessage)).getText().toString();
    }

    @Test
    public void launcherOpensMapActivityWithEveryInjectedViewBound() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Resolving the launcher component by name, rather than naming MapActivity, checks that
        // the manifest really points the launcher at it.
        Activity launched = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertEquals(MapActivity.class, launched.getClass());
        int bound = 0;
        // Every declared field of a View type must be non-null after setup, and the count pins 45
        // of them, so adding or removing one means updating that number. Reading the fields
        // without setAccessible works only while they are not private; a private one would throw
        // IllegalAccessException.
        for (Field field : MapActivity.class.getDeclaredFields()) {
            if (View.class.isAssignableFrom(field.getType())) {
                assertNotNull(field.getName(), field.get(launched));
                bound++;
            }
        }
        assertEquals(45, bound);
    }

    /** Taps the service-type entry at this index and waits for its estimate. */
    private void selectServiceType(int index, String fare) throws Exception {
        // The container's children are the service-type entries in display order. Index 0 is
        // labelled "代驾" and index 1 is the second type.
        activity.noScrollContainer.getChildAt(index).performClick();
        // Selecting a type fetches a new estimate, so the test waits for its fare text: with the
        // test server's fares, index 1 gives "128.00" and index 0 gives "39.00".
        waitFor(() -> fare.equals(activity.total_money.getText().toString()));
    }

    private void assertSelected(TextView selected, TextView other) {
        // The selected entry's label becomes currentServiceType. It shows white text on a
        // background, while the other entry shows black_bg text with no background.
        assertEquals(selected.getText().toString(), activity.currentServiceType);
        assertEquals(activity.getResources().getColor(R.color.white), selected.getCurrentTextColor());
        assertNotNull(selected.getBackground());
        assertEquals(activity.getResources().getColor(R.color.black_bg), other.getCurrentTextColor());
        assertNull(other.getBackground());
    }

    @Test
    public void eachServiceTypeIsSelectableAndItsEstimateFollows() throws Exception {
        open();
        TextView daiJia = (TextView) activity.noScrollContainer.getChildAt(0).findViewById(R.id.service_type);
        TextView zuChe = (TextView) activity.noScrollContainer.getChildAt(1).findViewById(R.id.service_type);
        assertEquals("代驾", daiJia.getText().toString());
        // The first entry is selected on open, so its fare is the initial estimate.
        assertEquals("39.00", activity.total_money.getText().toString());

        selectServiceType(1, "128.00");
        assertSelected(zuChe, daiJia);

        selectServiceType(0, "39.00");
        assertSelected(daiJia, zuChe);
    }

    @Test
    public void pickedTimeShows() throws Exception {
        open();
        tap(R.id.rl_time);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Setting 9:05 and pressing the positive button stands for the user's choice. The idle
        // lets the listener update time_tv, which pads hours and minutes to two digits.
        dialog.updateTime(9, 5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("09:05", activity.time_tv.getText().toString());
    }

    @Test
    public void pickedContactFillsThePhone() throws Exception {
        // Granting the permission before open() lets the tap go straight to the pick intent, with
        // no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        open();
        tap(R.id.imv_contacts);

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The result points at this Uri, and the stub cursor is registered for it on the shadow
        // content resolver, so the activity's query reads from the stub.
        Uri contact = Uri.parse("content://com.android.contacts/data/7");
        // The stub reports a first row and returns the same number for any column, so the test
        // does not depend on which column the activity reads.
        shadowOf(activity.getContentResolver()).setCursor(contact, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return "13912345678";
            }

            @Override
            public void close() {
            }
        });
        // Delivers RESULT_OK to onActivityResult, matched to the request code of the pick intent
        // captured above.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));

        assertEquals("13912345678", activity.et_phone.getText().toString());
    }

    @Test
    public void contactsPermissionIsAskedOnceThenRefusalPointsToSettings() throws Exception {
        open();
        tap(R.id.imv_contacts);
        // Without the permission, the first tap requests it with REQUEST_CONTACTS. Robolectric
        // records the request and starts the system permission intent.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MapActivity.REQUEST_CONTACTS, request.requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // Granted in the system dialog: the pick goes on.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant was only reported to the callback, not to the shadow application, so the
        // permission stays missing for the next check.
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // Still not granted on a later tap: the refusal message, no second request.
        tap(R.id.imv_contacts);
        // The later tap shows contacts_refused instead of requesting the permission again or
        // starting a pick.
        assertEquals(activity.getString(R.string.contacts_refused), snackMessage());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void priceShowsOnOpenAndAStoppedServerOffersARetry() throws Exception {
        open();
        assertEquals("39.00", activity.total_money.getText().toString());
        // The retry control stays hidden while estimates succeed.
        assertEquals(View.GONE, activity.get_price_again.getVisibility());

        server.stop();
        // With the server down, the retry request fails. The control reappears and the loading
        // view hides again so the user can retry.
        tap(R.id.get_price_again);
        waitFor(() -> activity.get_price_again.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.loading_cash_container.getVisibility());
    }

    @Test
    public void placedOrderIsListedUnderItsServiceType() throws Exception {
        open();
        activity.et_phone.setText("13912345678");
        // The order is placed for the selected service type, with the phone typed into et_phone as
        // the contact.
        tap(R.id.ensure);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.order_success), ShadowToast.getTextOfLatestToast());

        // A successful order forwards to MyOrderActivity and passes the service type as the
        // "serviceType" extra.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("代驾", next.getStringExtra("serviceType"));
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, next).setup().get();
        ListView list = (ListView) orders.findViewById(R.id.order_list);
        // Orders load asynchronously, so the list is polled until it holds the single order.
        waitFor(() -> list.getAdapter().getCount() == 1);
        View item = list.getAdapter().getView(0, null, list);
        // A row title joins the service type and the contact phone with " · ".
        assertEquals("代驾 · 13912345678", ((TextView) item.findViewById(R.id.record_title)).getText().toString());
        // The backend stores the logged-in phone as the order's "phone", not the contact typed
        // into et_phone.
        assertEquals("13800138000", server.orders.get(0).getAsJsonObject().get("phone").getAsString());
    }

    @Test
    public void orderIsRefusedWithoutPhoneAndItsErrorShows() throws Exception {
        open();
        // With et_phone empty, the order is refused on the device with input_phone and no request
        // is sent.
        tap(R.id.ensure);
        assertEquals(activity.getString(R.string.input_phone), snackMessage());

        // Removing the fare for the selected type makes the server reject the order. Its error
        // text is toasted as sent, no order is stored and no screen starts.
        server.fares.remove("代驾");
        activity.et_phone.setText("13912345678");
        tap(R.id.ensure);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("不支持的服务类型", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.orders.size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void personalCenterOpensTheAccount() throws Exception {
        open();
        activity.personal_center.performClick();
        assertEquals(MyAccount.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedNoticeShowsInTheBarUntilOpenedAndTheAdvertComesBack() throws Exception {
        // The notice flag and message are read during setup, so they are written first. The
        // controller is kept so the lifecycle can be moved on later.
        prefs().edit().putBoolean("haveNewNotice", true).putString("notiMessage", "周末代驾优惠").commit();
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        activity = controller.get();
        assertEquals("周末代驾优惠", activity.tv_msg.getText().toString());

        activity.messageCon.performClick();
        Intent notices = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageNotifiActionActivity.class.getName(), notices.getComponent().getClassName());
        // The notice screen is opened with the "message" extra set to true.
        assertTrue(notices.getBooleanExtra("message", false));
        // Setting up the notice screen clears "haveNewNotice". Pausing and resuming MapActivity
        // then refreshes the bar to no_new_msg.
        Robolectric.buildActivity(MessageNotifiActionActivity.class, notices).setup();
        controller.pause().resume();
        assertEquals(activity.getString(R.string.no_new_msg), activity.tv_msg.getText().toString());

        // advert_close hides the advert layout, and adv_show brings it back.
        tap(R.id.advert_close);
        assertEquals(View.GONE, activity.advert_layout.getVisibility());
        activity.adv_show.performClick();
        assertEquals(View.VISIBLE, activity.advert_layout.getVisibility());
    }

    @Test
    public void moreTogglesTheShiftRow() throws Exception {
        open();
        // The shift row starts hidden, and each tap on rl_more flips its visibility.
        assertEquals(View.GONE, activity.rl_ban_ci.getVisibility());
        tap(R.id.rl_more);
        assertEquals(View.VISIBLE, activity.rl_ban_ci.getVisibility());
        tap(R.id.rl_more);
        assertEquals(View.GONE, activity.rl_ban_ci.getVisibility());
    }
}

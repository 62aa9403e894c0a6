/*
 * Tests the account records screen, whose rows come from server.accounts filed under the logged-in
 * phone. open(n) adds n records and creates the screen. The static helpers rows, waitOut, row and
 * back are shared with the notice screen's test, since both lists carry an XListView header and
 * footer. The tests cover the first page of 10, loading more, refreshing, the empty hint, and
 * toasts for a malformed reply and a lost connection.
 */
package com.taltanix.daijia.consumer.szkbcxclient.view;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.taltanix.daijia.consumer.szkbcxclient.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

import static com.taltanix.daijia.consumer.szkbcxclient.TestSupport.logIn;
import static com.taltanix.daijia.consumer.szkbcxclient.TestSupport.waitFor;
import static com.taltanix.daijia.consumer.szkbcxclient.xlist.XListViewTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {
    /**
     * Both the login and the seeded records use this phone, so the screen's request finds them.
     */
    private static final String PHONE = "13800138000";
    private BackendServer server;
    private MyAccount activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        logIn(PHONE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Gives the logged-in phone n records, numbered from 1, and opens the screen. */
    private void open(int n) throws Exception {
        JsonArray records = new JsonArray();
        for (int i = 1; i <= n; i++) {
            JsonObject record = new JsonObject();
            record.addProperty("memo", "记录" + i);
            // Amounts are negative and days are 10 + i, so record 3 gets "-3.00" and day 13.
            record.addProperty("amount", "-" + i + ".00");
            record.addProperty("date", "2026-11-" + (10 + i));
            records.add(record);
        }
        // Records are filed before the activity is created, because setup sends the request at
        // once.
        server.accounts.add(PHONE, records);
        activity = Robolectric.setupActivity(MyAccount.class);
        list = activity.findViewById(R.id.my_account_xlist);
    }

    /** Waits for the server's reply that leaves n rows between the list's header and footer. */
    static void rows(ListView list, int n) throws Exception {
        // getCount includes the header and footer views, hence the minus 2: a page of 10 records
        // gives a count of 12.
        waitFor(() -> list.getCount() - 2 == n);
    }

    static void waitOut(int seconds) {
        // Advances the main looper's clock by whole seconds so that delayed messages, such as the
        // end of a load or refresh, get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String row(ListView list, int position, int id) {
        // Adapter position 0 is the header, so visible row 0 is built from position 1.
        return ((TextView) list.getAdapter().getView(position + 1, null, list).findViewById(id)).getText().toString();
    }

    /** Taps the title bar's back control and checks the screen slides out. */
    static void back(android.app.Activity activity) {
        ((ViewGroup) activity.findViewById(R.id.tv_title).getParent()).getChildAt(0).performClick();
        // The back control is the first child of the title's parent. Finishing must set
        // slide_left_in as the enter animation and slide_right_out as the exit animation.
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.slide_left_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_right_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void showsTheFirstPageOfThePhonesRecordsAndBackSlidesOut() throws Exception {
        open(12);
        rows(list, 10);
        assertEquals("记录1 -1.00 2026-11-11", row(list, 0, R.id.record_title) + " "
                + row(list, 0, R.id.record_detail) + " " + row(list, 0, R.id.record_date));
        assertEquals(View.GONE, activity.findViewById(R.id.no_record).getVisibility());

        back(activity);
    }

    @Test
    public void fullPageOffersMoreLastPageAppendsAndHidesItRefreshReplaces() throws Exception {
        open(12);
        rows(list, 10);
        View footer = list.findViewById(R.id.xlistview_footer_hint);
        // A full page of 10 means more records may exist, so the footer is shown.
        assertEquals(View.VISIBLE, footer.getVisibility());

        footer.performClick();
        waitOut(2);
        rows(list, 12);
        // After loading more, row 10 is record 11. The 2-record page is shorter than 10, so the
        // footer hides.
        assertEquals("记录11", row(list, 10, R.id.record_title));
        assertEquals(View.GONE, footer.getVisibility());

        // A refresh brings back only the first page, shows the footer again and returns the header
        // to its idle hint.
        pull(list, 300);
        waitOut(2);
        rows(list, 10);
        assertEquals("记录1", row(list, 0, R.id.record_title));
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals("下拉刷新", ((TextView) list.findViewById(R.id.xlistview_header_hint)).getText().toString());
    }

    @Test
    public void noRecordsShowsTheEmptyHint() throws Exception {
        open(0);
        waitFor(() -> activity.findViewById(R.id.no_record).getVisibility() == View.VISIBLE);
    }

    @Test
    public void serverErrorAndLostConnectionAreToasted() throws Exception {
        // A JSON primitive in place of a record array makes the reply fail to parse. The exception
        // text is toasted and the empty hint shows.
        server.accounts.add(PHONE, new JsonPrimitive("broken"));
        activity = Robolectric.setupActivity(MyAccount.class);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Exception"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_record).getVisibility());

        // Once the server is stopped, a refresh cannot connect. A fixed message is toasted and the
        // header returns to its idle hint after the delay.
        server.stop();
        list = activity.findViewById(R.id.my_account_xlist);
        pull(list, 300);
        waitOut(2);
        waitFor(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("下拉刷新", ((TextView) list.findViewById(R.id.xlistview_header_hint)).getText().toString());
    }
}

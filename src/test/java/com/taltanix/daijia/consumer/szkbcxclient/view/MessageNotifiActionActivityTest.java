/*
 * Tests the notice list screen against BackendServer's notices list, reusing MyAccountTest's list
 * helpers and XListViewTest's pull. setUp logs in, sets "haveNewNotice" and empties
 * server.notices, then open(n) adds n numbered notices before creating the screen. The tests check
 * that opening clears the flag, that notices come in pages of 10 with load-more and
 * pull-to-refresh, and that an empty list shows the no_msg hint.
 */
package com.taltanix.daijia.consumer.szkbcxclient.view;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.taltanix.daijia.consumer.szkbcxclient.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static com.taltanix.daijia.consumer.szkbcxclient.TestSupport.logIn;
import static com.taltanix.daijia.consumer.szkbcxclient.TestSupport.prefs;
import static com.taltanix.daijia.consumer.szkbcxclient.TestSupport.waitFor;
import static com.taltanix.daijia.consumer.szkbcxclient.view.MyAccountTest.back;
import static com.taltanix.daijia.consumer.szkbcxclient.view.MyAccountTest.row;
import static com.taltanix.daijia.consumer.szkbcxclient.view.MyAccountTest.rows;
import static com.taltanix.daijia.consumer.szkbcxclient.view.MyAccountTest.waitOut;
import static com.taltanix.daijia.consumer.szkbcxclient.xlist.XListViewTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MessageNotifiActionActivityTest {
    private BackendServer server;
    private MessageNotifiActionActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        logIn("13800138000");
        prefs().edit().putBoolean("haveNewNotice", true).commit();
        // Emptying the list leaves exactly the notices that open(n) adds, so row counts are
        // predictable.
        while (server.notices.size() > 0) {
            server.notices.remove(0);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open(int n) {
        for (int i = 1; i <= n; i++) {
            JsonObject notice = new JsonObject();
            notice.addProperty("title", "通知" + i);
            notice.addProperty("content", "内容" + i);
            // The day is 10 + i, so notice 1 carries day 11. The first row's assertion joins it
            // with the title and content.
            notice.addProperty("date", "2026-12-" + (10 + i));
            server.notices.add(notice);
        }
        // setupActivity runs create through resume, and that clears the stored flag and starts the
        // first notice request.
        activity = Robolectric.setupActivity(MessageNotifiActionActivity.class);
        list = activity.findViewById(R.id.message_xlist);
    }

    @Test
    public void clearsNewNoticeFlagShowsNoticesPagedAndBackSlidesOut() throws Exception {
        open(12);
        assertFalse(prefs().getBoolean("haveNewNotice", true));
        // Of the 12 notices only 10 rows show, because a page holds 10.
        rows(list, 10);
        assertEquals("通知1 内容1 2026-12-11", row(list, 0, R.id.record_title) + " "
                + row(list, 0, R.id.record_detail) + " " + row(list, 0, R.id.record_date));
        assertEquals(View.GONE, activity.findViewById(R.id.no_msg).getVisibility());

        // Tapping the footer loads the next page. Once the delayed handling has run, all 12 rows
        // show and the footer hides, since that page held only 2.
        list.findViewById(R.id.xlistview_footer_hint).performClick();
        waitOut(1);
        rows(list, 12);
        assertEquals(View.GONE, list.findViewById(R.id.xlistview_footer_hint).getVisibility());

        // A pull past the header refreshes and replaces the rows with the first page of 10 again.
        pull(list, 300);
        waitOut(1);
        rows(list, 10);
        assertEquals("通知1", row(list, 0, R.id.record_title));
        back(activity);
    }

    @Test
    public void noNoticesShowsTheEmptyHint() throws Exception {
        open(0);
        // With no notices, the empty hint shows once the reply has been handled.
        waitFor(() -> activity.findViewById(R.id.no_msg).getVisibility() == View.VISIBLE);
    }
}

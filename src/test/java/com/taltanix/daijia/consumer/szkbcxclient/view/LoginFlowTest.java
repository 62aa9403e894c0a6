/*
 * Drives the app's first-run path from the launcher through the agreement and login screens.
 * Robolectric runs it against a local BackendServer that is started before and stopped after each
 * test. launch() builds the launcher's MapActivity and returns the screen it forwarded to, and
 * open() checks that a forwarded intent names the expected screen before building it. logInAs()
 * types a phone and taps login. The tests use the stored "isAgreed", "login" and "phone"
 * preferences to predict where launch() must route next.
 */
package com.taltanix.daijia.consumer.szkbcxclient.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.taltanix.daijia.consumer.szkbcxclient.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static com.taltanix.daijia.consumer.szkbcxclient.TestSupport.prefs;
import static com.taltanix.daijia.consumer.szkbcxclient.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        // With activity checking on, starting an activity that the manifest does not declare
        // fails, so every forward the tests follow must name a real screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Launches the app as the launcher does; answers the screen it sends the user to, if any. */
    private static Intent launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() runs create, start and resume. getNextStartedActivity answers null when
        // MapActivity forwarded nowhere, which the tests read as the user being let in.
        return shadowOf(Robolectric.buildActivity(MapActivity.class, launch).setup().get()).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent started) {
        // Fails and shows both class names when the forward went to another screen. A null intent
        // from launch() ends in a NullPointerException here instead.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static LoginActivity logInAs(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void newUserGoesFromAgreementThroughLoginToHome() throws Exception {
        AgreementActivity agreement = open(AgreementActivity.class, launch());
        agreement.findViewById(R.id.btn_agree).performClick();
        assertTrue(prefs().getBoolean("isAgreed", false));
        // Agreeing forwards to the login screen, which is then built from that very intent and
        // given a phone.
        final LoginActivity login = logInAs(open(LoginActivity.class, shadowOf(agreement).getNextStartedActivity()), "13800138000");
        // The login request runs off the main thread, so the test polls until the screen finishes
        // itself, which marks a successful reply.
        waitFor(login::isFinishing);
        assertTrue(prefs().getBoolean("login", false));
        assertEquals("13800138000", prefs().getString("phone", null));
        // Once both agreement and login are stored, the launcher keeps the user on MapActivity.
        assertNull(launch());
    }

    @Test
    public void launcherSendsUnagreedUserToAgreementAndLoggedOutOneToLogin() {
        // A stored login alone still routes to agreement, so agreement is checked before login.
        prefs().edit().putBoolean("login", true).commit();
        AgreementActivity agreement = open(AgreementActivity.class, launch());
        agreement.findViewById(R.id.btn_agree).performClick();
        // When already logged in, agreeing only closes the screen and forwards nowhere.
        assertNull(shadowOf(agreement).getNextStartedActivity());
        assertTrue(agreement.isFinishing());
        prefs().edit().putBoolean("login", false).commit();
        open(LoginActivity.class, launch());
    }

    @Test
    public void loginRefusesEmptyPhoneAndReportsUnreachableServer() throws Exception {
        // A phone of only a space is refused like an empty one: the input_phone message shows in a
        // snackbar and no dialog opens.
        LoginActivity login = logInAs(Robolectric.buildActivity(LoginActivity.class).setup().get(), " ");
        TextView snack = (TextView) login.findViewById(com.github.mrengineer13.snackbar.R.id.snackMessage);
        assertEquals(login.getString(R.string.input_phone), snack.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
        // With the server stopped, the next login cannot connect. It must toast conn_error, keep
        // the login screen open and store no login.
        server.stop();
        logInAs(login, "13800138000");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.conn_error), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(prefs().getBoolean("login", false));
    }
}

package com.lorsarix.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.lorsarix.AppConfig;
import com.lorsarix.service.LorsaRixService;
import com.lorsarix.utilities.session.SessionManager;
import com.selbevio.grooveip.Main;
import com.selbevio.grooveip.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private HttpServer server;
    private Application app;
    private SharedPreferences prefs;
    private OnePhoneLoginActivity activity;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start("0", ".", "email=ann@example.com", "password=pw1", "Id=42", "Token=tok",
                "ringto_host=h", "ringto_number=1", "server_email_address=s", "username=ann", "encryptedPassword=enc");
        // The client reads its API base from this property.
        System.setProperty("grooveip.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        AppConfig.setLoggedIn(false);
        // The activity is recreated right after setup and the new instance is used, so the tests
        // also cover a screen rebuilt from saved state.
        ActivityController<OnePhoneLoginActivity> controller = Robolectric.buildActivity(OnePhoneLoginActivity.class).setup();
        controller.recreate();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void logIn(String email, String password) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.button_login).performClick();
        // Polls up to 100 times 20 ms, idling the main looper to deliver the answer, until the
        // activity finishes or the password field shows an error; an error on the email field
        // alone does not end the wait early.
        for (int i = 0; i < 100 && !activity.isFinishing()
                && ((EditText) activity.findViewById(R.id.login_password)).getError() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loginSavesTheAnswerAndRoutesHome() throws Exception {
        assertEquals("Log in", activity.getTitle().toString());
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        logIn("ann@example.com", "pw1");
        assertEquals(42, prefs.getInt("Id", 0));
        assertEquals("h", prefs.getString("ringto_host", null));
        assertEquals("enc", prefs.getString("encryptedPassword", null));
        assertTrue(AppConfig.isLoggedIn());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());

        AppConfig.setLoggedIn(false);
        SessionManager.getInstance().init(app);
        // Main is built from the very intent the login started.
        Robolectric.buildActivity(Main.class, main).setup();
        assertEquals(SwipeTabsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The service start is not recorded at once, so the test sleeps before checking.
        Thread.sleep(200);
        assertEquals(LorsaRixService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void refusedOrEmptyLoginShowsAnErrorAndSavesNothing() throws Exception {
        logIn("", "pw1");
        assertNotNull(((EditText) activity.findViewById(R.id.login_email)).getError());
        // Neither the empty email nor the wrong password may save a token, set the logged-in flag
        // or open a screen.
        logIn("ann@example.com", "wrong");
        assertNotNull(((EditText) activity.findViewById(R.id.login_password)).getError());
        assertFalse(prefs.contains("Token"));
        assertFalse(AppConfig.isLoggedIn());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

/*
 * Robolectric tests for calling against a local SipServer. setUp registers SipManager with the
 * server and captures standard output, where the tests look for the expected SIP requests and
 * responses. dial sends the outgoing-call broadcast with the number as ordered result data and
 * returns what the final receiver sees: null means the app took the call, and a number means the
 * native dialer gets it. The await helpers poll up to five seconds for call state that changes in
 * the background.
 */
package com.lorsarix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import com.lorsarix.sip.SipManager;
import com.lorsarix.ui.CallScreenActivity;
import com.selbevio.grooveip.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SipServer;

@RunWith(RobolectricTestRunner.class)
public class CallTest {
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Application app = Application.getInstance();
    private SipServer server;

    /** Every contact is in groups 5 and 7. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] columns, String s, String[] a, String o) {
            // Any query, including the phone look-up, returns the rows "5" and "7" in the
            // requested column, so ContactUtils finds contact id 5.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[] {"5"});
            cursor.addRow(new Object[] {"7"});
            return cursor;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Output is captured before registration, so anything printed while registering is also
        // recorded.
        System.setOut(new PrintStream(printed, true));
        // Port 0 lets the server pick a free port, which getPort reads back for registration.
        server = new SipServer(0, "alice", "secret");
        server.start();
        SipManager.getInstance().register("alice", "secret", "", "127.0.0.1", 256, server.getPort());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        AppConfig.setCallState(AppConfig.CALL_STATE_NONE);
    }

    @After
    public void tearDown() {
        SipManager.getInstance().unregister();
        server.close();
        System.setOut(stdout);
    }

    private String dial(String number) {
        // Stays "not delivered" if the final receiver never runs.
        final String[] result = {"not delivered"};
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultData();
            }
        }, null, 0, number, null);
        // Idling runs the ordered receivers and then the final one before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        // Fails the test if the condition is still false after 100 polls of 50 ms.
        assertTrue(condition.getAsBoolean());
    }

    private void awaitState(int state) throws InterruptedException {
        await(() -> AppConfig.getCallState() == state);
    }

    private CallScreenActivity callScreen(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CallScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(name, intent.getStringExtra(CallScreenActivity.EXTRA_NAME));
        return Robolectric.buildActivity(CallScreenActivity.class, intent).setup().get();
    }

    private static void end(CallScreenActivity screen) {
        screen.findViewById(R.id.button_end_call).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void dialledCallsGoThroughTheAppAndEnd() throws Exception {
        AppConfig.setCallMode(0x400);
        assertNull(dial("5551234"));
        CallScreenActivity screen = callScreen("5551234");
        awaitState(AppConfig.CALL_STATE_RINGING);
        awaitState(AppConfig.CALL_STATE_CONNECTED);
        // 5551234 is sent as +15551234. Below, 0123 is sent as +0123, and +4420 is sent unchanged.
        assertTrue(printed.toString().contains("INVITE sip:+15551234@"));
        end(screen);
        awaitState(AppConfig.CALL_STATE_NONE);
        await(() -> printed.toString().contains("BYE sip:"));

        assertNull(dial("0123"));
        screen = callScreen("0123");
        await(() -> printed.toString().contains("INVITE sip:+0123@"));
        awaitState(AppConfig.CALL_STATE_RINGING);
        end(screen);
        // Ending the call while it still rings sends CANCEL instead of the BYE that ends an
        // answered call.
        await(() -> printed.toString().contains("CANCEL sip:+0123@"));
        awaitState(AppConfig.CALL_STATE_NONE);

        assertNull(dial("+4420"));
        callScreen("+4420");
        awaitState(AppConfig.CALL_STATE_CONNECTED);
        assertTrue(printed.toString().contains("INVITE sip:+4420@"));
        // The far side hangs up here, and the state returns to none without any action on the
        // screen.
        server.bye();
        awaitState(AppConfig.CALL_STATE_NONE);
    }

    @Test
    public void incomingCallRingsTheCallScreenAndEndDeclines() throws Exception {
        server.call("Bob");
        awaitState(AppConfig.CALL_STATE_RINGING);
        end(callScreen("Bob"));
        awaitState(AppConfig.CALL_STATE_NONE);
        // Ending an incoming call answers it with a 603 response.
        await(() -> printed.toString().contains("SIP/2.0 603"));
    }

    @Test
    public void receiverRulesChooseTheNativeCallOrTheApp() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // 911 and 112 are handed to the native dialer untouched.
        assertEquals("911", dial("911"));
        assertEquals("112", dial("112"));
        prefs.edit().putBoolean("nativefallback", true).commit();
        AppConfig.setSignedIn(false);
        // With native fallback on and the account signed out, the number goes to the native
        // dialer.
        assertEquals("5551234", dial("5551234"));
        prefs.edit().putBoolean("nativefallback", false).putString("excludenumbers", "5550000,5551234")
                .putString("excluderegex", "44.*").putString("excludeprefix", "*").commit();
        assertEquals("5551234", dial("5551234"));
        // 5551234 is in excludenumbers, and 4420 matches the pattern 44.*, so both go native.
        assertEquals("4420", dial("4420"));
        // The exclude prefix * is stripped, and the remaining number goes native.
        assertEquals("5559999", dial("*5559999"));
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        prefs.edit().putString(app.getString(R.string.exclude_groups_key), "3,7").commit();
        // The test provider puts every contact in group 7, which is now excluded, so the call goes
        // native.
        assertEquals("5550001", dial("5550001"));
        prefs.edit().putString(app.getString(R.string.exclude_groups_key), "3").putString("dialprefix", "9").commit();
        OutgoingCallReceiver.lastNumber = "5550002";
        // After the dial prefix 9 is stripped, 5550002 equals lastNumber. So it goes native once,
        // lastNumber is cleared, and no call screen opens.
        assertEquals("5550002", dial("95550002"));
        assertEquals("", OutgoingCallReceiver.lastNumber);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The same dial now goes through the app, and the call screen shows the stripped number.
        assertNull(dial("95550002"));
        callScreen("5550002");
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        // Without CALL_PHONE, the number is passed to the native dialer and no call screen opens.
        assertEquals("5550003", dial("5550003"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

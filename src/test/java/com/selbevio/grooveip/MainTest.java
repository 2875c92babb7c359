/*
 * Launches the Main activity under different saved states and checks where it routes: splash then
 * welcome on first launch, the call screen while a call rings, the tabs once logged in. It also
 * checks the daily alarms that start and stop the service when usetime is set, and the wiping of
 * saved login fields. Call state and login flag are reset before each test, and helpers idle the
 * main looper or poll for the service start.
 */
package com.selbevio.grooveip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lorsarix.AppConfig;
import com.lorsarix.service.LorsaRixService;
import com.lorsarix.ui.CallScreenActivity;
import com.lorsarix.ui.OnePhoneSplashActivity;
import com.lorsarix.ui.OnePhoneWelcomeActivity;
import com.lorsarix.ui.SwipeTabsActivity;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Reset so every test launches with no call and logged out.
        AppConfig.setCallState(AppConfig.CALL_STATE_NONE);
        AppConfig.setLoggedIn(false);
    }

    private Main launch() {
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    /**
     * Idles the main looper so a posted start is recorded; null when no activity was started.
     */
    private String nextScreen() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private Intent startedService() throws InterruptedException {
        // Polls up to 50 times 20 ms, about 1 s, because the service start is not recorded at
        // once; null when none came.
        Intent intent = null;
        for (int i = 0; i < 50 && intent == null; i++) {
            Thread.sleep(20);
            intent = shadowOf(app).getNextStartedService();
        }
        return intent;
    }

    private static void assertService(Intent intent) {
        assertEquals(LorsaRixService.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void firstLaunchShowsSplashThenWelcome() throws Exception {
        Main main = launch();
        assertEquals(OnePhoneSplashActivity.class.getName(), nextScreen());
        assertTrue(main.isFinishing());
        assertService(startedService());
        Robolectric.buildActivity(OnePhoneSplashActivity.class).setup();
        // The splash waits between 1.9 and 2 s: nothing at 1900 ms, the welcome screen 100 ms
        // later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(nextScreen());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(OnePhoneWelcomeActivity.class.getName(), nextScreen());
    }

    @Test
    public void callStateThenLoginPickTheScreen() throws Exception {
        AppConfig.setCallState(AppConfig.CALL_STATE_RINGING);
        launch();
        assertEquals(CallScreenActivity.class.getName(), nextScreen());
        // While a call rings, Main opens the call screen and starts no service.
        assertNull(startedService());
        AppConfig.setCallState(AppConfig.CALL_STATE_NONE);
        AppConfig.setLoggedIn(true);
        launch();
        assertEquals(SwipeTabsActivity.class.getName(), nextScreen());
    }

    @Test
    public void usetimeSchedulesAlarmsThatStartAndStopTheService() throws Exception {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // With usetime and only a start time, one alarm is set for the next 08:15, repeating
        // daily.
        prefs.edit().putBoolean("usetime", true).putString("starttime", "08:15").commit();
        launch();
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm start = alarms.getScheduledAlarms().get(0);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(start.getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));
        assertTrue(start.getTriggerAtMs() > System.currentTimeMillis());
        assertEquals(AlarmManager.INTERVAL_DAY, start.getIntervalMs());
        // Drains the start from launch, so the next call sees only the one the alarm triggered.
        startedService();
        alarms.fireAlarm(start);
        shadowOf(Looper.getMainLooper()).idle();
        assertService(startedService());

        prefs.edit().putString("stoptime", "17:30").commit();
        launch();
        // A stop time adds a second alarm; firing both must leave a stop of the service recorded.
        assertEquals(2, alarms.getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertService(shadowOf(app).getNextStoppedService());

        prefs.edit().putBoolean("usetime", false).commit();
        launch();
        // Turning usetime off must cancel both alarms.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void clearAuthFlagWipesTheLoginOnlyWhileLoggedOut() {
        prefs.edit().putBoolean("ringto_clear_auth", true).putString("ringto_host", "h")
                .putString("username", "u").putString("encryptedPassword", "p").commit();
        AppConfig.setLoggedIn(true);
        launch();
        // While logged in, the flag and fields stay; once logged out, the flag is cleared and the
        // fields become empty strings.
        assertTrue(prefs.getBoolean("ringto_clear_auth", false));
        assertEquals("u", prefs.getString("username", ""));
        AppConfig.setLoggedIn(false);
        launch();
        assertFalse(prefs.getBoolean("ringto_clear_auth", true));
        assertEquals("", prefs.getString("username", null));
        assertEquals("", prefs.getString("encryptedPassword", null));
    }

    @Test
    public void savedUserWithoutHostIsWipedAndTold() {
        prefs.edit().putString("username", "u").putString("encryptedPassword", "p").commit();
        // A saved user with no ringto_host is wiped to empty strings and a dialog is shown; its
        // positive button opens the splash screen.
        launch();
        assertEquals("", prefs.getString("username", null));
        assertEquals("", prefs.getString("encryptedPassword", null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Thank You!", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(OnePhoneSplashActivity.class.getName(), nextScreen());

        prefs.edit().putString("username", "u").commit();
        Main main = launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertService(shadowOf(app).getNextStoppedService());
        assertTrue(main.isFinishing());
    }
}

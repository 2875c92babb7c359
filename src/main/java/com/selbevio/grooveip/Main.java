/*
 * Launcher activity that decides which screen the user reaches first. onCreate reads the default
 * shared preferences. When a ringto_host is stored, or no username is stored, it calls
 * openNextScreen at once. Otherwise it erases the stored username and password and shows a dialog
 * whose Continue button reaches openNextScreen through ContinueClickListener and whose Exit button
 * closes the app through ExitClickListener. openNextScreen depends on preferences having been set
 * by onCreate, fills serviceIntent before ServiceStarterThread reads it, and always ends by
 * starting one of three screens and finishing this activity.
 */
package com.selbevio.grooveip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.lorsarix.AppConfig;
import com.lorsarix.service.LorsaRixService;
import com.lorsarix.ui.CallScreenActivity;
import com.lorsarix.ui.OnePhoneSplashActivity;
import com.lorsarix.ui.SwipeTabsActivity;
import com.lorsarix.ui.UiManager;
import com.lorsarix.utilities.PhoneStart;

/**
 * Main greeter.
 */
public class Main extends Activity {
    private static AppConfig appConfig = AppConfig.getInstance();
    /**
     * Null until onCreate assigns it; openNextScreen dereferences it, so that method must not run
     * before onCreate.
     */
    private SharedPreferences preferences = null;
    /**
     * Package-private so ServiceStarterThread can read it; built on the first openNextScreen call
     * and reused afterwards.
     */
    Intent serviceIntent = null;
    public UiManager uiManager = UiManager.getInstance();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Initialization
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);

        String userName = this.preferences.getString("username", "");
        String ringToHost = this.preferences.getString("ringto_host", "");
        // Only a stored username with no ringto_host reaches the else branch. For example, a
        // username set with ringto_host empty shows the dialog, while both being empty goes
        // straight on.
        if((ringToHost != null && !ringToHost.equalsIgnoreCase(""))
                || (userName == null || userName.equalsIgnoreCase(""))) {
            this.openNextScreen();
        } else {
            // User never ran a build with ringto, so they were a Google
            // Voice user and this is an update.
            //
            // Wipe out the saved credentials and show the user why
            // he has to re-login.
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putString("username", "");
            editor.putString("encryptedPassword", "");
            // commit writes synchronously, so the cleared credentials are stored before the dialog
            // appears and before openNextScreen reads preferences.
            editor.commit();
            StringBuffer warningText = new StringBuffer("Thank You for ");
            warningText.append("being an existing GrooVe IP customer! Due ")
                .append("to Google no longer allowing calls by 3rd party apps, ")
                .append("GrooVe IP no longer supports Google Voice calling. GrooVe ")
                .append("IP now works with Ring.To. ")
                .append("When you click Continue you'll be able to create a ")
                .append("new Ring.To account to use with GrooVe IP. If you'd ")
                .append("like information on porting over your Google Voice number, ")
                .append("please see the following link: ")
                .append("https://bandwidth.uservoice.com/knowledgebase/articles/340575-porting-from-google-voice");
            SpannableString message = new SpannableString(warningText.toString());
            TextView tv = new TextView(this);
            tv.setText(message);
            tv.setAutoLinkMask(-1);
            // LinkMovementMethod is what lets taps on link spans in this TextView's text be
            // handled.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            Linkify.addLinks(message, Linkify.ALL);
            // Not cancelable, so back or an outside tap cannot dismiss it; the user must choose
            // Continue or Exit App.
            new AlertDialog.Builder(this)
                    .setTitle("Thank You!")
                    .setCancelable(false)
                    .setPositiveButton("Continue", new ContinueClickListener(this))
                    .setNegativeButton("Exit App", new ExitClickListener(this))
                    .setView(tv)
                    .create()
                    .show();
        }
    }

    /**
     * Opens the next screen.
     */
    final void openNextScreen() {
        Boolean loggedIn = false;
        Intent nextIntent = null;

        // Any call state other than CALL_STATE_NONE goes straight to the call screen and skips the
        // service start and the scheduling below.
        if (AppConfig.getCallState() != AppConfig.CALL_STATE_NONE) {
            // we have a call
            nextIntent = new Intent(this, CallScreenActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, if the target is already in the task, the activities
            // above it are cleared and that instance receives the intent. Finishing afterwards
            // keeps back from returning here.
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(nextIntent);
            this.finish();
        } else {
            // Clear the saved credentials when the ringto_clear_auth flag is set.
            Boolean clearAuth = this.preferences.getBoolean("ringto_clear_auth", false);
            // Clears only while logged out; the flag is reset in the same commit, so one set flag
            // clears credentials once.
            if (!AppConfig.isLoggedIn() && clearAuth) {
                SharedPreferences.Editor edit = this.preferences.edit();
                edit.putBoolean("ringto_clear_auth", false);
                edit.putString("username", "");
                edit.putString("encryptedPassword", "");
                edit.commit();
            }
            if(this.serviceIntent == null) {
                this.serviceIntent = new Intent(this, LorsaRixService.class);
            }
            // The service is started from a separate thread, which reads serviceIntent; that field
            // is assigned just above, before start.
            Thread t = new ServiceStarterThread(this);
            t.start();
            Boolean useTime = this.preferences.getBoolean("usetime", false);
            // The cancel runs whether or not usetime is on, and schedule is only called after it.
            PhoneStart.cancelSchedule(this);
            if (useTime) {
                // Either time is null if never saved, and is passed to schedule unchanged.
                String start = this.preferences.getString("starttime", null);
                String stop = this.preferences.getString("stoptime", null);
                // The value stored under noweekend is what goes in as the weekend argument.
                Boolean weekend = this.preferences.getBoolean("noweekend", false);
                PhoneStart.schedule(this, start, stop, weekend);
            }
            // Read again here rather than at the top; false leads to the splash screen and true to
            // the tabbed screen.
            loggedIn = AppConfig.isLoggedIn();
            if (!loggedIn) {
                nextIntent = new Intent(this, OnePhoneSplashActivity.class);
                // Same flags and finish as the call-screen branch.
                nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(nextIntent);
                this.finish();
            } else {
                nextIntent = new Intent(this, SwipeTabsActivity.class);
                nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(nextIntent);
                this.finish();
            }
        }
    }

    /**
     * Only delegates to the superclass; nothing about the service or schedule is undone here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

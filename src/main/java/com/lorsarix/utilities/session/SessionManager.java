/*
 * A singleton whose init sets AppConfig's logged-in flag from the default shared preferences.
 */
package com.lorsarix.utilities.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorsarix.AppConfig;

/**
 * Restores the login state from the saved login at start.
 */
public class SessionManager {
    private static SessionManager instance;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public final void init(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Logged in only when both username and encryptedPassword are non-empty. A missing key
        // reads as "", so a saved username with no password gives false.
        AppConfig.setLoggedIn(!prefs.getString("username", "").isEmpty()
                && !prefs.getString("encryptedPassword", "").isEmpty());
    }
}

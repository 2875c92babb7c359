/*
 * Android service that, when started while AppConfig says the user is logged in, reads the saved
 * username, password and ringto_host from default preferences and registers with SipManager on a
 * new thread. It returns START_STICKY, so the system restarts it after it is killed. On destroy it
 * unregisters and reports 0, 0 through XMPPJNI.XMPPRegistered.
 */
package com.lorsarix.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lorsarix.AppConfig;
import com.lorsarix.sip.SipManager;
import com.lorsarix.xmpp.XMPPJNI;

/**
 * Keeps the saved SIP account registered while the user is logged in.
 */
public class LorsaRixService extends Service {
    /**
     * Static, so other classes can reach it. It is null until onCreate runs.
     */
    public static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        tracker = GoogleAnalytics.getInstance(this).newTracker("LorsaRixService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When not logged in, a start does nothing but is still sticky.
        if (AppConfig.isLoggedIn()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            final String username = prefs.getString("username", "");
            final String password = prefs.getString("encryptedPassword", "");
            // ringto_host is host[:port]; the STUN server is that host on port 3478.
            String[] hostAndPort = prefs.getString("ringto_host", "").split(":");
            // Example: "h:5080" gives host "h" and port 5080; "h" alone gives port 5060.
            final String host = hostAndPort[0];
            // A port that is not a number makes parseInt throw NumberFormatException here, on the
            // calling thread.
            final int port = hostAndPort.length > 1 ? Integer.parseInt(hostAndPort[1]) : 5060;
            // Registration runs on its own thread, so onStartCommand returns without waiting for
            // it. Each start that passes the check starts one more thread.
            new Thread() {
                @Override
                public void run() {
                    SipManager.getInstance().register(username, password, host + ":3478", host, 256, port);
                }
            }.start();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregisters before the registration state is reported to XMPPJNI.
        SipManager.getInstance().unregister();
        XMPPJNI.XMPPRegistered(0, 0);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Keeps one broadcast receiver registered on the application context for PUSH and forwards each
 * "payload" extra to a single static listener. getInstance must be called before any broadcasts
 * can arrive. setListener can come before or after it, because every instance shares the same
 * listener.
 */
package com.lorsarix.utilities.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Receives the push service's broadcasts (action PUSH, the JSON payload in the extra "payload")
 * and hands each payload to the listener.
 */
public class PushManager extends BroadcastReceiver {
    public static final String PUSH = "com.selbevio.grooveip.PUSH";

    private static PushManager instance;
    private static PushMessageListener listener;

    private Context context;

    /** Registers on the application context; a new application context (a new process under test) gets a new receiver. */
    public static synchronized PushManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Comparing by identity means that repeated calls with the same application context reuse
        // the receiver already registered.
        if (instance == null || instance.context != app) {
            instance = new PushManager();
            instance.context = app;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The push service is another app.
                app.registerReceiver(instance, new IntentFilter(PUSH), Context.RECEIVER_EXPORTED);
            } else {
                app.registerReceiver(instance, new IntentFilter(PUSH));
            }
        }
        return instance;
    }

    public static void setListener(PushMessageListener messageListener) {
        listener = messageListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener set, the payload is dropped.
        if (listener != null) {
            listener.onMessageReceived(intent.getStringExtra("payload"));
        }
    }
}

/*
 * Starts an outgoing call on a background thread and, without waiting for it to finish, opens
 * CallScreenActivity showing the dialled number.
 */
package com.lorsarix.utilities;

import android.content.Context;
import android.content.Intent;

import com.lorsarix.sip.SipManager;
import com.lorsarix.ui.CallScreenActivity;

/**
 * Places a call through the SIP account and opens the call screen.
 */
public final class Dialer {

    public static void placeCall(Context context, final String number, boolean included) {
        // applyCallMode runs before placeCall on the same thread, so the call uses the current
        // mode. An exception from either call ends the thread and never reaches the caller.
        new Thread() {
            @Override
            public void run() {
                try {
                    SipManager.applyCallMode();
                    SipManager.getInstance().placeCall(number);
                } catch (Exception ignored) {
                }
            }
        }.start();
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as a receiver, start
        // the screen. The screen opens whatever the call thread does.
        context.startActivity(new Intent(context, CallScreenActivity.class)
                .putExtra(CallScreenActivity.EXTRA_NAME, number)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

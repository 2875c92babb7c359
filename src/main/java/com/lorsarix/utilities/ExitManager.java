/*
 * A lazily created singleton whose exit stops LorsaRixService through the given context.
 */
package com.lorsarix.utilities;

import android.content.Context;
import android.content.Intent;

import com.lorsarix.service.LorsaRixService;

public class ExitManager {
    private static ExitManager instance;

    /**
     * Synchronized, so that concurrent first calls still create a single instance.
     */
    public static synchronized ExitManager getInstance() {
        if (instance == null) {
            instance = new ExitManager();
        }
        return instance;
    }

    /** Stops the service, and with it the SIP registration. */
    public final void exit(Context context) {
        context.stopService(new Intent(context, LorsaRixService.class));
    }
}

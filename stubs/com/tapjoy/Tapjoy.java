package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

/**
 * Stand-in for the ad library: no ad network here, so every connect fails.
 */
public class Tapjoy {
    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
        // The real connect uses the key and flags to reach the ad network, while this one ignores
        // its arguments and fails before it returns.
        listener.onConnectFailure();
    }
}

package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the crash-reporting start-up: no crash service here, so it does nothing.
 */
public class Fabric {
    /**
     * The real Fabric.with starts the kits passed in, while this one ignores the context and the
     * kits.
     */
    public static void with(Context context, Object... kits) {
    }
}

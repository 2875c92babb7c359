/*
 * Holds the call state, login and SIP sign-in flags and the call mode as static volatile fields,
 * so every thread reads the latest value without locking. Callers use the static getters and
 * setters directly; the instance from getInstance carries no state of its own. setCallMode also
 * records the last mode other than the default.
 */
package com.lorsarix;

/**
 * Process-wide call and account state. Set only by XMPPJNI, SessionManager and the login screen.
 */
public class AppConfig {
    /**
     * The three call states are distinct single-bit values, so any two of them differ.
     */
    public static final int CALL_STATE_NONE = 0x100;
    public static final int CALL_STATE_RINGING = 0x200;
    public static final int CALL_STATE_CONNECTED = 0x400;
    public static final long CALL_MODE_DEFAULT = 256L;

    /**
     * Created lazily by getInstance; all the state below is static and does not depend on this
     * instance.
     */
    private static AppConfig instance;
    /**
     * Volatile makes each single write visible to other threads, but a read followed by a write is
     * not atomic.
     */
    private static volatile int callState = CALL_STATE_NONE;
    private static volatile boolean loggedIn = false;
    private static volatile boolean signedIn = false;
    private static volatile long callMode = CALL_MODE_DEFAULT;
    private static volatile long savedCallMode = 0L;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public static int getCallState() { return callState; }

    public static void setCallState(int state) { callState = state; }

    public static boolean isLoggedIn() { return loggedIn; }

    public static void setLoggedIn(boolean value) { loggedIn = value; }

    /** True while the SIP account is registered. */
    public static boolean isSignedIn() { return signedIn; }

    /**
     * Reads the same flag as isSignedIn, so the two always agree.
     */
    public static boolean isConnected() { return signedIn; }

    public static void setSignedIn(boolean value) { signedIn = value; }

    public static long getCallMode() { return callMode; }

    /** The last mode other than 256 is kept as the saved mode. */
    public static void setCallMode(long mode) {
        callMode = mode;
        // Example: setCallMode(5) then setCallMode(256) leaves callMode at 256 and savedCallMode
        // at 5. Until a non-default mode is set, the saved mode stays 0.
        if (mode != CALL_MODE_DEFAULT) {
            savedCallMode = mode;
        }
    }

    public static long getSavedCallMode() { return savedCallMode; }
}

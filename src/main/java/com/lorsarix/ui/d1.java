package com.lorsarix.ui;

/**
 * Listener types of the onboarding screens.
 */
public final class d1 {
    /** The login screen's listener. */
    public interface a {
    }

    /** Told when the number is verified. */
    public interface c {
        void e();
    }
}

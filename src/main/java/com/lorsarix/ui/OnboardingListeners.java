/*
 * Groups the onboarding callback interfaces: LoginListener declares no methods, and
 * VerificationListener has a single callback.
 */
package com.lorsarix.ui;

/**
 * Listener types of the onboarding screens.
 */
public final class OnboardingListeners {
    /** The login screen's listener. */
    public interface LoginListener {
    }

    /** Told when the number is verified. */
    public interface VerificationListener {
        void onNumberVerified();
    }
}

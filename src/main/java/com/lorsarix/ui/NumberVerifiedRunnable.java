/*
 * Runnable that forwards run to the VerificationListener's onNumberVerified. VerificationFragment
 * calls run when the entered code matches.
 */
package com.lorsarix.ui;

/**
 * What the verification fragment runs once the number is verified.
 */
final class NumberVerifiedRunnable implements Runnable {
    final OnboardingListeners.VerificationListener listener;

    NumberVerifiedRunnable(OnboardingListeners.VerificationListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.onNumberVerified();
    }
}

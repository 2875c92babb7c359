/*
 * Runnable that empties the static queue SipManager.registrationResults and then adds 3. A reader
 * of the queue then gets 3 instead of any earlier result.
 */
package com.lorsarix.sip;

/**
 * Ends a registration wait with the timed-out result 3.
 */
final class RegistrationTimeoutTask implements Runnable {
    final SipManager manager;

    RegistrationTimeoutTask(SipManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Clearing first drops any earlier results, so 3 is the next value read unless another one
        // is added in between.
        SipManager.registrationResults.clear();
        SipManager.registrationResults.offer(3);
    }
}

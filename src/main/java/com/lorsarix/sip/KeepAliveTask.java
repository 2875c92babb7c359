/*
 * Runnable that holds a SipManager and calls its keepAlive each time it runs, so a scheduler can
 * run it repeatedly.
 */
package com.lorsarix.sip;

/**
 * Runs the manager's keep-alive on the scheduler.
 */
final class KeepAliveTask implements Runnable {
    final SipManager manager;

    KeepAliveTask(SipManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        this.manager.keepAlive();
    }
}

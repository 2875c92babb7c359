/*
 * Thread that starts the service held in the activity's serviceIntent field, which must be set
 * before start.
 */
package com.selbevio.grooveip;

final class ServiceStarterThread extends Thread {
    final Main mainActivity;

    ServiceStarterThread(Main activity) {
        this.mainActivity = activity;
    }

    @Override
    public final void run() {
        this.mainActivity.startService(this.mainActivity.serviceIntent);
    }
}

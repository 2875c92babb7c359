package com.crashlytics.android;

/**
 * Stand-in for the crash-reporting kit: no crash service here, so it does nothing.
 */
public class Crashlytics {
}

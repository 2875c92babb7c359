/*
 * Callback contract for receiving a timeout in milliseconds and an enabled flag.
 */
package com.lorsarix;

public interface SettingsListener {

    void setTimeoutMillis(long timeoutMillis);

    void setEnabled(boolean enabled);
}

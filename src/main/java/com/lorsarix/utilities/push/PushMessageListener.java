/*
 * A callback that PushManager calls with each push payload string it receives.
 */
package com.lorsarix.utilities.push;

public interface PushMessageListener {
    /** The push payload, a JSON object. */
    void onMessageReceived(String payload);
}

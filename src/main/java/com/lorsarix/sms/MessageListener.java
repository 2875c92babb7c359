/*
 * Callback for Android Messages sent to the listeners registered with Application.
 */
package com.lorsarix.sms;

import android.os.Message;

public interface MessageListener {
    /** True when the message was consumed. */
    boolean handleMessage(Message message);
}

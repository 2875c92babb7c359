package com.tapjoy;

/**
 * Stand-in for the ad library's connect callback.
 */
public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}

package com.selbevio.sip;

/**
 * Stand-in for the maker's SIP stack: told of each status change of the engine.
 */
public interface StatusListener {
    void onStatusChanged(SipStatus status);
}

package com.selbevio.sip;

/**
 * Stand-in for the maker's SIP stack: the number to call at a host.
 */
public class SipCall {
    final String number;
    final String host;

    public SipCall(String number, String host, byte type) {
        this.number = number;
        this.host = host;
    }
}

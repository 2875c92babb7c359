package com.selbevio.sip;

/**
 * Stand-in for the maker's SIP stack: a codec offered in the SDP.
 */
public class SipCodec {
    final int payloadType;
    final String name;
    final int clockRate;

    public SipCodec(int payloadType, String name, int clockRate) {
        this.payloadType = payloadType;
        this.name = name;
        this.clockRate = clockRate;
    }
}

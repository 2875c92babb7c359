package com.selbevio.sip;

/**
 * Stand-in for the maker's SIP stack: one status change of the engine and its detail.
 */
public class SipStatus {
    public enum State { READY, IDLE, UNREGISTERING, CALLING, RINGING, INCOMING, ESTABLISHED, BYE, DECLINED, ERROR, TIMEOUT }

    private final State state;
    private final String info;

    public SipStatus(State state, String info) {
        this.state = state;
        this.info = info;
    }

    public State getState() {
        return this.state;
    }

    /** "unauthorized" for a refused login, the caller's name for an incoming call. */
    public String getInfo() {
        return this.info;
    }
}

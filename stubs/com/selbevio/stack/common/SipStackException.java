package com.selbevio.stack.common;

/**
 * Stand-in for the maker's SIP stack: a request could not be sent.
 */
public class SipStackException extends Exception {
    public SipStackException(Throwable cause) {
        super(cause);
    }
}

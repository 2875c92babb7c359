package com.selbevio.stack.message;

/**
 * Stand-in for the maker's SIP stack: a message could not be built.
 */
public class SipMessageException extends Exception {
}

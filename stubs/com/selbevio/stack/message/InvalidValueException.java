package com.selbevio.stack.message;

/**
 * Stand-in for the maker's SIP stack: a header value is not valid.
 */
public class InvalidValueException extends Exception {
}

/*
 * Immutable name and value. RequestTask encodes these as query or form parameters, or sets them as
 * request headers.
 */
package com.lorsarix.api;

/**
 * One request parameter or header.
 */
public final class NameValuePair {
    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public final String getName() { return this.name; }

    public final String getValue() { return this.value; }
}

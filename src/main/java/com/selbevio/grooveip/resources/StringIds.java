/*
 * Holds two fixed int constants, referenced by name elsewhere.
 */
package com.selbevio.grooveip.resources;

public final class StringIds {
    public static final int firstStringId = 0x7f0d0000;
    public static final int secondStringId = 0x7f0d0001;
}

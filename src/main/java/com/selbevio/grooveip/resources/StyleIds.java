/*
 * Holds two fixed int constants, referenced by name from other code.
 */
package com.selbevio.grooveip.resources;

public final class StyleIds {
    public static final int firstStyleId = 0x7f120001;
    public static final int secondStyleId = 0x7f120003;
}

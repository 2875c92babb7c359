/*
 * Holds a single fixed int constant, referenced by name elsewhere.
 */
package com.selbevio.grooveip.resources;

public final class IntegerIds {
    public static final int integerId = 0x7f0f00b7;
}

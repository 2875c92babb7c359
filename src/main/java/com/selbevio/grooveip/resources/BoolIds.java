/*
 * Holds a single fixed int constant for other code to reference.
 */
package com.selbevio.grooveip.resources;

public final class BoolIds {
    public static final int boolId = 0x7f06006a;
}

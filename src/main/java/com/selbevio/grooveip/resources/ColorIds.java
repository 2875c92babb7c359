/*
 * Holds two fixed int constants for other code to reference.
 */
package com.selbevio.grooveip.resources;

public final class ColorIds {
    public static final int firstColorId = 0x7f050005;
    public static final int secondColorId = 0x7f050006;
}

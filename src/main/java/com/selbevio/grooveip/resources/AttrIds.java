/*
 * Holds three fixed int constants for other code to reference.
 */
package com.selbevio.grooveip.resources;

public final class AttrIds {
    public static final int firstAttrId = 0x7f01000e;
    public static final int secondAttrId = 0x7f01000f;
    public static final int thirdAttrId = 0x7f010010;
}

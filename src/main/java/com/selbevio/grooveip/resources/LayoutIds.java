/*
 * Holds four fixed int constants; as static final primitives, their uses are inlined at compile
 * time.
 */
package com.selbevio.grooveip.resources;

public final class LayoutIds {
    public static final int firstLayoutId = 0x7f0b0000;
    public static final int secondLayoutId = 0x7f0b0001;
    public static final int thirdLayoutId = 0x7f0b0003;
    public static final int fourthLayoutId = 0x7f0b0004;
}

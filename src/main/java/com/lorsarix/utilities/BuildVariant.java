/*
 * Holds a constant flag, which is false in this build.
 */
package com.lorsarix.utilities;

public final class BuildVariant {
    /** This build is the default variant. */
    public static final boolean isAlternate = false;
}

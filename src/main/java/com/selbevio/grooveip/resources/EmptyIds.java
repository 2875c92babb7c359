/*
 * Final class with no members; it declares nothing for others to use.
 */
package com.selbevio.grooveip.resources;

public final class EmptyIds {
}

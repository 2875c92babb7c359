/*
 * Contract for checking whether a phone number is blocked; DefaultBlockList implements it from
 * preferences.
 */
package com.lorsarix.utilities;

public interface BlockList {
    boolean isBlocked(String number);
}

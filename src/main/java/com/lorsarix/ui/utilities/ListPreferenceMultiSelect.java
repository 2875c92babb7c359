/*
 * Splits a stored multi-select value back into its entries.
 */
package com.lorsarix.ui.utilities;

/**
 * A multi-select list preference's stored value: its entries joined by the separator.
 */
public class ListPreferenceMultiSelect {
    public static final String SEPARATOR = ",";

    public static String[] parseValues(String value) {
        // String.split drops trailing empty entries: "a,b," gives ["a","b"], "a,,b" keeps the
        // empty middle entry, and "" gives [""].
        return value.split(SEPARATOR);
    }
}

/*
 * Lazily created singleton. getInstance is synchronized, so concurrent first calls share one
 * instance.
 */
package com.lorsarix.ui;

public class UiManager {
    private static UiManager instance;

    public static synchronized UiManager getInstance() {
        if (instance == null) {
            instance = new UiManager();
        }
        return instance;
    }
}

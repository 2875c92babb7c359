/*
 * Reads blocked_numbers afresh on each check, splits it on commas and compares each entry with the
 * number using PhoneNumberUtils.compare. It returns true at the first match.
 */
package com.lorsarix.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;

/**
 * Blocked numbers from the preference "blocked_numbers", comma-separated.
 */
public class DefaultBlockList implements BlockList {
    private final SharedPreferences preferences;

    public DefaultBlockList(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public boolean isBlocked(String number) {
        // Read on every call, so changes to the preference apply to the next check. An empty
        // preference gives a single empty entry.
        for (String blocked : this.preferences.getString("blocked_numbers", "").split(",")) {
            // The comparison is loose, so a stored number in another format can still match.
            if (PhoneNumberUtils.compare(blocked, number)) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Intercepts the outgoing-call broadcast and decides whether a dialed number goes through the app
 * or to the native dialer. The ordered broadcast's result data carries the number. The steps run
 * in a fixed order: the native-fallback check; the exclusion rules (exact numbers, contact groups,
 * regex, prefix); the emergency check; the inclusion rules (exact numbers, contact groups, regex,
 * dial prefix); and the lastNumber check. Setting the result data to null cancels the native call
 * after Dialer.placeCall. Setting it to a number lets the native call go ahead with that number.
 */
package com.lorsarix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;

import androidx.core.content.ContextCompat;

import com.lorsarix.ui.utilities.ListPreferenceMultiSelect;
import com.lorsarix.utilities.DialHelper;
import com.lorsarix.utilities.Dialer;
import com.lorsarix.utilities.contacts.Contact;
import com.lorsarix.utilities.contacts.ContactUtils;
import com.selbevio.grooveip.resources.Strings;

public class OutgoingCallReceiver extends BroadcastReceiver {

    private Context context = null;
    private AppConfig settings = AppConfig.getInstance();
    private DialHelper dialHelper = new DialHelper();

    /**
     * Public and static, so the value persists across receiver instances. When it equals the final
     * number, the call goes to the native dialer once, and every native hand-off clears it to "".
     */
    public static String lastNumber = "";


    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String action = intent.getAction();
        String numberString = getResultData();

        // A null result means an earlier receiver in the ordered broadcast has already cancelled
        // the call.
        if (numberString == null) {
            return;
        }

        // Let the native dialer handle the call when the native fallback setting applies.

        if (prefs.getBoolean("nativefallback", false) && !AppConfig.isConnected()) {
            setResultData(numberString);
            lastNumber = "";
            return;
        }

        // Read the contact groups for inclusions and exclusions.

        String includeGroupString = prefs.getString(context.getString(Strings.includeGroupsKey), "");
        String excludeGroupString = prefs.getString(context.getString(Strings.excludeGroupsKey), "");

        String[] excludeGroups = null;
        String[] includeGroups = null;

        if (excludeGroupString != null && !excludeGroupString.equalsIgnoreCase("")) {
            excludeGroups = ListPreferenceMultiSelect.parseValues(excludeGroupString);
        }

        if (includeGroupString != null && !includeGroupString.equalsIgnoreCase("")) {
            includeGroups = ListPreferenceMultiSelect.parseValues(includeGroupString);
        }

        // Get the contact information if groups have been specified.

        Contact contactInfo = null;

        // Contacts are looked up only when group rules exist, which avoids a contacts query for
        // every call.
        if (includeGroups != null || excludeGroups != null) {
            contactInfo = ContactUtils.findContact(context, numberString);
        }

        // Look for rules that control whether we override the cellular service. There are
        // two modes: Exclusive and inclusive.

        String excludePrefix = prefs.getString("excludeprefix", "");
        String excludeNumbers = prefs.getString("excludenumbers", "");
        String excludeRegex = prefs.getString("excluderegex", "");
        String[] excludeNumberList = null;

        boolean numberExcluded = false;

        // Check to see if this exact number should be excluded.

        if (!excludeNumbers.equalsIgnoreCase("")) {

            try {
                // The list is comma-separated, and PhoneNumberUtils.compare is used so that
                // differently formatted entries can still match.
                excludeNumberList = excludeNumbers.split(",");

                if (excludeNumberList != null && excludeNumberList.length > 0) {

                    for (int i = 0; i < excludeNumberList.length; i++)
                        if (PhoneNumberUtils.compare(numberString, excludeNumberList[i])) {
                            numberExcluded = true;
                            break;
                        }
                }

            } catch (Exception ignored) {
            }
        }

        // Check to see if the contact's group should be excluded.

        if (!numberExcluded && contactInfo != null) {

            if (excludeGroups != null && excludeGroups.length > 0) {

                try {
                    for (int i = 0; i < excludeGroups.length; i++) {
                        // Looks for each selected group among the contact's groups.
                        if (contactInfo.isInGroup(excludeGroups[i])) {
                            numberExcluded = true;
                            break;
                        }
                    }

                } catch (Throwable ignored) {
                }
            }
        }

        // Check to see if the numeric string matches the excluded pattern.

        if (!numberExcluded) {

            if (!excludeRegex.equalsIgnoreCase("")) {

                try {
                    // String.matches must match the whole number; for example, "1800.*" excludes
                    // "18005551234". An invalid pattern throws, the exception is ignored, and the
                    // number is not excluded.
                    if (numberString.matches(excludeRegex)) {
                        numberExcluded = true;
                    }

                } catch (Throwable ignored) {
                }
            }
        }

        // Check to see if the number matches the excluded prefix.

        if (!numberExcluded) {

            if (!excludePrefix.equalsIgnoreCase("")) {

                if (numberString.startsWith(excludePrefix)) {
                    numberExcluded = true;
                    // The prefix is also removed. With the prefix "*", "*5551234" goes to the
                    // native dialer as "5551234".
                    numberString = numberString.substring(excludePrefix.length());
                }
            }
        }

        // If the number was not excluded, check the inclusion rules. Emergency
        // numbers are never dialed through us.

        if (!numberString.equalsIgnoreCase("911") && !PhoneNumberUtils.isEmergencyNumber(numberString)) {

            if (!numberExcluded) {

                String dialPrefix = prefs.getString("dialprefix", "");
                String includeNumbers = prefs.getString("includenumbers", "");
                String includeRegex = prefs.getString("includeregex", "");

                String[] includeNumberList = null;
                boolean numberIncluded = false;

                if (!includeNumbers.equalsIgnoreCase("")) {
                    try {
                        includeNumberList = includeNumbers.split(",");

                        if (includeNumberList != null && includeNumberList.length > 0) {
                            for (int i = 0; i < includeNumberList.length; i++) {
                                if (PhoneNumberUtils.compare(numberString, includeNumberList[i])) {
                                    numberIncluded = true;
                                    break;
                                }
                            }
                        }

                    } catch (Exception ignored) {
                    }
                }

                if (!numberIncluded && contactInfo != null) {

                    if (includeGroups != null && includeGroups.length > 0) {

                        try {
                            for (int i = 0; i < includeGroups.length; i++) {
                                if (contactInfo.isInGroup(includeGroups[i])) {
                                    numberIncluded = true;
                                    break;
                                }
                            }

                        } catch (Throwable ignored) {
                        }
                    }
                }

                if (!numberIncluded) {

                    if (!includeRegex.equalsIgnoreCase("")) {

                        try {
                            if (numberString.matches(includeRegex)) {
                                numberIncluded = true;
                            }

                        } catch (Throwable ignored) {
                        }
                    }
                }

                // A matching dial prefix is stripped before dialing; with "#", "#5551234" is
                // placed as "5551234".
                if (!numberIncluded) {

                    if (!dialPrefix.equalsIgnoreCase("")) {

                        if (numberString.startsWith(dialPrefix)) {
                            numberIncluded = true;
                            numberString = numberString.substring(dialPrefix.length());
                        }
                    }
                }

                // Runs after the prefix is stripped, so the comparison uses the number that would
                // be dialed.
                if (lastNumber != null && numberString.equals(lastNumber)) {
                    setResultData(numberString);
                    lastNumber = "";
                    return;
                }

                lastNumber = "";

                // Place the call through the app and cancel the native call.

                if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
                    // Without CALL_PHONE, no call is placed through the app and the native call
                    // goes ahead.
                    if (ContextCompat.checkSelfPermission(this.context, "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED) {
                        // Any number that is not excluded is placed through the app, even when no
                        // inclusion rule matched; numberIncluded only records whether one did.
                        Dialer.placeCall(this.context, numberString, numberIncluded);
                        // Null result data cancels the native call so that the number is not
                        // dialed twice.
                        setResultData(null);
                    } else {
                        setResultData(numberString);
                    }
                } else {
                    // Broadcasts with any other action keep their number and continue natively.
                    setResultData(numberString);
                }

            } else {
                // Excluded numbers continue natively, minus any exclude prefix that was stripped.
                setResultData(numberString);
                lastNumber = "";
            }

        } else {
            setResultData(numberString);
            lastNumber = "";
        }
    }
}

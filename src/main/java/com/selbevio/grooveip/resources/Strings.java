/*
 * Resource ids of strings that serve as preference keys. Callers turn an id into the key with
 * getString before reading preferences.
 */
package com.selbevio.grooveip.resources;

import com.selbevio.grooveip.R;

/**
 * String resources holding preference keys.
 */
public final class Strings {
    public static final int smsDisabledKey = R.string.sms_disabled_key;
    public static final int notificationRingtoneKey = R.string.notification_ringtone_key;
    public static final int includeGroupsKey = R.string.include_groups_key;
    public static final int excludeGroupsKey = R.string.exclude_groups_key;
}

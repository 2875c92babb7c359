/*
 * Looks up contacts by phone number through the provider's phone-lookup URI, reading the display
 * name, the contact id, the group memberships or the photo. Each single-value look-up goes through
 * query, which returns the first row's only column or null. findContact then runs a second query
 * on the data table to collect the group rows.
 */
package com.lorsarix.utilities.contacts;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Contact look-ups by phone number. No match, or no contacts provider, gives null.
 */
public final class ContactUtils {

    public static String getContactName(Context context, String number) {
        return query(context, lookupUri(number), PhoneLookup.DISPLAY_NAME, null, null);
    }

    /** The contact with that number, its id the contact's _ID. */
    public static Contact getContact(Context context, String number, String name) {
        String id = query(context, lookupUri(number), PhoneLookup._ID, null, null);
        return id == null ? null : new Contact(id);
    }

    /**
     * A null id fails while unboxing inside the try and gives null, the same as a missing photo
     * stream or a decode error.
     */
    public static Bitmap getContactPhoto(Long id, Context context) {
        try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id))) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** The contact with that number, its id the contact's _ID, with the row ids of its groups. */
    public static Contact findContact(Context context, String number) {
        String id = query(context, lookupUri(number), PhoneLookup._ID, null, null);
        if (id == null) {
            return null;
        }
        Set<String> groups = new HashSet<String>();
        // Selects this contact's data rows of the group-membership kind. Each row gives one group
        // row id, and the set drops duplicates.
        try (Cursor c = context.getContentResolver().query(Data.CONTENT_URI, new String[]{GroupMembership.GROUP_ROW_ID},
                Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?", new String[]{id, GroupMembership.CONTENT_ITEM_TYPE}, null)) {
            while (c != null && c.moveToNext()) {
                groups.add(c.getString(0));
            }
        } catch (Exception e) {
            // no contacts provider: no groups
        }
        // If the membership query fails or finds no rows, the contact is still returned, with no
        // groups.
        return new Contact(id, groups);
    }

    private static Uri lookupUri(String number) {
        // Uri.encode escapes characters such as '+', so "+15551234" is appended as "%2B15551234"
        // instead of being read as part of the path syntax.
        return Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
    }

    /** The first row's column, or null. */
    private static String query(Context context, Uri uri, String column, String selection, String[] args) {
        try (Cursor c = context.getContentResolver().query(uri, new String[]{column}, selection, args, null)) {
            // A null cursor, a cursor with no rows, or any exception, such as a missing read
            // permission, all give null.
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (Exception e) {
            return null;
        }
    }
}

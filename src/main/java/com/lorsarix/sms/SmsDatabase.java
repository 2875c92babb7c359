/*
 * SQLiteOpenHelper for version 1 of sms.db with one table, messages, which onCreate builds. The
 * static helpers ignore their Context and run on Application.getInstance().getDatabase(). They
 * insert rows and query by message id, account, read flag or number; no shown method updates or
 * deletes rows.
 */
package com.lorsarix.sms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorsarix.Application;

/**
 * The stored SMS and MMS messages, one table. The static methods use the Application's open database.
 */
public class SmsDatabase extends SQLiteOpenHelper {

    public SmsDatabase(Context context) {
        super(context, "sms.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is autoincrement. The read, is_new and sent booleans are stored as INTEGER 1 or 0.
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_number TEXT, sms_message_string TEXT,"
                + " time INTEGER, direction TEXT, read INTEGER, is_new INTEGER, message_id TEXT, sent INTEGER, account TEXT,"
                + " subscriber TEXT, file_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** True when no message with this id is stored for the account. */
    public static boolean isNewMessage(Context context, String messageId, String account) {
        // The message id and account are bound as arguments, not built into the SQL text.
        try (Cursor c = Application.getInstance().getDatabase().rawQuery(
                "SELECT _id FROM messages WHERE message_id = ? AND account = ?", new String[]{messageId, account})) {
            // moveToFirst is false when no row matches, which means the message is new.
            return !c.moveToFirst();
        }
    }

    public static void insertMessage(Context context, String number, String text, long time, String direction, boolean read,
                                     boolean isNew, String messageId, boolean sent, String account, String subscriber, String fileName) {
        ContentValues values = new ContentValues();
        values.put("contact_number", number);
        values.put("sms_message_string", text);
        values.put("time", time);
        values.put("direction", direction);
        // ContentValues stores the boolean, and SQLite keeps it as 1 or 0, so "read = 0" selects
        // unread rows.
        values.put("read", read);
        values.put("is_new", isNew);
        values.put("message_id", messageId);
        values.put("sent", sent);
        values.put("account", account);
        values.put("subscriber", subscriber);
        values.put("file_name", fileName);
        Application.getInstance().getDatabase().insert("messages", null, values);
    }

    /** True when the account's unread messages come from more than one number. */
    public static boolean isGroupNotification(Context context, String account) {
        try (Cursor c = Application.getInstance().getDatabase().rawQuery(
                "SELECT COUNT(DISTINCT contact_number) FROM messages WHERE account = ? AND read = 0", new String[]{account})) {
            // Example: unread rows from A, A and B give a count of 2, so true. Only A, or no
            // unread rows, gives 1 or 0, so false.
            return c.moveToFirst() && c.getInt(0) > 1;
        }
    }

    /**
     * The caller must close the returned cursor. Rows come oldest first, with number in column 0
     * and text in column 1.
     */
    public static Cursor getUnreadMessages(Context context, String account) {
        return Application.getInstance().getDatabase().rawQuery(
                "SELECT contact_number, sms_message_string FROM messages WHERE account = ? AND read = 0 ORDER BY time", new String[]{account});
    }

    /** The number's messages, oldest first: text and file name. */
    public static Cursor getMessages(Context context, String number) {
        // SMSConversationActivity.load reads columns by position: 0 is the text and 1 the file
        // name. The caller closes the cursor.
        return Application.getInstance().getDatabase().rawQuery(
                "SELECT sms_message_string, file_name FROM messages WHERE contact_number = ? ORDER BY time", new String[]{number});
    }
}

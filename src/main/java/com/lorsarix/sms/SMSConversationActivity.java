/*
 * Shows one conversation as lines of text read from SmsDatabase. It is registered with Application
 * as a MessageListener only between onResume and onPause. A matching incoming SMS is stored, and
 * both that case and an update notice reload the whole list.
 */
package com.lorsarix.sms;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorsarix.Application;
import com.selbevio.grooveip.R;

import java.io.File;

/**
 * The messages of one number (the extra CONTACT_NUMBER). While resumed it takes that number's new
 * messages and the "update_ui" notices of downloaded media.
 */
public class SMSConversationActivity extends AppCompatActivity implements MessageListener {
    /**
     * Taken from the launching intent's extra. It is the key for both the database query and the
     * check on incoming messages.
     */
    private String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_conversation);
        this.number = getIntent().getStringExtra("CONTACT_NUMBER");
        load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed; onPause removes it, so a paused screen gets no messages.
        Application.getInstance().addListener(this);
    }

    @Override
    protected void onPause() {
        Application.getInstance().removeListener(this);
        super.onPause();
    }

    /** One line a message; a media file shows once it has been downloaded. */
    private void load() {
        // App-specific folder under external storage where received MMS media are looked for.
        File media = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "grooveip/media/receiveMMS");
        StringBuilder text = new StringBuilder();
        // try-with-resources closes the cursor even if building the text throws.
        try (Cursor c = SmsDatabase.getMessages(this, this.number)) {
            while (c.moveToNext()) {
                String fileName = c.getString(1);
                // Example: text "hi" with file "a.jpg" present gives "hi [a.jpg]"; if the file is
                // missing or null, the line is just "hi".
                text.append(c.getString(0)).append(fileName != null && new File(media, fileName).exists() ? " [" + fileName + "]" : "").append('\n');
            }
        }
        ((TextView) findViewById(R.id.sms_messages)).setText(text);
    }

    @Override
    public boolean handleMessage(Message message) {
        Bundle data = message.getData();
        // Checked before the number, so an update notice reloads the list whatever number it
        // concerns.
        if ("update_ui".equals(data.getString("MESSAGE_TYPE"))) {
            load();
            return true;
        }
        // PhoneNumberUtils.compare matches numbers loosely, so differences in format still count
        // as the same number.
        if (!"SMS_MESSAGE".equals(data.getString("MESSAGE_TYPE")) || !PhoneNumberUtils.compare(this.number, data.getString("CONTACT_NUMBER"))) {
            return false;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Stored as received, read, not new and not sent. The account comes from
        // server_email_address and the subscriber from ringto_number, so isNewMessage and the
        // unread queries, which filter on account, see this row.
        SmsDatabase.insertMessage(this, data.getString("CONTACT_NUMBER"), data.getString("SMS_MESSAGE"), data.getLong("SMS_TIMESTAMP"),
                "MESSAGE_DIRECTION_RECEIVE", true, false, data.getString("MESSAGE_ID"), false,
                prefs.getString("server_email_address", ""), prefs.getString("ringto_number", ""), data.getString("MMS_FILE_NAME"));
        // Reloads from the database, so the new row shows in time order with the rest.
        load();
        return true;
    }
}
